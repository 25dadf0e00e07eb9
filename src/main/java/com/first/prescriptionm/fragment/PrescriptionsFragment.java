/*
 * Only inflates the home layout; it keeps no state and handles no clicks itself, so renaming one
 * of those MainActivity methods means changing the layout's onClick value too.
 */
package com.first.prescriptionm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.first.prescriptionm.R;

/**
 * The home tab. Its buttons call MainActivity's onSeeAll, onSearch, onSeePatients, onAddPatient
 * and onAddPrescription through android:onClick in its layout.
 */
public class PrescriptionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prescriptions, container, false);
    }
}
