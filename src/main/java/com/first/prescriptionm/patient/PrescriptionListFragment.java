/*
 * Shows the prescriptions of the patient whose id arrives in the "patient_id" argument, through a
 * PrescriptionAdapter, and opens DetailActivity on a tap. The adapter is created only when the
 * patient has at least one prescription. Otherwise it stays null and the empty view is shown,
 * which is why getItemCount, isCheckMode, updateEmptyState and refresh test for null. A result
 * from the detail screen either removes the tapped row or rebinds it, and RESULT_OK is passed on
 * to this fragment's own activity. The host can enter check mode, delete the checked items, reset
 * the mode and reload from the repository.
 */
package com.first.prescriptionm.patient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.first.prescriptiondb.Patient;
import com.first.prescriptiondb.Prescription;
import com.first.prescriptiondb.PrescriptionRepository;
import com.first.prescriptionm.DetailActivity;
import com.first.prescriptionm.R;

import java.util.List;

public class PrescriptionListFragment extends Fragment {

    private RecyclerView recyclerView;

    private View emptyView;

    /**
     * -1 means no patient, and loadPrescriptions then does nothing.
     */
    private Long patientId = -1L;

    private PrescriptionAdapter adapter;
    /**
     * Row of the last tap. onActivityResult removes or rebinds this row.
     */
    private int selectedPosition = -1;

    /**
     * Builds the adapter in MODE_DEFAULT only for a non-empty list, and does not attach it; the
     * callers call setAdapter. A long press does nothing in this list.
     */
    private void loadPrescriptions(Long patientId) {

        if (patientId == -1) {
            return;
        }
        Patient patient = PrescriptionRepository.loadPatient(patientId);
        List<Prescription> prescriptions = patient.getPrescriptions();
        if (prescriptions != null && prescriptions.size() > 0) {
            adapter = new PrescriptionAdapter(getContext(), prescriptions,
                    new PrescriptionAdapter.OnItemClickListener() {
                        @Override
                        public void onItemLongClick(int pos) {

                        }

                        @Override
                        public void onClick(int pos) {
                            selectedPosition = pos;
                            openDetail(pos);
                        }
                    }, PrescriptionAdapter.MODE_DEFAULT);
        }
    }


    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        emptyView = view.findViewById(R.id.empty_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Passing a Prescription through putExtra requires it to be Parcelable or Serializable.
     * Request code 1 must match the check in onActivityResult.
     */
    private void openDetail(int pos) {

        Prescription prescription = adapter.getItem(pos);
        Intent detailIntent = new Intent();
        detailIntent.putExtra("prescription_obj", prescription);

        detailIntent.setClass(getActivity(), DetailActivity.class);
        startActivityForResult(detailIntent, 1);
    }

    /**
     * A returned intent with "prescription_delete" true removes the tapped row and passes the
     * deletion on. An intent without that flag changes nothing. A null intent means an edit, so
     * the row is rebound.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            if(data != null) {
                if (data.getBooleanExtra("prescription_delete", false)) {
                    if(adapter != null) {
                        adapter.removeItem(selectedPosition);
                        updateEmptyState();
                        Intent result = new Intent();
                        result.putExtra("prescription_delete",true);
                        getActivity().setResult(Activity.RESULT_OK,result);
                    }
                }
            }else{
                if (adapter != null) {
                    adapter.notifyItemChanged(selectedPosition);
                    getActivity().setResult(Activity.RESULT_OK);
                }
            }
        }
    }

    /**
     * Treats a null adapter the same as zero items and shows the empty view.
     */
    private void updateEmptyState(){
        if(adapter == null || adapter.getItemCount() <= 0){

            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =inflater.inflate(R.layout.fragment_prescription_list, container, false);
        initViews(view);
        // getArguments() is dereferenced directly, so this fragment must be created with an
        // arguments bundle.
        this.patientId = getArguments().getLong("patient_id", -1L);

        // 显示patient所有的prescription
        loadPrescriptions(patientId);
        // A null adapter here means the patient has no prescriptions.
        if (adapter == null) {
            updateEmptyState();
        } else {
            recyclerView.setAdapter(adapter);
        }

        return view;
    }

    public int getItemCount() {
        if (adapter != null) {
            return adapter.getItemCount();
        } else {
            return 0;
        }
    }

    boolean isCheckMode() {
        if (adapter == null) {
            return false;
        }
        return (adapter.getMode() & PrescriptionAdapter.SHOW_CHECK_BOX) == PrescriptionAdapter.SHOW_CHECK_BOX;
    }

    public void deleteSelected() {
        adapter.deleteSelected();
        updateEmptyState();
    }

    /**
     * Adds SHOW_CHECK_BOX to whichever base flag is set, testing MODE_DEFAULT first: 0x1 becomes
     * 0x11 and 0x100 becomes 0x110. If neither flag is set, nothing changes. Calling it again on
     * 0x11 keeps 0x11, and the existing checks are kept.
     */
    public void toggleCheckMode() {
        if ((adapter.getMode() & PrescriptionAdapter.MODE_DEFAULT) == PrescriptionAdapter.MODE_DEFAULT) {
            adapter.setMode(PrescriptionAdapter.SHOW_CHECK_BOX | PrescriptionAdapter.MODE_DEFAULT);
        } else if ((adapter.getMode() & PrescriptionAdapter.SHOW_DETAIL_INFO) == PrescriptionAdapter.SHOW_DETAIL_INFO) {
            adapter.setMode(PrescriptionAdapter.SHOW_CHECK_BOX | PrescriptionAdapter.SHOW_DETAIL_INFO);
        } else {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only changes the mode; rows show the new mode once they are rebound.
     */
    public void resetMode() {
        if (adapter.getMode() != PrescriptionAdapter.MODE_DEFAULT) {
            adapter.setMode(PrescriptionAdapter.MODE_DEFAULT);
        }
    }

    /**
     * Reloads the patient's list. An existing adapter gets the new items, and its checks are reset
     * by setItems. Without an adapter, one is built and attached only if the list is now
     * non-empty.
     */
    public void refresh() {

        Patient patient = PrescriptionRepository.loadPatient(patientId);
        List<Prescription> prescriptions = patient.getPrescriptions();
        if (adapter != null) {
                adapter.setItems(prescriptions);
                adapter.notifyDataSetChanged();
        } else {

            loadPrescriptions(patientId);
            if (adapter != null) {
                recyclerView.setAdapter(adapter);
            }
        }
        updateEmptyState();
    }
}
