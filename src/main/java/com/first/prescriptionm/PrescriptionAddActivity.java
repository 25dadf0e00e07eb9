/*
 * Collects a new prescription (visit and next dates, disease, remark, up to nine images and a
 * patient) and stores it. The patient comes from the launching intent's id, from a search screen,
 * or from the embedded PatientInfoFragment, where it is typed in and inserted on save. Image
 * picking, image preview and patient search run as child activities, and their results arrive in
 * onActivityResult under request codes 2, 3 and 15. Both date fields share one dialog field and
 * one year/month/day triple. Leaving while the form has a name asks whether to save first.
 */
package com.first.prescriptionm;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.first.multiimageselector.MultiImageSelectorActivity;
import com.first.prescriptiondb.Patient;
import com.first.prescriptiondb.PrescriptionRepository;
import com.first.prescriptiondb.Prescription;
import com.first.prescriptionm.backup.ImageBackupUtils;
import com.first.prescriptionm.gridimages.FullyGridLayoutManager;
import com.first.prescriptionm.gridimages.GridImageAdapter;
import com.first.prescriptionm.patient.PatientMedicalRecordActivity;
import com.first.prescriptionm.patient.PatientRow;
import com.first.prescriptionm.patient.PatientSearchActivity;
import com.first.prescriptionm.previewpic.PreviewPicActivity;
import com.first.prescriptionm.views.MyEditText;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The activity is its own click and dismiss listener, so the date fields, the patient button and
 * the date dialog all report back to the methods below.
 */
public class PrescriptionAddActivity extends AppCompatActivity implements View.OnClickListener, DialogInterface.OnDismissListener {
    private static final String TAG = "PrescriptionAddActivity";
    private static final int SELECT_PATIENT_TAG = 1;  // selectButton 中点按输入则移除患者, 选择则选择患者；
    private static final int CLEAR_PATIENT_TAG = 2;

    /**
     * The dialog is built on a click and set back to null on dismissal, so the next click builds a
     * fresh dialog with the listener of whichever field was clicked.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * day, month and year are seeded with today in onCreate and then overwritten by both date
     * listeners, so whichever date was picked last seeds the next dialog from either field. month
     * is 1-based here.
     */
    private int day;
    private int month;
    private int year;
    private TextView dateView;
    private TextView reservationDateView;
    private EditText diseaseEdit;

    private MyEditText remarkEdit;
    /**
     * Holds the patient form: buildPatient reads it, while fillForm, clearForm and setEditable
     * drive it.
     */
    private PatientInfoFragment patientInfoFragment;
    private Button patientButton;
    /**
     * This is the linked existing patient. It is null when onSave must create the patient from the
     * form.
     */
    private Patient patient;

