/*
 * Hosts a PatientListFragment and passes it the start_mode extra through its arguments; the
 * fragment does the listing and the picking, and the activity sets no result itself.
 */
package com.first.prescriptionm.patient;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.first.prescriptionm.R;

/**
 * Lists the patients in the mode given by "start_mode" (1 = select: a tap returns RESULT_OK with
 * its "patient_id").
 */
public class PatientSearchActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without the extra the mode is 1, so a caller that sets nothing gets select mode.
        int startMode = getIntent().getIntExtra("start_mode", 1);
        PatientListFragment patientListFragment = new PatientListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("start_mode", startMode);
        patientListFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fm_patient_list_container, patientListFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts as back and finishes without a result unless the fragment has already set
            // one.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
