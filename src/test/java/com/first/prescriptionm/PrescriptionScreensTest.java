/*
 * Exercises the prescription add, detail, edit and delete screens end to end against
 * PrescriptionRepository. The static helpers are shared with other tests. fillAddScreen types a
 * patient and visit into PrescriptionAddActivity and, when given photo paths, returns them as the
 * image selector's result; addThroughTheScreen saves that and returns a stored prescription. Later
 * screens are started from extras naming what was saved. Results passed between activities are
 * handed over by hand with receiveResult, because Robolectric does not route them itself.
 */
package com.first.prescriptionm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.first.multiimageselector.MultiImageSelectorActivity;
import com.first.prescriptiondb.Patient;
import com.first.prescriptiondb.Prescription;
import com.first.prescriptiondb.PrescriptionRepository;
import com.first.prescriptionm.patient.PatientMedicalRecordActivity;
import com.first.prescriptionm.patient.PatientScreensTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrescriptionScreensTest {

    static void idle() {
        // Runs everything queued on the main looper; the tests call it after clicks and results
        // whose effects are posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes the file's own name as its bytes. The content is not an image; it only makes a file
     * in the cache directory that exists and has distinct contents.
     */
    static String photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes("UTF-8"));
        }
        return file.getAbsolutePath();
    }

    /**
     * Sets the view's text directly, without key events.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Fills the add screen as a user would, the photos coming back from the image selector. */
    static PrescriptionAddActivity fillAddScreen(String name, String diagnosis, String date, String... photos) {
        // The screen is started with no extras, and the idle lets start-up work finish before
        // typing.
        PrescriptionAddActivity activity = Robolectric.buildActivity(PrescriptionAddActivity.class).setup().get();
        idle();
        type(activity, R.id.id_et_patients_name, name);
        // The visit date is typed without zero padding; the save test expects it stored as the
        // millisecond value of the padded form.
        type(activity, R.id.id_et_patients_age, "30");
        type(activity, R.id.id_tv_patients_date, date);
        type(activity, R.id.id_et_patients_disease, diagnosis);
        type(activity, R.id.id_et_remark, "多喝水");
        // With photos, clicking the first grid cell's fiv view must start
        // MultiImageSelectorActivity for a result with a limit of 9. The paths are then returned
        // under select_result, as that activity would return them.
        if (photos.length > 0) {
            RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
            grid.getChildAt(0).findViewById(R.id.fiv).performClick();
            Intent selector = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(MultiImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
            assertEquals(9, selector.getIntExtra("max_select_count", 0));
            shadowOf(activity).receiveResult(selector, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photos))));
            idle();
        }
        return activity;
    }

    /**
     * Saves with no photos and returns the first of all stored prescriptions. With only one saved
     * that is the new one, and get(0) throws if the save stored nothing.
     */
    static Prescription addThroughTheScreen(String name, String diagnosis, String date) {
        PrescriptionAddActivity activity = fillAddScreen(name, diagnosis, date);
        activity.findViewById(R.id.btn_save).performClick();
        List<Prescription> all = PrescriptionRepository.loadAllPrescriptions();
        return all.get(0);
    }

    @Test
    public void addSavesTheTypedPatientAndCopiesThePhotos() throws Exception {
        String first = photo("a.jpg");
        String second = photo("b.jpg");
        // Two photos go through the selector path of fillAddScreen.
        PrescriptionAddActivity activity = fillAddScreen("张三", "感冒", "2026年3月5日", first, second);
        activity.findViewById(R.id.btn_save).performClick();

        // The saved patient must own the prescription with the typed diagnosis, remark and date.
        Patient patient = PrescriptionRepository.loadAllPatients().get(0);
        assertEquals("张三", patient.getName());
        Prescription prescription = patient.getPrescriptions().get(0);
        assertEquals("感冒", prescription.getDisease());
        assertEquals("多喝水", prescription.getNote());
        assertEquals(DateUtils.parseToMillis("2026年03月05日", "yyyy年MM月dd日"), (long) prescription.getDate());
        // Each stored photo path must be a new file under a path containing
        // prescriptionm/backup/image, not either original path, so the prescription keeps its own
        // copies.
        List<String> photos = prescription.getMedicines();
        assertEquals(2, photos.size());
        for (String copy : photos) {
            assertNotEquals(first, copy);
            assertNotEquals(second, copy);
            assertTrue(copy.contains("prescriptionm/backup/image") && new File(copy).isFile());
        }
        // After saving, the result must carry db_change=true, and the next launch must be the
        // record screen for the saved patient's id.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("db_change", false));
        Intent record = shadowOf(activity).getNextStartedActivity();
        assertEquals(PatientMedicalRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals((long) patient.getId(), record.getLongExtra("patient_id", -1));
    }

    @Test
    public void backWithATypedNameAsksToSave() {
        PrescriptionAddActivity activity = fillAddScreen("张三", "感冒", "2026年3月5日");
        // Back with a name typed must ask the ask_save_prescription question; answering yes saves
        // exactly one prescription and finishes the screen.
        activity.onBackPressed();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.ask_save_prescription),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, PrescriptionRepository.loadAllPrescriptions().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detailShowsThePrescription() {
        Prescription prescription = addThroughTheScreen("张三", "感冒", "2026年3月5日");
        // The whole prescription object goes in the prescription_obj extra. The date must show
        // zero-padded, and since no reservation date was ever set, that field must show the
        // no_record text.
        Intent intent = new Intent().putExtra("prescription_obj", prescription);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();

        assertEquals("张三", ((TextView) activity.findViewById(R.id.id_tv_patients_name)).getText().toString());
        assertEquals("2026年03月05日", ((TextView) activity.findViewById(R.id.id_tv_patients_date)).getText().toString());
        assertEquals(activity.getString(R.string.no_record),
                ((TextView) activity.findViewById(R.id.id_tv_patients_reservation_date)).getText().toString());
        assertEquals("感冒", ((TextView) activity.findViewById(R.id.id_tv_patients_disease)).getText().toString());
        assertEquals("多喝水", ((TextView) activity.findViewById(R.id.id_tv_remark)).getText().toString());
    }

    @Test
    public void editChangesTheDiagnosis() {
        Prescription prescription = addThroughTheScreen("张三", "感冒", "2026年3月5日");
        // The edit screen loads the prescription by id and fills the diagnosis box. Saving must
        // write the new diagnosis while the name stays as first saved.
        Intent intent = new Intent().putExtra("prescription_id", prescription.getId());
        PrescriptionEditActivity activity = Robolectric.buildActivity(PrescriptionEditActivity.class, intent).setup().get();
        assertEquals("感冒", ((EditText) activity.findViewById(R.id.id_et_patients_disease)).getText().toString());

        type(activity, R.id.id_et_patients_disease, "肺炎");
        activity.findViewById(R.id.btn_save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("肺炎", PrescriptionRepository.loadPrescription(prescription.getId()).getDisease());
        assertEquals("张三", PrescriptionRepository.loadPrescription(prescription.getId()).getName());
    }

    @Test
    public void editKeepsABlankVisitDateBlank() {
        // A blank visit date is stored as null. Opening the editor and saving unchanged must keep
        // it null rather than turning it into some date.
        Prescription prescription = addThroughTheScreen("张三", "感冒", "");
        assertNull(prescription.getDate());
        Intent intent = new Intent().putExtra("prescription_id", prescription.getId());
        PrescriptionEditActivity activity = Robolectric.buildActivity(PrescriptionEditActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_save).performClick();

        assertNull(PrescriptionRepository.loadPrescription(prescription.getId()).getDate());
    }

    @Test
    public void deleteFromTheDetailRemovesItThroughTheRecordScreen() throws Exception {
        Prescription prescription = addThroughTheScreen("张三", "感冒", "2026年3月5日");
        // Opens the record screen for the prescription's patient and waits for its single row.
        // Clicking that row must start DetailActivity for a result.
        Intent intent = new Intent().putExtra("patient_id", prescription.getPatientId());
        PatientMedicalRecordActivity record =
                Robolectric.buildActivity(PatientMedicalRecordActivity.class, intent).setup().get();
        RecyclerView list = PatientScreensTest.waitForRows(record, 1);
        list.getChildAt(0).performClick();
        Intent detailIntent = shadowOf(record).getNextStartedActivityForResult().intent;

        // The detail screen is built from the intent the record screen sent, so it shows the same
        // prescription.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, detailIntent).setup().get();
        detail.findViewById(R.id.btn_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming the delete dialog must finish the detail screen with RESULT_OK.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // The detail's result is delivered to the record screen by hand. Afterwards the
        // prescription must be gone from storage and the record screen must show its empty view.
        shadowOf(record).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        idle();
        assertNull(PrescriptionRepository.loadPrescription(prescription.getId()));
        assertEquals(android.view.View.VISIBLE, record.findViewById(R.id.empty_view).getVisibility());
    }
}
