package com.first.prescriptionm.patient;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.first.prescriptionm.R;

/**
 * Lists the patients in the mode given by "start_mode" (1 = select: a tap returns RESULT_OK with
 * its "patient_id"), with a name filter in the action bar.
 */
public class PatientSearchActivity extends AppCompatActivity {
    private PatientListFragment patientListFragment;
    private int startMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        startMode = getIntent().getIntExtra("start_mode", 1);
        patientListFragment = new PatientListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("start_mode", startMode);
        patientListFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fm_patient_list_container, patientListFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.ab_search).getActionView();
        searchView.setQueryHint(getString(R.string.search_by_name));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                patientListFragment.searchPatients(newText, startMode);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
