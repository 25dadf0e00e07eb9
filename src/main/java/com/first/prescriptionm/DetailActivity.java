/*
 * Shows one prescription passed in as a parcel: the patient name, visit and next-visit dates,
 * disease, note and a three-column grid of its medicine image paths. Tapping an image opens a
 * full-screen preview at that position. Delete asks for confirmation, then finishes with RESULT_OK
 * and a delete flag for the caller to act on. Modify opens the editor under request code 1;
 * whatever the editor returns, this screen closes, and it passes RESULT_OK back only when the edit
 * succeeded.
 */
package com.first.prescriptionm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.first.prescriptiondb.Patient;
import com.first.prescriptiondb.Prescription;
import com.first.prescriptiondb.PrescriptionRepository;
import com.first.prescriptionm.gridimages.FullyGridLayoutManager;
import com.first.prescriptionm.gridimages.GridImageAdapter;
import com.first.prescriptionm.previewpic.PreviewPicActivity;

import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Assigned in onCreate after the image click listener is installed; the listener reads it only
     * when an image is tapped.
     */
    Prescription prescription;
    TextView tvPatientName;
    TextView tvDate;
    TextView tvReservationDate;
    TextView tvDisease;
    TextView tvRemark;

    private GridImageAdapter imageAdapter;
    private RecyclerView recyclerView;

    public static String TAG = "DetailActivity";

    /**
     * A patient id of -1 means no linked patient. In that case, or when loadPatient finds no
     * patient, the name stored on the prescription is shown instead. A null, zero or negative date
     * shows the no-record text rather than a formatted date.
     */
    private void showPrescription(Prescription prescription) {
        Long id = prescription.getPatientId();
        if(id != -1L) {
            Patient patient = PrescriptionRepository.loadPatient(id);
            if (patient != null) {
                tvPatientName.setText(patient.getName());
            } else {
                tvPatientName.setText(prescription.getName());
            }
        } else {
            tvPatientName.setText(prescription.getName());
        }

        Long date = prescription.getDate();
        if(date == null || date <= 0L) {
            tvDate.setText(R.string.no_record);
        } else {
            tvDate.setText(DateUtils.formatDate(date));
        }
        date = prescription.getNextDate();
        if(date == null || date <= 0L) {
            tvReservationDate.setText(R.string.no_record);
        } else {
            tvReservationDate.setText(DateUtils.formatDate(date));
        }
        tvDisease.setText(prescription.getDisease());
        tvRemark.setText(prescription.getNote());

        // The medicines are image paths, and the adapter's grid is filled from them.
        List<String> picPaths = prescription.getMedicines();
        imageAdapter.setImagePaths(picPaths);
    }

    /**
     * The caller does the deletion: confirm sets RESULT_OK with prescription_delete = true and
     * closes this screen, while cancel only dismisses the dialog.
     */
    void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.ask_delete_record);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent deleteIntent = new Intent();
                deleteIntent.putExtra("prescription_delete", true);
                setResult(RESULT_OK, deleteIntent);
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 comes from onModify. After a successful edit, RESULT_OK is forwarded without
        // data; the screen closes for any result code, including a cancelled edit.
        if(requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail2);

        tvPatientName = (TextView)findViewById(R.id.id_tv_patients_name);
        tvDate = (TextView)findViewById(R.id.id_tv_patients_date);
        tvReservationDate = (TextView)findViewById(R.id.id_tv_patients_reservation_date);
        tvDisease = (TextView)findViewById(R.id.id_tv_patients_disease);
        tvRemark = (TextView)findViewById(R.id.id_tv_remark);

        recyclerView = findViewById(R.id.recycler);
        // The grid has three columns and scrolls vertically; nested scrolling is turned off
        // further down.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(DetailActivity.this, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        imageAdapter = new GridImageAdapter(DetailActivity.this, null, true);
        // The grid holds at most nine images.
        imageAdapter.setMaxImages(9);
        recyclerView.setAdapter(imageAdapter);
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(false);
        imageAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // An empty medicine list opens nothing. The list is copied into an ArrayList so it
                // can be carried as an intent extra, and the tapped position is passed as the
                // starting image.
                if (prescription.getMedicines().size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("mImgPths", new ArrayList<>(prescription.getMedicines()));
                    intent.putExtra("position", position);
                    intent.setClass(DetailActivity.this, PreviewPicActivity.class);
                    startActivity(intent);
                }
            }
        });

        Intent intent = getIntent();
        // The prescription must arrive as the prescription_obj parcelable extra, because
        // showPrescription reads it straight away.
        prescription = intent.getParcelableExtra("prescription_obj");
        showPrescription(prescription);

        ActionBar actionBar = getSupportActionBar();
        // Turns on the up arrow, which onOptionsItemSelected turns into a back press.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Takes a View so it can serve as a click handler.
     */
    public void onDelete(View view) {
        showDeleteDialog();
    }

    public void onModify(View view) {
        Intent intent = new Intent();
        // Only the id is sent, and the editor's result comes back to onActivityResult under
        // request code 1.
        intent.putExtra("prescription_id", prescription.getId());
        intent.setClass(this, PrescriptionEditActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        Log.d(TAG,"onResume");
        super.onResume();
    }
}
