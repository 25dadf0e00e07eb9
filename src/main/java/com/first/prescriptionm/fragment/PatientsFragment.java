/*
 * Hosts a patient list as a child fragment and drives it from the action-bar search box.
 * setupPatientList creates the child with start_mode 2. Each change of search text calls
 * searchPatients with mode 3, and a successful add-patient result reloads the list with mode 2.
 * The searchActive flag records whether a non-empty query is applied, so that when the options
 * menu is destroyed the filter can be cleared by searching with null.
 */
package com.first.prescriptionm.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.first.prescriptionm.MainActivity;
import com.first.prescriptionm.R;
import com.first.prescriptionm.patient.PatientListFragment;

public class PatientsFragment extends Fragment {

    private SearchView searchView;
    private PatientListFragment patientListFragment;
    /**
     * Static, so it is shared by every instance of this fragment; onCreateView resets it to false.
     */
    private static boolean searchActive;

    /**
     * The child goes into fm_patient_list_container through the child fragment manager, so its
     * lifecycle follows this fragment's.
     */
    private void setupPatientList(final View view) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        patientListFragment = new PatientListFragment();
        Bundle bundle = new Bundle();
        // start_mode 2 matches the mode passed to reloadPatients after a patient is added.
        bundle.putInt("start_mode", 2);
        patientListFragment.setArguments(bundle);
        transaction.replace(R.id.fm_patient_list_container, patientListFragment);
        transaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MainActivity.REQUEST_ADD_PATIENT && resultCode == Activity.RESULT_OK) {
            // A missing intent or extra yields -1, which counts as no patient added, so the list
            // reloads only when an id came back.
            long patientId = data != null ? data.getLongExtra("patient_id", -1L) : -1L;
            if (patientId != -1L) {
                patientListFragment.reloadPatients(2);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_menu, menu);
        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.ab_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.search_by_name));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(final String newText) {
                Log.d("PatientsFragment", "onQueryTextChange name:" + newText);
                patientListFragment.searchPatients(newText, 3);
                if (!TextUtils.isEmpty(newText)) {
                    searchActive = true;
                } else {
                    searchActive = false;
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(final String s) {
                Log.d("PatientsFragment", "onQueryTextSubmit s:" + s);
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                Log.d("PatientsFragment", "onClose:");
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patients, container, false);
        setupPatientList(view);
        // Without this call onCreateOptionsMenu is not invoked, so the search box never appears.
        setHasOptionsMenu(true);
        searchActive = false;
        return view;
    }

    /**
     * If a non-empty query is still applied when the menu is destroyed, the flag is reset and a
     * null query in mode 3 is passed to remove the filter.
     */
    @Override
    public void onDestroyOptionsMenu() {
        Log.d("PatientsFragment", "onDestroyOptionsMenu:");
        super.onDestroyOptionsMenu();
        if (searchActive) {
            searchActive = false;
            patientListFragment.searchPatients(null, 3);
        }
    }

    @Override
    public void onResume() {
        Log.d("PatientsFragment", "onResume:");
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.d("PatientsFragment", "onStart:");
        super.onStart();
    }

    /**
     * Returns null until onCreateView has run setupPatientList.
     */
    public PatientListFragment getPatientListFragment() {
        return patientListFragment;
    }
}
