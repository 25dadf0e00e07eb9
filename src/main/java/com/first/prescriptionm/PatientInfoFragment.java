/*
 * Collects a patient's name, age, gender and phone number on an editable form and turns them into
 * a PatientRow. onCreateView must run first, because it binds the views, sets gender to 1, wires
 * the gender radio group and the contact-picker icon, and records the current year; every other
 * method reads those fields. Tapping the phone-book icon starts the system contact picker with
 * request code 1, and onActivityResult copies the picked name and a digits-only phone number into
 * the form. buildPatient turns the typed age into a birth date in milliseconds through
 * YearLabelUtil and DateUtils, and fillForm works back from a stored Patient to an age.
 */
package com.first.prescriptionm;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.first.prescriptiondb.Patient;
import com.first.prescriptionm.patient.PatientRow;
import com.first.prescriptionm.patient.YearLabelUtil;

import java.text.ParseException;
import java.util.Calendar;

public class PatientInfoFragment extends Fragment {
	
	// 性别：1 男，2 女
	private int gender;
	/**
	 * Read once, when the view is created, so the year stays fixed for the life of the form.
	 */
	private int currentYear;
	private EditText nameEdit;
	private EditText ageEdit;
	private EditText phoneEdit;
	private RadioGroup genderGroup;
	private ImageView phoneBookButton;
	/**
	 * Captured in onCreateView; onActivityResult uses it for the content resolver and for toasts.
	 */
	private Context context;
	
	/**
	 * buildPatient combines the current year with the typed age.
	 */
	private void initCurrentYear() {
		Calendar calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
	}
	
	private void pickContact(View v) {
        //跳转到联系人界面
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Limiting the picker to phone-number rows makes the returned Uri point at one phone data
        // row, which is what the DISPLAY_NAME and NUMBER projection below reads.
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, 1);
	}
	  
    //获得联系人的姓名和号码：
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled and resultCode is not checked; a picker closed without a
        // choice gives null data and takes the toast branch.
        if (requestCode == 1) {
        	// Any exception thrown while querying or reading the cursor shows the failure toast
        	// and leaves the form unchanged.
        	try {
        		if (data != null) {
        			// 得到手机通信录联系人信息
					ContentResolver resolver = context.getContentResolver();
					Cursor phoneCursor = null;
					Uri uri = data.getData();
					String contactPhone = null;
					String contactName = null;
					if (uri != null) {
						String[] projections = {
								ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
								ContactsContract.CommonDataKinds.Phone.NUMBER
						};
						// 得到手机号码
						phoneCursor = resolver.query(uri, projections, null, null, null);
					}
		
					// Each row overwrites the previous values, so the last row wins; a single
					// phone-row Uri yields the one picked contact.
					while (phoneCursor.moveToNext()) {
						contactName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
						contactPhone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					}
		
					phoneCursor.close();

					if (contactPhone != null) {
						// 设置电话号码格式
						contactPhone = contactPhone.replaceAll("-", " ");
						contactPhone = contactPhone.replaceAll(" ", "");
					}
		            // If the cursor had no rows both values are still null, and setText(null)
		            // empties the fields.
		            nameEdit.setText(contactName);
		            phoneEdit.setText(contactPhone);
				} else {
					Toast.makeText(context, "用户未选择联系人", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(context, "获取联系人失败",Toast.LENGTH_LONG).show();
			}
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = getContext();
		View view = inflater.inflate(R.layout.layout_patient_edit_info, container, false);
		nameEdit = (EditText) view.findViewById(R.id.id_et_patients_name);
		ageEdit = (EditText) view.findViewById(R.id.id_et_patients_age);
		phoneEdit = (EditText) view.findViewById(R.id.id_et_patients_phone_number);
		
		genderGroup = (RadioGroup) view.findViewById(R.id.id_rg_patient_gender);
		// Starts as male without touching the radio group; the listener only updates it when the
		// checked button changes.
		gender = 1;
		genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.id_rg_female:
					gender = 2;
					break;
				case R.id.id_rg_male:
					gender = 1;
					break;
				// Any other id, such as -1 when the check is cleared, leaves gender as it was.
				default:
					return;
				}
			}
		});
		
		phoneBookButton = (ImageView)view.findViewById(R.id.id_iv_phone_book);
		phoneBookButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pickContact(v);
			}
		});
		
		initCurrentYear();
		return view;
	}
	
	/**
	 * An empty age gives a null birthDate. A non-numeric age throws NumberFormatException from
	 * Integer.valueOf. A parse failure is printed and also leaves birthDate null. The pattern must
	 * match the text formatBirthDate returns.
	 */
	public PatientRow buildPatient() {
		String name = null;
		Long birthDate = null;
		
		String ageStr = ageEdit.getText().toString();
		if (!TextUtils.isEmpty(ageStr)) {
			int age = Integer.valueOf(ageStr);
			String birthDateString = YearLabelUtil.formatBirthDate(age, currentYear);
			try {
				birthDate = DateUtils.parseToMillis(birthDateString, "yyyy年MM月dd日");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// Name and phone are taken as typed, so empty fields give empty strings rather than null.
		name = nameEdit.getText().toString();
		String phoneNumber = phoneEdit.getText().toString();
		return new PatientRow(
				name,
				birthDate,
				gender,
				phoneNumber);
	}
	
	public void fillForm(Patient patient) {
		// A null patient is logged and the form is left as it was.
		if (patient == null) {
			Log.e("PatientInfoFragment", "patient is null");
			return;
		}
		
		// A null name keeps whatever text the name field already holds.
		if (patient.getName() != null) {
			nameEdit.setText(patient.getName());
		}

		// The age is recomputed from the stored birthday, so it reflects the current date rather
		// than the age originally typed.
		int age = DateUtils.calculateAge(patient.getBirthday());
		ageEdit.setText(Integer.toString(age));
		// The gender code comes from getAge(): 2 selects female and any other value selects male;
		// gender is assigned here as well as through the radio check.
		if (patient.getAge() == 2) {
			genderGroup.check(R.id.id_rg_female);
			gender = 2;
		} else {
			genderGroup.check(R.id.id_rg_male);
			gender = 1;
		}
		
		// The phone number comes from getRemark() and is shown as is; null empties the field.
		String phone = patient.getRemark();
		phoneEdit.setText(phone);
	}
	
	public void clearForm() {
		nameEdit.setText(null);
		ageEdit.setText(null);
		phoneEdit.setText(null);
		// Checking male fires the group's listener when the selection changes, which puts gender
		// back to 1 if it was 2.
		genderGroup.check(R.id.id_rg_male);
	}
	
	public void setEditable(boolean flag) {
		if (flag) {
			nameEdit.setEnabled(true);
			ageEdit.setEnabled(true);
			phoneEdit.setEnabled(true);
			// Each radio button is switched on its own because enabling or disabling a ViewGroup
			// does not pass down to its children.
			for (int i = 0; i < genderGroup.getChildCount(); i++) {
				genderGroup.getChildAt(i).setEnabled(true);
			}
		} else {
			nameEdit.setEnabled(false);
			ageEdit.setEnabled(false);
			phoneEdit.setEnabled(false);
			for (int i = 0; i < genderGroup.getChildCount(); i++) {
				genderGroup.getChildAt(i).setEnabled(false);
			}
		}
	}

}
