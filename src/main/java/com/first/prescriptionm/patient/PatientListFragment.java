/*
 * Shows a list of patients that a LoaderManager loader reads from PrescriptionRepository in the
 * background, either every patient or those matching a name. onCreateView reads the start_mode
 * argument, starts the loader and shows the progress bar. onLoadFinished builds the adapter on the
 * first load and swaps in new data on later loads, then updateViewState switches between the list
 * and the empty view. startMode decides what a row does: in mode 1 a tap hands the patient id back
 * to the calling activity, and in any other mode a tap opens the medical record and a long press
 * offers to delete the patient. reloadPatients and searchPatients restart the same loader id with
 * a new query.
 */
package com.first.prescriptionm.patient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.first.prescriptiondb.Patient;
import com.first.prescriptiondb.Prescription;
import com.first.prescriptiondb.PrescriptionRepository;
import com.first.prescriptionm.R;

import java.util.List;

public class PatientListFragment extends Fragment {

    /**
     * The one loader id this fragment uses in the activity's LoaderManager. initLoader,
     * reloadPatients and searchPatients all pass it, so a restart replaces the earlier query
     * rather than adding a second loader.
     */
    public static int LOADER_ID = 21;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View emptyView;
    private PatientListAdapter adapter;

    /**
     * 1 is pick mode, where a tap returns the patient and a long press does nothing. Any other
     * value, 2 by default, opens the record on a tap and allows delete on a long press.
     */
    private int startMode = 2;

    /**
     * Adapter position of the last tapped row, or -1 before any tap. onActivityResult rebinds this
     * row when the record screen returns.
     */
    private int selectedPosition = -1;
    public PatientListFragment(){

    }

