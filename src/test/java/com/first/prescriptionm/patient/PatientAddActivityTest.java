/*
 * Fills in and saves the add-patient form, then checks the stored patient and the result handed
 * back to the caller. A form with an empty name must save nothing and stay open.
 */
package com.first.prescriptionm.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.first.prescriptiondb.Patient;
import com.first.prescriptiondb.PrescriptionRepository;
import com.first.prescriptionm.DateUtils;
import com.first.prescriptionm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatientAddActivityTest {

    private PatientAddActivity start() {
        // Idles after setup so anything the screen posts while starting has run before fields are
        // filled.
        PatientAddActivity activity = Robolectric.buildActivity(PatientAddActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void savesTheTypedPatientAndReturnsItsId() {
        PatientAddActivity activity = start();
        ((EditText) activity.findViewById(R.id.id_et_patients_name)).setText("张三");
        ((EditText) activity.findViewById(R.id.id_et_patients_age)).setText("40");
        ((EditText) activity.findViewById(R.id.id_et_patients_phone_number)).setText("13800000000");
        activity.findViewById(R.id.id_rg_female).performClick();
        activity.findViewById(R.id.btn_save_patient).performClick();

        List<Patient> patients = PrescriptionRepository.loadAllPatients();
        assertEquals(1, patients.size());
        Patient patient = patients.get(0);
        assertEquals("张三", patient.getName());
        // The field read by getAge holds the sex choice, which is 2 with the female button here.
        // The typed age 40 is stored as a birthday that calculateAge turns back into 40, and the
        // phone is kept as the remark.
        assertEquals(2, patient.getAge());
        assertEquals("13800000000", patient.getRemark());
        assertEquals(40, DateUtils.calculateAge(patient.getBirthday()));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The caller gets RESULT_OK and the new row's id under patient_id. The -1 default makes a
        // missing extra fail the comparison.
        assertEquals((long) patient.getId(), shadowOf(activity).getResultIntent().getLongExtra("patient_id", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesAnEmptyName() {
        // An age is typed but the name is left empty, so the name check alone is what refuses the
        // save.
        PatientAddActivity activity = start();
        ((EditText) activity.findViewById(R.id.id_et_patients_age)).setText("40");
        activity.findViewById(R.id.btn_save_patient).performClick();

        assertTrue(PrescriptionRepository.loadAllPatients().isEmpty());
        assertEquals(activity.getString(R.string.warning_name), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }
}
