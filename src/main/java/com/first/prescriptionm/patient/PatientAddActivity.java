/*
 * Hosts a PatientInfoFragment form and, on the save button, turns the form's PatientRow into a
 * Patient, inserts it through PrescriptionRepository and closes with the new id for the caller.
 */
package com.first.prescriptionm.patient;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.first.prescriptiondb.Patient;
import com.first.prescriptiondb.PrescriptionRepository;
import com.first.prescriptionm.PatientInfoFragment;
import com.first.prescriptionm.R;

/**
 * New patient from the PatientInfoFragment form. Saving returns RESULT_OK with the new
 * "patient_id"; an empty name is refused with a toast.
 */
public class PatientAddActivity extends AppCompatActivity {
    private PatientInfoFragment patientInfoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_add);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        patientInfoFragment = new PatientInfoFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_patient_info_container, patientInfoFragment).commit();
    }

    public void onSave(View view) {
        PatientRow patientRow = patientInfoFragment.buildPatient();
        // isEmpty treats null and an empty string alike, so both stop the save before anything is
        // written.
        if (TextUtils.isEmpty(patientRow.name)) {
            Toast.makeText(this, R.string.warning_name, Toast.LENGTH_LONG).show();
            return;
        }
        // The null id leaves the key for the insert to assign.
        Patient patient = new Patient(null, patientRow.name, patientRow.birthday, patientRow.gender, patientRow.phone);
        PrescriptionRepository.insertPatient(patient);

        Intent intent = new Intent();
        // Read only after the insert, since the object was built with no id.
        intent.putExtra("patient_id", patient.getId());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed, so the activity finishes without calling setResult
            // and the caller gets RESULT_CANCELED.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
