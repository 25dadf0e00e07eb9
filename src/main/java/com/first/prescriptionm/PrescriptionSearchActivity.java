/*
 * Collects search criteria (patient name, disease, and a start, end and reservation date) and
 * launches SearchResultActivity with them as intent extras. onCreate binds the views, then
 * attaches click listeners and autocomplete adapters whose queries go to PrescriptionRepository.
 * Every date view opens the single datePickerDialog field. The picker's OnDateSetListener stores
 * the year, zero-based month and day in fields and writes them back as year年month月day日 text, which
 * onClick later parses to milliseconds.
 */
package com.first.prescriptionm;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.FilterQueryProvider;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.first.prescriptiondb.PrescriptionRepository;

import java.text.ParseException;
import java.util.Calendar;

public class PrescriptionSearchActivity extends AppCompatActivity implements View.OnClickListener,
		DialogInterface.OnDismissListener {
	private static String TAG = "PrescriptionSearchActivity";

	/**
	 * Picked dates are held as Calendar-style fields, with months zero-based as DatePicker reports
	 * them. Start and reservation begin at today; the end fields stay 0 until the end picker sets
	 * them.
	 */
	private int startYear;
	private int startMonth;
	private int startDay;
	private int endYear;
	private int endMonth;
	private int endDay;
	private int reservationYear;
	private int reservationMonth;
	private int reservationDay;
	private TextView startDateView;
	private TextView endDateView;
	private TextView reservationDateView;
	private Button searchButton;
	private AutoCompleteTextView nameInput;
	private AutoCompleteTextView diseaseInput;
	/**
	 * Shared by all three date views; which listener and date check it carries depends on the view
	 * whose tap built it.
	 */
	private DatePickerDialog datePickerDialog;

	/**
	 * Requires bindViews to have run first, because it sets adapters on the two input fields.
	 */
	private void initAdapters() {
		Calendar c = Calendar.getInstance();
		startYear = reservationYear = c.get(Calendar.YEAR);
		startMonth = reservationMonth = c.get(Calendar.MONTH);
		startDay = reservationDay = c.get(Calendar.DAY_OF_MONTH);

		CursorAdapter cursorAdapter = new DiseaseCursorAdapter(this);
		cursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				// A null or empty constraint returns no cursor, so no suggestions appear until the
				// user types.
				if (constraint != null && constraint.length() > 0) {
					return PrescriptionRepository.searchDiseases(constraint.toString());
				} else {
					return null;
				}
			}
		});
		diseaseInput.setAdapter(cursorAdapter);

		cursorAdapter = new PatientNameCursorAdapter(this);
		cursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				if (constraint != null && constraint.length() > 0) {
					return PrescriptionRepository.searchNames(constraint.toString());
				} else {
					return null;
				}
			}
		});
		nameInput.setAdapter(cursorAdapter);
	}

	private void setListeners() {
		searchButton.setOnClickListener(this);
		startDateView.setOnClickListener(this);
		endDateView.setOnClickListener(this);
		reservationDateView.setOnClickListener(this);
		// Copies the tapped suggestion's text into the field; the cast requires every suggestion
		// row to be a TextView.
		diseaseInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				diseaseInput.setText(((TextView) view).getText());
			}
		});

		nameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				nameInput.setText(((TextView) view).getText());
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each date text is parsed back to midnight milliseconds, and a text that fails to parse
		// leaves 0 in its extra. The extra keys must match the ones SearchResultActivity reads.
		if (v == searchButton) {
			Intent intent = new Intent();
			Long tsStartDate = new Long(0);
			Long tsEndDate = new Long(0);
			Long tsReservationDate = new Long(0);
			try {
				tsStartDate = DateUtils.parseToMillis(startDateView.getText().toString(), "yyyy年MM月dd日");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				tsEndDate = DateUtils.parseToMillis(endDateView.getText().toString(), "yyyy年MM月dd日");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				tsReservationDate = DateUtils.parseToMillis(reservationDateView.getText().toString(), "yyyy年MM月dd日");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			intent.putExtra("Name", nameInput.getText().toString());
			intent.putExtra("Date_Start", tsStartDate);
			intent.putExtra("Date_End", tsEndDate);
			intent.putExtra("Date_Reservation", tsReservationDate);
			intent.putExtra("Disease", diseaseInput.getText().toString());
			Log.d(TAG, "intent: name:" + nameInput.getText().toString() + "date start:" + tsStartDate + "date end:"
					+ tsEndDate + "disease:" + diseaseInput.getText().toString() + "reservation date :"+ tsReservationDate);
			intent.setClass(this, SearchResultActivity.class);
			startActivity(intent);
			return;
		} else if (v == startDateView) {
			// The dialog is built only when none exists. A tap on this view while another view's
			// picker is still open reaches the isShowing check and does nothing.
			if (datePickerDialog == null) {
				datePickerDialog = new DatePickerDialog(this, startDateListener, startYear, startMonth, startDay) {
					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						Long endDate = new Long(0);
						Long selectedDate = new Long(0);
						try {
							endDate = DateUtils.parseToMillis(endDateView.getText().toString(),
									"yyyy年MM月dd日");
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// DatePicker months start at 0, so one is added to match the text pattern.
						String dateString = year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日";
						try {
							selectedDate = DateUtils.parseToMillis(dateString, "yyyy年MM月dd日");
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// The start date may not lie after an already chosen end date
						if (selectedDate > endDate && endDate > 0) {
							Toast.makeText(PrescriptionSearchActivity.this, R.string.start_date_error,
									Toast.LENGTH_SHORT).show();
							// Resets to the end date, the latest start date allowed (the start fields
							// may still hold today, itself after the end date).
							datePickerDialog.updateDate(endYear, endMonth, endDay);
							return;
						}
						super.onDateChanged(view, year, monthOfYear, dayOfMonth);
					}
				};
				datePickerDialog.setOnDismissListener(this);
			}
			if (datePickerDialog.isShowing()) {
				return;
			}
		} else if (v == endDateView) {
			if (datePickerDialog == null) {
				// Opens at the stored start date rather than at a previous end date.
				datePickerDialog = new DatePickerDialog(this, endDateListener, startYear, startMonth, startDay) {
					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						Long startDate = new Long(0);
						Long selectedDate = new Long(0);
						try {
							startDate = DateUtils.parseToMillis(startDateView.getText().toString(),
									"yyyy年MM月dd日");
						} catch (ParseException e) {
							e.printStackTrace();
						}
						String dateString = year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日";
						try {
							selectedDate = DateUtils.parseToMillis(dateString, "yyyy年MM月dd日");
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// The end date may not lie before the start date
						if (startDate > selectedDate) {
							Toast.makeText(PrescriptionSearchActivity.this, R.string.end_date_error,
									Toast.LENGTH_SHORT).show();
							// Moves the wheels back to the stored start date, the earliest end
							// date allowed.
							datePickerDialog.updateDate(startYear, startMonth, startDay);
							return;
						}
						super.onDateChanged(view, year, monthOfYear, dayOfMonth);
					}
				};
				datePickerDialog.setOnDismissListener(this);
			}
			if (datePickerDialog.isShowing()) {
				return;
			}
		} else if (v == reservationDateView) {
			if (datePickerDialog == null) {
				datePickerDialog = new DatePickerDialog(this, reservationDateListener, reservationYear,
						reservationMonth, reservationDay) {
					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						Long selectedDate = new Long(0);
						String dateString = year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日";
						try {
							selectedDate = DateUtils.parseToMillis(dateString, "yyyy年MM月dd日");
						} catch (ParseException e) {
							e.printStackTrace();
						}
						super.onDateChanged(view, year, monthOfYear, dayOfMonth);
					}
				};
				datePickerDialog.setOnDismissListener(this);
			}
			if (datePickerDialog.isShowing()) {
				return;
			}
		} else {
			return;
		}
		// Reached only for the three date views, and only when no dialog is already showing.
		datePickerDialog.show();
	}

	private void bindViews() {
		searchButton = (Button) findViewById(R.id.id_bt_search);
		startDateView = (TextView) findViewById(R.id.id_tv_patients_date_start);
		endDateView = (TextView) findViewById(R.id.id_tv_patients_date_end);
		diseaseInput = (AutoCompleteTextView) findViewById(R.id.id_et_patients_disease);
		nameInput = (AutoCompleteTextView) findViewById(R.id.id_et_patients_name);
		reservationDateView = (TextView) findViewById(R.id.id_tv_patients_reservation_date_start);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prescription_search);
		// The views must be bound before the listeners and adapters use them.
		bindViews();
		setListeners();
		initAdapters();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Clearing the field lets the next tap build a dialog for whichever date view is tapped.
		datePickerDialog = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// dismiss also fires onDismiss, which clears the field.
		if (datePickerDialog != null) {
			datePickerDialog.dismiss();
		}
	}
	/**
	 * Stores the accepted start day and shows it in the text form that onClick and the end picker
	 * parse.
	 */
	private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			startYear = year;
			startMonth = monthOfYear;
			startDay = dayOfMonth;
			startDateView.setText(startYear + "年" + (startMonth + 1) + "月" + startDay + "日");
		}
	};

	/**
	 * The end picker's check and the start picker's reset both read these fields and the text they
	 * write.
	 */
	private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			endYear = year;
			endMonth = monthOfYear;
			endDay = dayOfMonth;
			endDateView.setText(endYear + "年" + (endMonth + 1) + "月" + endDay + "日");
		}
	};

	private DatePickerDialog.OnDateSetListener reservationDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			reservationYear = year;
			reservationMonth = monthOfYear;
			reservationDay = dayOfMonth;
			reservationDateView.setText(reservationYear + "年" + (reservationMonth + 1) + "月" + reservationDay + "日");
		}
	};
}
