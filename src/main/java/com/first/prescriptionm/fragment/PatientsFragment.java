package com.first.prescriptionm.fragment;

import a.i.a.c_2;
import a.i.a.n;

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

import com.first.prescriptionm.MainActivity;
import com.first.prescriptionm.R;
import com.first.prescriptionm.patient.PatientListFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class PatientsFragment extends c_2 {

    private SearchView searchView;
    private PatientListFragment patientListFragment;
    private static boolean searchActive;

    private void setupPatientList(final View view) {
        FloatingActionButton fabAdd = (FloatingActionButton) view.findViewById(R.id.fab_add);
        n ft = l().a();
        patientListFragment = new PatientListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("start_mode", 2);
        patientListFragment.X0(bundle);
        ft.k(R.id.fm_patient_list_container, patientListFragment);
        ft.f();
    }

    @Override
    public void R(int requestCode, int resultCode, Intent data) {
        super.R(requestCode, resultCode, data);
        if (requestCode == MainActivity.REQUEST_ADD_PATIENT && resultCode == Activity.RESULT_OK) {
            long pid = data != null ? data.getLongExtra("patient_id", -1L) : -1L;
            if (pid != -1L) {
                patientListFragment.reloadPatients(2);
            }
        }
    }

    @Override
    public void Z(final Menu menu, final MenuInflater inflater) {
        super.Z(menu, inflater);
        inflater.inflate(R.menu.search_menu, menu);
        final SearchManager searchManager = (SearchManager) f().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.ab_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(x().getString(R.string.search_by_name));
        searchView.setOnQueryTextListener(new SearchView.m() {
            @Override
            public boolean a(final String newText) {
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
            public boolean b(final String s) {
                Log.d("PatientsFragment", "onQueryTextSubmit s:" + s);
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.l() {
            @Override
            public boolean onClose() {
                Log.d("PatientsFragment", "onClose:");
                return false;
            }
        });
    }

    @Override
    public View a0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patients, container, false);
        setupPatientList(view);
        Y0(true);
        searchActive = false;
        return view;
    }

    @Override
    public void c0() {
        Log.d("PatientsFragment", "onDestroyOptionsMenu:");
        super.c0();
        if (searchActive) {
            searchActive = false;
            patientListFragment.searchPatients(null, 3);
        }
    }

    @Override
    public void q0() {
        Log.d("PatientsFragment", "onResume:");
        super.q0();
    }

    @Override
    public void s0() {
        Log.d("PatientsFragment", "onStart:");
        super.s0();
    }

    public PatientListFragment getPatientListFragment() {
        return patientListFragment;
    }
}
