/*
 * Covers the patient list in select mode, name filtering and long-press deletion on MainActivity's
 * patients tab, and the medical-record screen's listing, opening and check-mode deletion of
 * prescriptions. Helpers insert rows straight through PrescriptionRepository. Because lists are
 * filled by loaders on other threads, every check first waits with waitForRows. The other patient
 * tests share those helpers. Lists show the latest entry first, so child 0 is the last patient
 * inserted or the prescription with the latest date.
 */
package com.first.prescriptionm.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.first.prescriptiondb.Patient;
import com.first.prescriptiondb.Prescription;
import com.first.prescriptiondb.PrescriptionRepository;
import com.first.prescriptionm.DetailActivity;
import com.first.prescriptionm.MainActivity;
import com.first.prescriptionm.R;
import com.first.prescriptionm.user.LoginActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatientScreensTest {

    /**
     * Inserting the patient gives it the id that prescriptions and the result checks rely on.
     */
    static Patient patient(String name) {
        Patient patient = new Patient(null, name, 0L, 1, "13800000000");
        PrescriptionRepository.insertPatient(patient);
        return patient;
    }

    static Prescription prescription(Patient patient, String diagnosis, long date) {
        // By default every prescription gets one photo path, which the check-mode test uses to see
        // whether a row keeps a stale image.
        return prescription(patient, diagnosis, date, Arrays.asList("/x.jpg"));
    }

    static Prescription prescription(Patient patient, String diagnosis, long date, List<String> photos) {
        Prescription prescription = new Prescription(null, patient.getName(), diagnosis,
                date, null, PrescriptionRepository.getCurrentTimestamp(), photos, null, patient.getId());
        PrescriptionRepository.insertPrescription(prescription);
        // The patient object may hold its prescription list from earlier, so it is reset to load
        // again with the new row.
        patient.resetPrescriptions();
        return prescription;
    }

    /** Idles the main looper until the list holds the given number of rows (loaders run on threads). */
    public static RecyclerView waitForRows(Activity activity, int rows) throws InterruptedException {
        return waitForRows(activity, android.R.id.content, rows);
    }

    /** The same, for the list inside the view with the given id. */
    public static RecyclerView waitForRows(Activity activity, int within, int rows) throws InterruptedException {
        // Polls for up to 800 rounds with 20 ms sleeps, roughly 16 seconds. Each round idles the
        // main looper and looks the list up again inside the container.
        RecyclerView list = null;
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.findViewById(within);
            list = root == null ? null : (RecyclerView) root.findViewById(R.id.recyclerview);
            // Rows past the screen's height are not laid out. An empty list may be hidden and
            // never laid out, so for no rows the adapter's count is enough.
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                    && (rows == 0 || !list.isLayoutRequested() && list.getChildCount() > 0
                    && list.getChildCount() <= rows)) {
                return list;
            }
            Thread.sleep(20);
        }
        // Running out of rounds fails the test with the count it was waiting for.
        throw new AssertionError("list did not show " + rows + " rows");
    }

    /**
     * Depth-first search that returns the first ActionMenuView found, or null when the tree has
     * none. The first hit is the toolbar's action menu.
     */
    static ActionMenuView findActionMenu(View view) {
        if (view instanceof ActionMenuView) {
            return (ActionMenuView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ActionMenuView found = findActionMenu(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String rowName(RecyclerView list, int position) {
        // getChildAt counts on-screen children, which match adapter positions only while the list
        // is scrolled to the top, as it is in these short lists.
        return ((TextView) list.getChildAt(position).findViewById(R.id.name)).getText().toString();
    }

    /** The patient search in select mode (start_mode 1). */
    private static PatientSearchActivity startSearch() {
        // start_mode 1 makes a tap return the patient to the caller instead of opening it.
        Intent intent = new Intent().putExtra("start_mode", 1);
        return Robolectric.buildActivity(PatientSearchActivity.class, intent).setup().get();
    }

    @Test
    public void selectModeReturnsTheTappedPatient() throws Exception {
        Patient first = patient("张三");
        patient("李四");
        PatientSearchActivity activity = startSearch();
        RecyclerView list = waitForRows(activity, 2);
        assertEquals("李四", rowName(list, 0));

        // The first patient inserted sits at child 1, so tapping it must return that patient's id.
        list.getChildAt(1).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals((long) first.getId(), shadowOf(activity).getResultIntent().getLongExtra("patient_id", -1));
        assertTrue(activity.isFinishing());
    }

    /** The main screen, signed in, on its patients tab. */
    private static MainActivity patientsTab() {
        LoginActivityTest.signIn("13800138000");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches MainActivity to its patients tab directly, passing null in place of a clicked
        // view.
        activity.onSeePatients(null);
        return activity;
    }

    @Test
    public void typedNameFiltersThePatientsTab() throws Exception {
        patient("张三");
        patient("李四");
        patient("张五");
        MainActivity activity = patientsTab();
        waitForRows(activity, R.id.fm_patient_list_container, 3);

        Menu menu = findActionMenu(activity.getWindow().getDecorView()).getMenu();
        SearchView searchView = (SearchView) menu.findItem(R.id.ab_search).getActionView();
        // Setting the query without submitting filters the list as the user types. Two names
        // match, latest first.
        searchView.setQuery("张", false);
        RecyclerView list = waitForRows(activity, R.id.fm_patient_list_container, 2);
        assertEquals("张五", rowName(list, 0));
        assertEquals("张三", rowName(list, 1));
    }

    @Test
    public void longPressDeletesThePatientWithPrescriptions() throws Exception {
        Patient kept = patient("张三");
        Patient gone = patient("李四");
        prescription(kept, "感冒", 100L);
        prescription(gone, "咳嗽", 100L);
        prescription(gone, "发烧", 200L);
        MainActivity activity = patientsTab();
        RecyclerView list = waitForRows(activity, R.id.fm_patient_list_container, 2);

        // Child 0 is the second patient, which has two prescriptions. Confirming the delete
        // removes the patient and both of its prescriptions, leaving 1 of the 3 prescriptions,
        // owned by the kept patient.
        list.getChildAt(0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        list = waitForRows(activity, R.id.fm_patient_list_container, 1);
        assertEquals("张三", rowName(list, 0));
        assertNull(PrescriptionRepository.loadPatient(gone.getId()));
        assertEquals(1, PrescriptionRepository.loadAllPrescriptions().size());
        assertEquals(kept.getId(), PrescriptionRepository.loadAllPrescriptions().get(0).getPatientId());
    }

    @Test
    public void medicalRecordListsThePatientsPrescriptionsAndOpensOne() throws Exception {
        Patient patient = patient("张三");
        Patient other = patient("李四");
        prescription(patient, "感冒", 100L);
        prescription(patient, "咳嗽", 200L);
        prescription(other, "发烧", 300L);
        Intent intent = new Intent().putExtra("patient_id", patient.getId());
        PatientMedicalRecordActivity activity =
                Robolectric.buildActivity(PatientMedicalRecordActivity.class, intent).setup().get();
        // Only the two prescriptions of the intent's patient are listed, and the other patient's
        // is left out. With the later date first, child 1 is the one dated 100.
        RecyclerView list = waitForRows(activity, 2);

        assertEquals("张三", activity.getTitle().toString());
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        Prescription shown = detail.getParcelableExtra("prescription_obj");
        assertEquals("感冒", shown.getDisease());
    }

    @Test
    public void checkModeDeletesTheCheckedPrescriptions() throws Exception {
        Patient patient = patient("张三");
        prescription(patient, "感冒", 100L, new ArrayList<String>());
        Prescription checked = prescription(patient, "咳嗽", 200L);
        Intent intent = new Intent().putExtra("patient_id", patient.getId());
        PatientMedicalRecordActivity activity =
                Robolectric.buildActivity(PatientMedicalRecordActivity.class, intent).setup().get();
        RecyclerView list = waitForRows(activity, 2);

        // The first delete action turns on check mode, which shows a checkbox on each row. The
        // second, with a row checked, asks for confirmation.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        shadowOf(Looper.getMainLooper()).idle();
        // Child 0 is the prescription dated 200, the only one with a photo, and it is the one
        // checked and deleted.
        CheckBox box = (CheckBox) list.getChildAt(0).findViewById(R.id.check_box);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        list = waitForRows(activity, 1);
        assertNull(PrescriptionRepository.loadPrescription(checked.getId()));
        assertEquals(1, PrescriptionRepository.loadAllPrescriptions().size());
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.check_box)).isShown());
        // The row left has no photo, so it must not keep the deleted row's.
        String icon = ((SimpleDraweeView) list.getChildAt(0).findViewById(R.id.prescription_icon)).getController().toString();
        assertFalse(icon, icon.contains("x.jpg"));
        // After a deletion the screen sets RESULT_OK for its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