    private RecyclerView imageRecycler;
    private GridImageAdapter imageAdapter;
    /**
     * Holds the patient id from the launching intent, or -1 when the extra is absent. When it is
     * set, onResume loads that patient and hides the select button.
     */
    private Long patientId;
    /**
     * Holds the current image list. Results for request codes 2 and 3 replace it with a new list,
     * so the adapter is handed the new reference each time.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_add);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        patientInfoFragment = new PatientInfoFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_patient_info_container, patientInfoFragment);
        transaction.commit();

        dateView = (TextView) findViewById(R.id.id_tv_patients_date);
        diseaseEdit = (EditText) findViewById(R.id.id_et_patients_disease);

        patientButton=(Button)findViewById(R.id.id_bnt_select_patient);
        patientButton.setOnClickListener(this);
        patientButton.setTag(SELECT_PATIENT_TAG);
        remarkEdit = (MyEditText)findViewById(R.id.id_et_remark);
        // Lets the multi-line remark scroll inside the page with a scrollbar that does not fade.
        remarkEdit.setVerticalScrollBarEnabled(true);
        remarkEdit.setNestedScrollingEnabled(true);
        remarkEdit.setScrollbarFadingEnabled(false);
        remarkEdit.setMovementMethod(ScrollingMovementMethod.getInstance());

        dateView.setOnClickListener(this);
        reservationDateView = (TextView)findViewById(R.id.id_tv_patients_reservation_date);
        reservationDateView.setOnClickListener(this);
        imageRecycler = (RecyclerView) findViewById(R.id.recycler);
        // Sets up a three-column vertical grid for the image thumbnails.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this,3, GridLayoutManager.VERTICAL,false);
        imageRecycler.setLayoutManager(manager);
        imageAdapter = new GridImageAdapter(this, addImageListener, false);
        imageAdapter.setImagePaths(imagePaths);
        // Nine matches the max_select_count passed to the image selector.
        imageAdapter.setMaxImages(9);
        imageRecycler.setAdapter(imageAdapter);

        imageRecycler.setHasFixedSize(false);
        imageRecycler.setNestedScrollingEnabled(false);
        imageAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Opens the preview editor at the tapped position. The possibly edited list comes
                // back under request code 3.
                if (imagePaths.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("edit", true);
                    intent.putExtra("mImgPths", imagePaths);
                    intent.putExtra("position", position);
                    intent.setClass(PrescriptionAddActivity.this, PreviewPicActivity.class);
                    startActivityForResult(intent, 3);
                }
            }
        });

        // 获取当前日期
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Stored 1-based: Calendar.MONTH 2 (March) becomes 3.
        month = calendar.get(Calendar.MONTH)+1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        Intent intent = getIntent();
        // A missing extra reads as -1, which onResume treats as no preset patient.
        patientId = intent.getLongExtra(PATIENT_ID_TAG, -1);
        fromPrescriptionList = intent.getBooleanExtra("from_prescription_list", false);
    }

    /**
     * True when the screen was launched from the prescription list. In that case onSave only
     * returns a db_change result and does not also open the patient's medical record.
     */
    private boolean fromPrescriptionList;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed, so it gets the same save prompt as
            // the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            PrescriptionAddActivity.this.year = year;
            // monthOfYear is 0-based: picking index 2 stores 3 and shows 3月.
            month = monthOfYear + 1;
            PrescriptionAddActivity.this.day = dayOfMonth;
            dateView.setText(PrescriptionAddActivity.this.year + "年"+month + "月" + PrescriptionAddActivity.this.day + "日");
        }
    };

    // 回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if(data != null){
                    // The selector returns the full chosen list, so it replaces imagePaths rather
                    // than adding to it.
                    imagePaths = data.getStringArrayListExtra("select_result");   // 获取图片
                    imageAdapter.setImagePaths(imagePaths);
                    imageAdapter.notifyDataSetChanged();
                }
            }
        }else if (requestCode == 3) {   // 外界的预览 编辑
            if (resultCode == RESULT_OK && data != null) {
                imagePaths = data.getStringArrayListExtra("mImgPths");
                imageAdapter.setImagePaths(imagePaths);
                imageAdapter.notifyDataSetChanged();
            }
        } else if (requestCode== SELECT_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                // The id returned by the search screen. -1 means the search came back without a
                // patient.
                long patientId = data.getLongExtra("patient_id", -1);
                int buttonTag;
                if (patientId != -1) {
                    // Assigns the field and fills the form read-only with the loaded patient in
                    // one step.
                    applyPatient(patient = PrescriptionRepository.loadPatient(patientId));
                    buttonTag = CLEAR_PATIENT_TAG;
                } else {
                    // The SELECT tag also nulls patient inside updatePatientButton.
                    buttonTag = SELECT_PATIENT_TAG;
                }
                updatePatientButton(buttonTag);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A non-empty name in the form counts as unsaved input. This includes a form filled from a
        // linked patient.
        if (!isPatientInfoEmpty()) {
            showSaveConfirmDialog();
        } else {
            super.onBackPressed();
        }
    }

    public void onCancel(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if(v == dateView){
            if (datePickerDialog == null) {
                // month-1 turns the stored 1-based month back into the dialog's 0-based one, for
                // example 3 becomes 2.
                datePickerDialog = new DatePickerDialog(this,  dateSetListener, year, month-1, day);
                datePickerDialog.setOnDismissListener(this);
            }
            // Avoids calling show again on a dialog that is already on screen.
            if (datePickerDialog.isShowing()) {
                return;
            }
        } else if (v == patientButton) {
            int buttonTag = (int) patientButton.getTag();
            if (buttonTag == CLEAR_PATIENT_TAG) {
                // Unlinks the patient: applyPatient(null) unlocks and clears the form, and
                // updatePatientButton resets the tag and the label.
                applyPatient(null);
                updatePatientButton(SELECT_PATIENT_TAG);
            } else {
                openPatientSearch();
            }
            // Returns here so the shared show() at the end only runs for the two date fields.
            return;
        } else if(v == reservationDateView){
            if (datePickerDialog == null) {
                // Seeded from the same triple as the visit date.
                datePickerDialog = new DatePickerDialog(this,  reservationDateSetListener, year, month-1, day);
                datePickerDialog.setOnDismissListener(this);
            }
            if (datePickerDialog.isShowing()) {
                return;
            }
        } else {
            return;
        }
        datePickerDialog.show();
    }

    private DatePickerDialog.OnDateSetListener reservationDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            PrescriptionAddActivity.this.year = year;
            month = monthOfYear + 1;
            PrescriptionAddActivity.this.day = dayOfMonth;
            reservationDateView.setText(PrescriptionAddActivity.this.year + "年"+month + "月" + PrescriptionAddActivity.this.day + "日");
        }
    };
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Nulling the field makes the next click build a new dialog. Otherwise the listener the
        // dialog was first built with would be reused for the other field.
        datePickerDialog = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the preset patient is reloaded and the form refilled after
        // each return from a child activity.
        if (patientId != -1) {
            Log.d(TAG, "mPatientId:" + patientId);
            applyPatient(patient = PrescriptionRepository.loadPatient(patientId));
            // INVISIBLE keeps the button's layout space while stopping the user from swapping the
            // preset patient.
            patientButton.setVisibility(View.INVISIBLE);
        } else {
            patientButton.setVisibility(View.VISIBLE);
        }
    }


    public void onSave(View v) {
        Long date = null;
        Long nextDate = null;
        // A parse failure is only logged: the date stays null and is stored as null. The same
        // applies to the next date below.
        try {
            date = DateUtils.parseToMillis(dateView.getText().toString(), "yyyy年MM月dd日");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            nextDate = DateUtils.parseToMillis(reservationDateView.getText().toString(), "yyyy年MM月dd日");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "before imagePathList:" + imagePaths);
        // The list is logged before and after backupImages and then stored as it stands after this
        // call.
        ImageBackupUtils.backupImages(imagePaths);
        Log.d(TAG, "after imagePathList:" + imagePaths);
        // With no linked patient, a patient is built from the form, and a non-empty name is
        // required.
        if (patient == null) {
            PatientRow patientRow = patientInfoFragment.buildPatient();
            if (TextUtils.isEmpty(patientRow.name)) {
                Log.e(TAG, "name is empty");
                Toast.makeText(this, R.string.warning_name, Toast.LENGTH_LONG).show();
                return;
            }

            Patient newPatient = new Patient(null, patientRow.name, patientRow.birthday,
                    patientRow.gender, patientRow.phone);
            // The patient is inserted before the prescription, which carries patient.getId() as
            // its link.
            PrescriptionRepository.insertPatient(newPatient);

            patient = newPatient;
        }
        Long id = patient.getId();

        // Passes null as the id of the new row. The name is copied from the patient, and the
        // creation timestamp comes from the repository.
        Prescription prescription = new Prescription(
                null,
                patient.getName(),
                diseaseEdit.getText().toString(),
                date,
                nextDate,
                PrescriptionRepository.getCurrentTimestamp(),
                imagePaths,
                remarkEdit.getText().toString(),
                id
        );

        PrescriptionRepository.insertPrescription(prescription);
        patient.resetPrescriptions();

        Intent intent = new Intent();
        // db_change tells the calling screen that the stored data changed.
        intent.putExtra("db_change", true);
        setResult(RESULT_OK, intent);

        // When the screen was launched from anywhere else, it continues on to this patient's
        // medical record.
        if (!fromPrescriptionList) {
            intent = new Intent();
            intent.putExtra("patient_id", id);
            intent.setClass(this, PatientMedicalRecordActivity.class);
            startActivity(intent);
        }

        finish();
    }

    /**
     * The form counts as empty when its name is empty.
     */
    boolean isPatientInfoEmpty() {
        return TextUtils.isEmpty(patientInfoFragment.buildPatient().name);
    }

    private void openPatientSearch() {
        Intent intent = new Intent();
        // start_mode 1 opens the search for picking. The chosen id returns under
        // SELECT_REQUEST_CODE.
        intent.putExtra("start_mode", 1);
        intent.setClass(this, PatientSearchActivity.class);
        startActivityForResult(intent, SELECT_REQUEST_CODE);
    }

    private void showSaveConfirmDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(R.string.ask_save_prescription);
        alertDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // This dialog is only shown when the form's name is non-empty, so onSave gets past
                // its name check. Passing null is fine because onSave does not read its argument.
                onSave(null);
            }

        });

        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Discards the input: finishes without saving or setting a result.
                finish();
            }
        });

        alertDialog.show();
    }

    /**
     * SELECT switches the button back to search mode and forgets the patient. Any other value
     * switches it to clear mode.
     */
    private void updatePatientButton(int buttonTag) {
        if (buttonTag == SELECT_PATIENT_TAG) {
            patient = null;
            patientButton.setTag(SELECT_PATIENT_TAG);
            patientButton.setText(R.string.action_select_patient);
        } else {
            patientButton.setTag(CLEAR_PATIENT_TAG);
            patientButton.setText(R.string.clear_patient_info);
        }
    }

    /**
     * A non-null patient fills the form and locks it. Null unlocks the form, clears it and nulls
     * the patient field.
     */
    private void applyPatient(Patient patient) {
        if (patient != null) {
            patientInfoFragment.fillForm(patient);
            patientInfoFragment.setEditable(false);
        } else {
            patientInfoFragment.setEditable(true);
            this.patient = null;
            patientInfoFragment.clearForm();
        }
    }

    private GridImageAdapter.OnAddClickListener addImageListener = new GridImageAdapter.OnAddClickListener() {
        @Override
        public void onAddClick() {
            Intent intent = new Intent(PrescriptionAddActivity.this, MultiImageSelectorActivity.class);
            intent.putExtra("show_camera", true);
            intent.putExtra("max_select_count", 9);
            intent.putExtra("select_count_mode", 1);
            // Existing images are passed as default_list. This is skipped when the list is empty.
            if (imagePaths != null && imagePaths.size() > 0) {
                intent.putStringArrayListExtra("default_list", imagePaths);
            }
            startActivityForResult(intent, 2);
        }
    };

    /**
     * Request code for patient search. Codes 2 and 3 are used for image selection and preview.
     */
    private static final int SELECT_REQUEST_CODE = 15;
    private static final String PATIENT_ID_TAG = "patient_id";
}
