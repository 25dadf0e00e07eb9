/*
 * Edits one stored prescription, chosen by the launching intent's prescription_id. onCreate loads
 * it and fills the date fields, disease, patient name, remark and image grid. It also seeds
 * separate visit-date and next-date pickers from the stored dates, or from today. Image selection
 * and preview run as child activities whose lists come back through onActivityResult under request
 * codes 2 and 3. onSave parses the fields back, updates the same Prescription object through the
 * repository and finishes with RESULT_OK.
 */
package com.first.prescriptionm;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.first.multiimageselector.MultiImageSelectorActivity;
import com.first.prescriptiondb.PrescriptionRepository;
import com.first.prescriptiondb.Prescription;
import com.first.prescriptionm.backup.ImageBackupUtils;
import com.first.prescriptionm.gridimages.FullyGridLayoutManager;
import com.first.prescriptionm.gridimages.GridImageAdapter;
import com.first.prescriptionm.previewpic.PreviewPicActivity;
import com.first.prescriptionm.views.MyEditText;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The activity is its own click and dismiss listener for the two date fields and their shared
 * dialog.
 */
public class PrescriptionEditActivity extends AppCompatActivity implements View.OnClickListener,
        DialogInterface.OnDismissListener {

    /**
     * One dialog serves both date fields. It is null after dismissal, so the next click builds it
     * with the clicked field's listener and date.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * Unlike the add screen, months here are 0-based and go straight into DatePickerDialog.
     * year/month/day hold the visit date; reservationYear/reservationMonth/reservationDay hold the
     * next date.
     */
    private int reservationDay;
    private int month;
    private int year;
    private int day;
    private int reservationYear;
    private int reservationMonth;

    private TextView dateView,reservationDateView;
    private TextView patientNameView;
    private EditText diseaseEdit;
    private MyEditText remarkEdit;

    /**
     * Loaded in onCreate. It stays null when the id is missing or not found, and onSave then
     * writes nothing.
     */
    private Prescription prescription;

    private RecyclerView imageRecycler;
    private GridImageAdapter imageAdapter;
    /**
     * Filled from the prescription's medicines and replaced as a whole by child-activity results.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_edit);
        dateView = (TextView) findViewById(R.id.id_tv_patients_date);
        reservationDateView=(TextView) findViewById(R.id.id_tv_patients_reservation_date);
        diseaseEdit = (EditText) findViewById(R.id.id_et_patients_disease);
        patientNameView = (TextView) findViewById(R.id.id_tv_patients_name);
        remarkEdit = (MyEditText)findViewById(R.id.id_et_remark);

        dateView.setOnClickListener(this);
        reservationDateView.setOnClickListener(this);

        imageRecycler = (RecyclerView) findViewById(R.id.recycler);
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this,3, GridLayoutManager.VERTICAL,false);
        imageRecycler.setLayoutManager(manager);
        imageAdapter = new GridImageAdapter(this, addImageListener, false);
        // Nine matches the selector's max_select_count.
        imageAdapter.setMaxImages(9);
        imageRecycler.setAdapter(imageAdapter);
        imageRecycler.setHasFixedSize(false);
        imageRecycler.setNestedScrollingEnabled(false);
        imageAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // The preview can edit the list, which comes back under request code 3.
                if (imagePaths.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("edit", true);
                    intent.putExtra("mImgPths", imagePaths);
                    intent.putExtra("position", position);
                    intent.setClass(PrescriptionEditActivity.this, PreviewPicActivity.class);
                    startActivityForResult(intent, 3);
                }
            }
        });

        // A missing extra reads as -1. The Long is unboxed for the comparison.
        Long id = getIntent().getLongExtra(PRESCRIPTION_ID_TAG, -1);
        if (id != -1) {
            prescription = PrescriptionRepository.loadPrescription(id);
        }
        if(prescription!=null){
            Calendar calendar;
            Long date;
            // The assignment inside the test reuses date for both stored dates.
            if ((date = prescription.getDate()) != null) {
                String dateText = DateUtils.formatDate(date);
                calendar = Calendar.getInstance();
                // The stored millis go into the calendar, so the picker opens at the saved visit
                // date.
                calendar.setTime(new Date(date));
                dateView.setText(dateText);
            }else{
                // With no stored visit date, the picker opens at today and the field keeps its
                // layout text.
                calendar = Calendar.getInstance();
            }
            year=calendar.get(Calendar.YEAR);
            // Calendar.MONTH stays 0-based (2 for March), which is what DatePickerDialog expects.
            month=calendar.get(Calendar.MONTH);
            day=calendar.get(Calendar.DAY_OF_MONTH);

            // A separate calendar keeps the next date from overwriting the visit-date triple.
            Calendar calendar2 = Calendar.getInstance();
            if((date=prescription.getNextDate())!=null){
                String dateText = DateUtils.formatDate(date);
                calendar2.setTime(new Date(date));

                reservationYear=calendar2.get(Calendar.YEAR);
                reservationMonth=calendar2.get(Calendar.MONTH);
                reservationDay=calendar2.get(Calendar.DAY_OF_MONTH);
                reservationDateView.setText(dateText);
            }else{
                // With no stored next date, the picker opens at today.
                reservationYear=calendar2.get(Calendar.YEAR);
                reservationMonth=calendar2.get(Calendar.MONTH);
                reservationDay=calendar2.get(Calendar.DAY_OF_MONTH);
            }

            // onSave writes diseaseEdit and patientNameView back to the same fields.
            diseaseEdit.setText(prescription.getDisease());
            patientNameView.setText(prescription.getName());
            remarkEdit.setText(prescription.getNote());

            // The entries are added to the activity's own list, so edits reach the prescription
            // only through setMedicines in onSave.
            for (String f : prescription.getMedicines()) {
                imagePaths.add(f);
            }
            imageAdapter.setImagePaths(imagePaths);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == dateView){
            if (datePickerDialog == null) {
                datePickerDialog = new DatePickerDialog(PrescriptionEditActivity.this,  dateSetListener, year, month, day);
                datePickerDialog.setOnDismissListener(this);
            }
            if (datePickerDialog.isShowing()) {
                return;
            }
        } else if(v == reservationDateView){
            if (datePickerDialog == null) {
                // Each field seeds its dialog from its own triple.
                datePickerDialog = new DatePickerDialog(PrescriptionEditActivity.this,  reservationDateSetListener, reservationYear, reservationMonth, reservationDay);
                datePickerDialog.setOnDismissListener(this);
            }
            if (datePickerDialog.isShowing()) {
                return;
            }
        } else {
            return;
        }
        // Only the two date fields reach this line; every other view returned above.
        datePickerDialog.show();
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            StringBuilder sb = new StringBuilder();
            sb.append(year).append("年").append(monthOfYear + 1).append("月").append(dayOfMonth).append("日");
            dateView.setText(sb.toString());
            // Kept so a rebuilt dialog opens at the chosen date.
            PrescriptionEditActivity.this.year = year;
            month = monthOfYear;
            day = dayOfMonth;
        }
    };

    private DatePickerDialog.OnDateSetListener reservationDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            StringBuilder sb = new StringBuilder();
            sb.append(year).append("年").append(monthOfYear + 1).append("月").append(dayOfMonth).append("日");
            reservationDateView.setText(sb.toString());
            // Kept apart from the visit-date triple so each picker reopens at its own last choice.
            reservationYear = year;
            reservationMonth = monthOfYear;
            reservationDay = dayOfMonth;
        }
    };

    private GridImageAdapter.OnAddClickListener addImageListener = new GridImageAdapter.OnAddClickListener() {
        @Override
        public void onAddClick() {
            Intent intent = new Intent(PrescriptionEditActivity.this, MultiImageSelectorActivity.class);
            intent.putExtra("show_camera", true);
            intent.putExtra("max_select_count", 9);
            intent.putExtra("select_count_mode", 1);
            // The current images are preselected. This is skipped when the list is empty.
            if (imagePaths != null && imagePaths.size() > 0) {
                intent.putStringArrayListExtra("default_list", imagePaths);
            }
            startActivityForResult(intent, 2);
        }
    };

    // 回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if(data != null){
                    // Replaces the whole list with the selector's result.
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
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Lets the next click build a fresh dialog with the listener and date of the clicked
        // field.
        datePickerDialog = null;
    }

    public void onCancel(View view) {
        finish();
    }
    /**
     * Unparseable text throws ParseException out of this method. Empty visit-date text is written
     * as null; empty next-date text leaves the stored next date as it is.
     */
    public void onSave(View view) throws ParseException {
        String date = dateView.getText().toString();
        Long dateMillis =null;
        // A field that was never set stays empty and skips parsing.
        if ( !date.isEmpty()){
            dateMillis=DateUtils.parseToMillis(date, "yyyy年MM月dd日");
        }
        String nextDate =reservationDateView.getText().toString();
        Long nextDateMillis=null;
        if(!TextUtils.isEmpty(nextDate)){
            nextDateMillis= DateUtils.parseToMillis(nextDate, "yyyy年MM月dd日");
        }

        Log.d("PrescriptionEditA", "before edit imagePathList:" + imagePaths);
        // The list is logged around backupImages, and the list as it stands afterwards is what
        // setMedicines stores.
        ImageBackupUtils.backupImages(imagePaths);
        Log.d("PrescriptionEditA", "after edit imagePathList:" + imagePaths);

        if (prescription != null) {
            prescription.setName(patientNameView.getText().toString());
            prescription.setDate(dateMillis);
            if(nextDateMillis!=null){
                prescription.setNextDate(nextDateMillis);
            }
            prescription.setDisease(diseaseEdit.getText().toString());
            prescription.setNote(remarkEdit.getText().toString());
            // The grid's current list becomes the stored medicines.
            prescription.setMedicines(imagePaths);

            // Updates the row for the object loaded in onCreate.
            PrescriptionRepository.updatePrescription(prescription);
        }

        // The intent carries no extras, so the caller only sees RESULT_OK.
        setResult(RESULT_OK, new Intent());
        finish();
    }
    @Override
    protected void onStop() {
        super.onStop();

        // Dismissing here also triggers onDismiss, which nulls the field.
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
        }
    }

    /**
     * The extra key read in onCreate.
     */
    private static final String PRESCRIPTION_ID_TAG = "prescription_id";
}
