/*
 * RecyclerView adapter over a list of Patient objects, binding each one's name and remark into
 * patient_list_item. Each view holder registers itself as click and long-click listener on its row
 * and passes the row's current adapter position to the PatientItemListener, which can turn it back
 * into a patient with getPatient.
 */
package com.first.prescriptionm.patient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.first.prescriptiondb.Patient;
import com.first.prescriptionm.R;

import java.util.List;

/**
 * Patient rows (name and phone); taps and long presses go to the listener with the row's position.
 */
public class PatientListAdapter extends RecyclerView.Adapter<PatientListAdapter.PatientViewHolder> {

    public interface PatientItemListener {
        void onItemLongClick(int position);

        void onClick(int position);
    }

    private final Context context;
    /**
     * Held as given, not copied; changes the caller makes to this list show up on the next bind.
     */
    private List<Patient> patients;
    private final PatientItemListener listener;

    public PatientListAdapter(Context context, List<Patient> patients, PatientItemListener listener) {
        this.context = context;
        this.patients = patients;
        this.listener = listener;
    }

    public Patient getPatient(int position) {
        return patients.get(position);
    }

    public void setPatients(List<Patient> patients) {
        // Only swaps the reference; the caller must notify the adapter, for example with
        // notifyDataSetChanged, for the rows to redraw.
        this.patients = patients;
    }

    @Override
    public PatientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.patient_list_item, parent, false);
        return new PatientViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PatientViewHolder holder, int position) {
        Patient patient = patients.get(position);
        holder.nameText.setText(patient.getName());
        // The phone number is kept in the patient's remark.
        holder.phoneText.setText(patient.getRemark());
    }

    @Override
    public int getItemCount() {
        return patients.size();
    }

    class PatientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final TextView nameText;
        final TextView phoneText;

        PatientViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name);
            phoneText = (TextView) itemView.findViewById(R.id.phone);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the position at tap time, so it stays right after inserts
            // or removals; it is RecyclerView.NO_POSITION (-1) while the row is being removed, and
            // getPatient(-1) would throw.
            listener.onClick(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            listener.onItemLongClick(getAdapterPosition());
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
