/*
 * Shows one patient's prescriptions with the patient's name as title and runs a two-step delete
 * through the hosted PrescriptionListFragment. The first press of delete turns on the fragment's
 * check mode; a press in check mode asks for confirmation, and confirming deletes, leaves check
 * mode, redraws and sets RESULT_OK so the caller knows to reload.
 */
package com.first.prescriptionm.patient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.first.prescriptiondb.Patient;
import com.first.prescriptiondb.PrescriptionRepository;
import com.first.prescriptionm.R;

/**
 * One patient's ("patient_id") prescriptions in PrescriptionListFragment. The delete action first
 * shows check boxes; pressed again, it deletes the checked prescriptions after a confirmation.
 */
public class PatientMedicalRecordActivity extends AppCompatActivity {
    private PrescriptionListFragment prescriptionListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_medical_record);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // -1 when the caller passed no id; the fragment then receives -1 as well.
        long patientId = getIntent().getLongExtra("patient_id", -1L);
        Patient patient = PrescriptionRepository.loadPatient(patientId);
        // With no matching patient the default title stays.
        if (patient != null) {
            setTitle(patient.getName());
        }
        prescriptionListFragment = new PrescriptionListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("patient_id", patientId);
        prescriptionListFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fm_prescription_list_container, prescriptionListFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.delete_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // With an empty list the delete action does nothing at all.
            if (prescriptionListFragment.getItemCount() > 0) {
                if (prescriptionListFragment.isCheckMode()) {
                    showDeleteConfirmDialog();
                } else {
                    prescriptionListFragment.toggleCheckMode();
                }
            }
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDeleteConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.ask_delete_record);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                prescriptionListFragment.deleteSelected();
                prescriptionListFragment.resetMode();
                // resetMode does not redraw; refresh rebinds the rows that are left.
                prescriptionListFragment.refresh();
                setResult(RESULT_OK);
            }
        });
        // Cancel only closes the dialog; check mode stays on so the selection can still be
        // changed.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
}
