/*
 * Searches and deletes among three prescriptions added in setup through the add screen. The third
 * diagnosis begins with the first, and the visit dates fall in three successive months. search
 * presses the search button, builds SearchResultActivity from the intent it launched, waits for
 * the expected rows and collects their names in a sorted set, so row order does not matter. The
 * delete tests build the result screen with no intent, which lists all three. They use its delete
 * menu item twice: once to show the tick boxes and once to confirm deleting the ticked rows.
 */
package com.first.prescriptionm;

import static com.first.prescriptionm.PrescriptionScreensTest.addThroughTheScreen;
import static com.first.prescriptionm.PrescriptionScreensTest.idle;
import static com.first.prescriptionm.PrescriptionScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.first.prescriptiondb.Prescription;
import com.first.prescriptiondb.PrescriptionRepository;
import com.first.prescriptionm.patient.PatientScreensTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Runs before each test, so every test starts from the same three stored prescriptions.
     */
    @Before
    public void addThree() {
        addThroughTheScreen("张三", "感冒", "2026年3月5日");
        addThroughTheScreen("李四", "肺炎", "2026年4月10日");
        addThroughTheScreen("王五", "感冒发烧", "2026年5月20日");
    }

    private static PrescriptionSearchActivity searchScreen() {
        PrescriptionSearchActivity activity = Robolectric.buildActivity(PrescriptionSearchActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Presses search and lists the names on the result screen it opens. */
    private static Set<String> search(PrescriptionSearchActivity activity, int rows) throws Exception {
        activity.findViewById(R.id.id_bt_search).performClick();
        // The search screen must start the result screen, and the intent it sends carries the
        // criteria.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        // rows must be the exact expected count, because waitForRows waits for that many and only
        // that many children are read.
        RecyclerView list = PatientScreensTest.waitForRows(result, rows);
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < rows; i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    @Test
    public void findsByPatientName() throws Exception {
        PrescriptionSearchActivity activity = searchScreen();
        // A single leading character of a name must match only the one patient whose name starts
        // with it.
        type(activity, R.id.id_et_patients_name, "李");
        assertEquals(new TreeSet<>(Arrays.asList("李四")), search(activity, 1));
    }

    @Test
    public void findsByDiagnosis() throws Exception {
        PrescriptionSearchActivity activity = searchScreen();
        // The diagnosis text must match both the identical diagnosis and the longer one that
        // begins with it, giving two rows.
        type(activity, R.id.id_et_patients_disease, "感冒");
        assertEquals(new TreeSet<>(Arrays.asList("张三", "王五")), search(activity, 2));
    }

    @Test
    public void findsByVisitDateRange() throws Exception {
        PrescriptionSearchActivity activity = searchScreen();
        // The range covers the second and third visit months and excludes the first visit; the
        // dates are typed unpadded.
        type(activity, R.id.id_tv_patients_date_start, "2026年4月1日");
        type(activity, R.id.id_tv_patients_date_end, "2026年5月31日");
        assertEquals(new TreeSet<>(Arrays.asList("李四", "王五")), search(activity, 2));
    }

    @Test
    public void boxesSuggestStoredNamesAndDiagnoses() {
        PrescriptionSearchActivity activity = searchScreen();
        CursorAdapter names = (CursorAdapter) ((AutoCompleteTextView) activity.findViewById(R.id.id_et_patients_name)).getAdapter();
        // runQueryOnBackgroundThread runs the adapter's filter query synchronously. moveToFirst
        // positions the cursor so that convertToString reads the single match's name.
        Cursor cursor = names.runQueryOnBackgroundThread("王");
        cursor.moveToFirst();
        assertEquals(1, cursor.getCount());
        assertEquals("王五", names.convertToString(cursor).toString());

        CursorAdapter diagnoses = (CursorAdapter) ((AutoCompleteTextView) activity.findViewById(R.id.id_et_patients_disease)).getAdapter();
        // Two stored diagnoses must match this text.
        assertEquals(2, diagnoses.runQueryOnBackgroundThread("感冒").getCount());
    }

    /** Opens the date view's picker, sets the date and confirms it. */
    private static void pick(PrescriptionSearchActivity activity, int id, int year, int month, int day) {
        activity.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
        // DatePicker months count from 0, so callers pass 2 for the third month.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void startDateAfterEndDateIsRefused() {
        PrescriptionSearchActivity activity = searchScreen();
        // The end date is set first, to day 20 of a month.
        pick(activity, R.id.id_tv_patients_date_end, 2020, 2, 20);
        activity.findViewById(R.id.id_tv_patients_date_start).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
        // onDateChanged is called directly, as if the user moved the start picker to day 25 of the
        // same month, five days after the end date.
        dialog.onDateChanged(dialog.getDatePicker(), 2020, 2, 25);

        // The screen must refuse with the start_date_error toast and put the picker back to day
        // 20.
        assertEquals(activity.getString(R.string.start_date_error), ShadowToast.getTextOfLatestToast());
        assertEquals(20, dialog.getDatePicker().getDayOfMonth());
    }

    @Test
    public void multiDeleteRemovesTheCheckedPrescriptions() throws Exception {
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        RecyclerView list = PatientScreensTest.waitForRows(result, 3);
        // The first press of the delete item shows the tick boxes. The second, after rows 0 and 1
        // are ticked, asks for confirmation.
        shadowOf(result).clickMenuItem(R.id.action_delete);
        idle();
        ((CheckBox) list.getChildAt(0).findViewById(R.id.check_box)).performClick();
        ((CheckBox) list.getChildAt(1).findViewById(R.id.check_box)).performClick();
        shadowOf(result).clickMenuItem(R.id.action_delete);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The survivor must be the first-added prescription, so rows 0 and 1 held the two later
        // ones. The adapter must also drop to one item.
        assertEquals(1, PrescriptionRepository.loadAllPrescriptions().size());
        Prescription left = PrescriptionRepository.loadAllPrescriptions().get(0);
        assertEquals("张三", left.getName());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aTickAfterADeletionInTheDetailMarksTheTickedRow() throws Exception {
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        RecyclerView list = PatientScreensTest.waitForRows(result, 3);
        shadowOf(result).clickMenuItem(R.id.action_delete);
        idle();
        // In tick mode a row click still opens DetailActivity for a result. That result is
        // answered as if the detail screen had deleted its prescription.
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(result).getNextStartedActivityForResult().intent;
        shadowOf(result).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("prescription_delete", true));
        idle();
        // The row is found by name, not by position, because rows may have shifted after the
        // detail result.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("李四".equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                row.findViewById(R.id.check_box).performClick();
            }
        }
        shadowOf(result).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Afterwards only the first-added prescription may remain.
        assertEquals(1, PrescriptionRepository.loadAllPrescriptions().size());
        assertEquals("张三", PrescriptionRepository.loadAllPrescriptions().get(0).getName());
    }

    @Test
    public void deleteBackAndADetailResultBeforeTheResultsArriveDoNotCrash() throws Exception {
        // visible() is held back, so the delete item, a detail result and back all arrive before
        // the results have loaded.
        ActivityController<SearchResultActivity> controller =
                Robolectric.buildActivity(SearchResultActivity.class).create().start().resume();
        SearchResultActivity result = controller.get();
        shadowOf(result).clickMenuItem(R.id.action_delete);
        result.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("prescription_delete", true));
        result.onBackPressed();

        // Back must finish the activity without a crash. Making it visible afterwards lets the
        // three rows load.
        assertTrue(result.isFinishing());
        controller.visible();
        PatientScreensTest.waitForRows(result, 3);
        // All three must remain, because neither the early delete result nor tick mode removed
        // anything.
        assertEquals(3, PrescriptionRepository.loadAllPrescriptions().size());
    }
}