    /**
     * Must run before showLoading or updateViewState, because both dereference the views found
     * here.
     */
    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading_indicator);
        emptyView = rootView.findViewById(R.id.empty_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Hides the list until onLoadFinished calls updateViewState. The empty view is left as it is.
     */
    private void showLoading() {
        recyclerView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The record screen receives only the id, under the extra key "patient_id".
     */
    private void openPatientRecord(Patient patient) {
        if (patient == null)
            return;

        Intent intent = new Intent();
        intent.putExtra("patient_id", patient.getId());
        intent.setClass(getActivity(), PatientMedicalRecordActivity.class);
        // Request code 100 must match the check in onActivityResult.
        startActivityForResult(intent, 100);
    }


    /**
     * Runs after every load, when the adapter already exists. With zero patients the list is
     * removed from layout (GONE) and the empty view is shown.
     */
    private void updateViewState() {
        progressBar.setVisibility(View.INVISIBLE);
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    /**
     * Only request code 100 with RESULT_OK is handled, and only the tapped row is rebound. The
     * rest of the list is not reloaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (adapter != null) {
                adapter.notifyItemChanged(selectedPosition);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_patient_list, container, false);
        initViews(view);
        Log.d("PatientListFragment", "onStart");


        // Missing arguments, or arguments without the start_mode key, both fall back to mode 2.
        Bundle args = getArguments();
        if (args != null) {
            startMode = args.getInt("start_mode", 2);
        }else {
            startMode = 2;
        }

        Bundle queryBundle = new Bundle();
        // The empty bundle carries no "Name", so a newly created loader gets a null keyword and
        // loads every patient. initLoader reuses an existing loader with this id instead of
        // creating one.
        getActivity().getSupportLoaderManager().initLoader(LOADER_ID, queryBundle, new PatientListLoaderCallbacks());

        showLoading();



        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    /**
     * The empty bundle clears any earlier name filter. The new mode is stored for taps that come
     * later.
     */
    public void reloadPatients(int mode) {
        Bundle queryBundle = new Bundle();
        getActivity().getSupportLoaderManager().restartLoader(LOADER_ID, queryBundle, new PatientListLoaderCallbacks());
        startMode = mode;
    }

    /**
     * Restarting discards the previous loader. onCreateLoader then builds a new loader whose
     * keyword is this name.
     */
    public void searchPatients(String name, int mode) {
        Log.d("PatientListFragment", "search name:" + name + ",mode:" + mode);
        Bundle queryBundle = new Bundle();
        // The key "Name" must match the key that onCreateLoader reads when it builds the loader.
        queryBundle.putString("Name", name);
        getActivity().getSupportLoaderManager().restartLoader(LOADER_ID, queryBundle, new PatientListLoaderCallbacks());
        startMode = mode;
    }

    /**
     * Runs the repository query on a background thread: a null keyword loads all patients, and any
     * other keyword searches by name. cachedPatients keeps the last result, so onStartLoading
     * queries again only when nothing is cached. The class is static, so it holds no reference to
     * the fragment.
     */
    static class PatientListLoader extends AsyncTaskLoader<List<Patient>> {

        /**
         * Fixed for the loader's lifetime. A different search needs a new loader, which
         * restartLoader provides.
         */
        private String keyword = null;

        public PatientListLoader(Context context, String keyword) {
            super(context);
            this.keyword = keyword;
        }

        //缓存上次结果
        private List<Patient> cachedPatients = null;

        @Override
        public List<Patient> loadInBackground() {

            if (keyword != null) {
                cachedPatients = PrescriptionRepository.searchPatientsByName(keyword);
            } else {
                cachedPatients = PrescriptionRepository.loadAllPatients();
            }
            return cachedPatients;
        }

        /**
         * 当数据发生变化时调用
         */
        @Override
        public void onContentChanged() {
            Log.d("PatientListFragment", "onContentChanged**");
            // Dropping the cache before super.onContentChanged() makes onStartLoading start a fresh load the next time it
            // runs.
            cachedPatients = null;
            super.onContentChanged();
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();

            // 没有缓存时启动异步加载数据
            if (cachedPatients == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            super.onStopLoading();
        }
    }

    /**
     * Raw LoaderCallbacks, so the data arrives as Object and is cast to the list that
     * PatientListLoader returns.
     */
    class PatientListLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public void onLoaderReset(Loader objectLoader) {
            Log.d("PatientListFragment", "onLoader reset");
        }

        @Override
        public void onLoadFinished(Loader objectLoader, Object data) {
            Log.d("PatientListFragment", "onLoadFinished");

            @SuppressWarnings("unchecked")
            List<Patient> patients = (List<Patient>) data;
            Log.d("PatientListFragment", "patients:" + patients);
            // The first delivery creates the adapter and attaches it to the RecyclerView. Later
            // deliveries replace its data and redraw every row.
            if (adapter == null) {
                adapter = new PatientListAdapter(getContext(), patients, new PatientListAdapter.PatientItemListener() {

                    @Override
                    public void onItemLongClick(int pos) {
                        // Deleting is offered only outside pick mode.
                        if (startMode != 1) {
                            Patient patient = adapter.getPatient(pos);
                            confirmDelete(patient.getId());
                        }

                    }

                    @Override
                    public void onClick(int pos) {
                        Patient patient = adapter.getPatient(pos);
                        // Recorded before either branch, so onActivityResult can rebind this row
                        // once the record screen returns.
                        selectedPosition = pos;
                        // 选择模式：把选中的病人返回给调用方
                        if (startMode == 1) {
                            // Pick mode: the chosen id goes back under "patient_id" with
                            // RESULT_OK, and finishing the activity closes this list.
                            Intent data = new Intent();
                            data.putExtra("patient_id", patient.getId());
                            getActivity().setResult(Activity.RESULT_OK, data);
                            getActivity().finish();
                        } else {
                            openPatientRecord(patient);
                        }
                    }
                });
                recyclerView.setAdapter(adapter);
            } else {
                //设置新的数据源
                adapter.setPatients(patients);
                adapter.notifyDataSetChanged();
            }
            updateViewState();
        }

        /**
         * Null args, or args without "Name", give a null keyword, so the loader loads every
         * patient.
         */
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            Log.d("PatientListFragment", "onCreateLoader");
            String name = null;
            if (args != null) {
                name = args.getString("Name", null);
            }
            return new PatientListLoader(getContext(), name);
        }
    }

    /**
     * On confirm, runs in the dialog's click handler on the UI thread. It deletes each
     * prescription of the patient, then the patient, then reloads the full list.
     */
    void confirmDelete(final long patientId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setIcon(R.drawable.ic_delete_forever_black_24dp);
        builder.setTitle(R.string.ask_delete_patient_title);
        builder.setMessage(R.string.delete_patient_and_record_msg);
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Patient patient = PrescriptionRepository.loadPatient(patientId);
                        List<Prescription> items = patient.getPrescriptions();
                        // Prescriptions are removed one by one, by id, before the patient row
                        // itself.
                        for (int i = 0; i < items.size(); ++i) {
                            PrescriptionRepository.deletePrescription(items.get(i).getId());
                        }
                        PrescriptionRepository.deletePatient(patientId);

                        // Mode 2 and an empty query: the list drops any name filter and returns to
                        // normal mode.
                        reloadPatients(2);
                    }
                });
        // The cancel handler is empty; the dialog closes and nothing is deleted.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
}
