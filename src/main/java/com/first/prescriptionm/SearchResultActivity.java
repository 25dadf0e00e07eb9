/*
 * Shows the prescriptions that match the criteria in the launching intent, loads them off the main
 * thread, and lets the user open or delete them. onCreate copies the intent extras into a Bundle
 * for a SearchLoader, and onLoadFinished puts the loader's result in a new RecyclerView adapter.
 * The adapter's mode bits switch the list between plain detail rows and rows with checkboxes. The
 * delete menu item enters checkbox mode, and back or home leaves it. Tapping a row starts
 * DetailActivity for a result, and selectedPosition tells onActivityResult which row to remove or
 * redraw.
 */
package com.first.prescriptionm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.first.prescriptiondb.Prescription;
import com.first.prescriptiondb.PrescriptionRepository;
import com.first.prescriptionm.patient.PrescriptionAdapter;

import java.util.List;

public class SearchResultActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<Prescription>>,
		PrescriptionAdapter.OnItemClickListener {
	private PrescriptionAdapter adapter;
	private RecyclerView recyclerView;
	private ProgressBar loadingIndicator;
	private View emptyView;
	/**
	 * The loader id in initLoader.
	 */
	private static int loaderId = 20;
	/**
	 * Static, so the request code and the last tapped row are shared by every instance of this
	 * activity.
	 */
	private static int detailRequestCode = 1;
	private static int selectedPosition = -1;
	private Menu menu;

	/**
	 * Sent within this app through LocalBroadcastManager so other screens can react to a deletion.
	 */
	private void sendDeleteBroadcast() {
		Intent intent = new Intent("com.first.prescription.action.delete_prescription");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void showLoading() {
		recyclerView.setVisibility(View.INVISIBLE);
		loadingIndicator.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the spinner, then shows either the empty view or the list, depending on the adapter's
	 * current row count.
	 */
	private void updateListVisibility() {
		loadingIndicator.setVisibility(View.INVISIBLE);
		if (adapter.getItemCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.INVISIBLE);
			recyclerView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<Prescription>> loader) {
		Log.d("SearchResultActivity", "onLoaderReset");
	}

	@Override
	public void onItemLongClick(int position) {
		Log.d("SearchResultActivity", "onLongClick pos:" + position);

	}

	/**
	 * Runs the repository search on a background thread and keeps the last list, so a later start
	 * of the loader does not search again.
	 */
	static class SearchLoader extends AsyncTaskLoader<List<Prescription>> {
		private List<Prescription> cachedResults = null;
		String name;
		Long dateStart;
		Long dateEnd;
		Long dateReservation;
		String disease;

		public SearchLoader(Context context, String name, Long dateStart, Long dateEnd, String disease, Long dateReservation) {
			super(context);
			Log.d("SearchLoader", "SearchLoader");
			this.name = name;
			this.dateStart = dateStart;
			this.dateEnd = dateEnd;
			this.dateReservation = dateReservation;
			this.disease = disease;
			cachedResults = null;
		}

		@Override
		public List<Prescription> loadInBackground() {
			Log.d("SearchLoader", "loadInBackground name:" + name +",mDateStart:" + DateUtils.formatDate(dateStart) + "mDisease:" + disease);
			cachedResults = PrescriptionRepository.searchPrescriptions(name, dateStart, dateEnd, disease, dateReservation);
			return cachedResults;
		}

		/**
		 * Dropping the cache first makes the next start force a new search.
		 */
		@Override
		public void onContentChanged() {
			Log.d("SearchLoader", "onContentChanged");
			cachedResults = null;
			super.onContentChanged();
		}

		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			Log.i("SearchLoader", "onStartLoading");
			// Only the first start, or a start after a content change, triggers a query.
			if (cachedResults == null){
				forceLoad();
			}
		}
	}

	/**
	 * The first press switches to checkbox mode; a press while already in that mode asks for
	 * confirmation. Mode is a bit set, tested by mask. Before the results arrive it does nothing.
	 */
	void handleDeleteRequest() {
		if (adapter == null) {
			return;
		}
		int mode = adapter.getMode();
		if ((mode & PrescriptionAdapter.SHOW_CHECK_BOX) != PrescriptionAdapter.SHOW_CHECK_BOX) {
			// Sets both bits so rows keep their details while they show checkboxes.
			adapter.setMode(PrescriptionAdapter.SHOW_CHECK_BOX | PrescriptionAdapter.SHOW_DETAIL_INFO);
			adapter.notifyDataSetChanged();
		} else {
			showDeleteConfirmDialog();
		}
	}

	void showDeleteConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.ask_delete_record);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Returns to detail-only mode after deleting. The broadcast goes out only if at
				// least one row was removed.
				int selectedCount = adapter.deleteSelected();
				adapter.setMode(PrescriptionAdapter.SHOW_DETAIL_INFO);
				updateListVisibility();
				updateDeleteMenuItem();
				if (selectedCount > 0) {
					sendDeleteBroadcast();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User cancelled the dialog
			}
		});
		builder.show();
	}

	/**
	 * Needs both the menu from onPrepareOptionsMenu and the adapter from onLoadFinished, which can
	 * arrive in either order, so both call this method. The item is hidden while the list is
	 * empty.
	 */
	void updateDeleteMenuItem() {
		if (menu != null && adapter != null) {
			MenuItem menuItem = menu.findItem(R.id.action_delete);
			menuItem.setVisible(adapter.getItemCount() == 0 ? false : true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A deletion reported by the detail screen removes the row at selectedPosition. A
		// RESULT_OK with no data only redraws that row.
		if (requestCode == detailRequestCode && resultCode == RESULT_OK) {
			if (data != null) {
				boolean isDeleted = data.getBooleanExtra("prescription_delete", false);
				if (isDeleted && adapter != null) {
					adapter.removeItem(selectedPosition);
					updateListVisibility();
					updateDeleteMenuItem();
				}
			} else {
				if (adapter != null) {
					adapter.notifyItemChanged(selectedPosition);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A null adapter reads as mode 0, so before results arrive back simply leaves the screen.
		int mode = adapter != null ? adapter.getMode() : 0;
		// In checkbox mode, back returns to detail-only rows instead of closing the screen.
		if ((mode & PrescriptionAdapter.SHOW_CHECK_BOX) == PrescriptionAdapter.SHOW_CHECK_BOX) {
			adapter.setMode(PrescriptionAdapter.SHOW_DETAIL_INFO);
			adapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(int position) {
		// Saved before the detail screen starts, so onActivityResult knows which row the result
		// refers to.
		selectedPosition = position;
		Prescription prescription = adapter.getItem(position);
		Intent intent = new Intent();
		intent.putExtra("prescription_obj", prescription);
		intent.setClass(this, DetailActivity.class);
		startActivityForResult(intent, detailRequestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		getSupportActionBar().setElevation(0.0F);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		loadingIndicator = (ProgressBar) findViewById(R.id.pb_loading_indicator);
		emptyView = findViewById(R.id.empty_view);
		LinearLayoutManager layoutmanager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutmanager);
		recyclerView.setHasFixedSize(true);
		// The adapter's scrolling flag is set while the list moves, and the idle state triggers a
		// full redraw through notifyDataSetChanged.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					adapter.setScrolling(false);
					adapter.notifyDataSetChanged();
				} else {
					adapter.setScrolling(true);
				}
				super.onScrollStateChanged(recyclerView, newState);
			}
		});

		Intent intent = getIntent();
		String name = intent.getStringExtra("Name");
		// Date extras that are missing read as 0.
		Long date = intent.getLongExtra("Date_Start", 0);
		Long datereservation = intent.getLongExtra("Date_Reservation", 0);
		Long dateEnd = intent.getLongExtra("Date_End", 0);
		String disease = intent.getStringExtra("Disease");
		Log.d("SearchResultActivity", "name:" + name + ", date:" + date + "disease:" + disease);
		Bundle args = new Bundle();
		args.putString("Name", name);
		args.putLong("Date_Start", date);
		args.putLong("Date_End", dateEnd);
		args.putString("Disease", disease);
		args.putLong("Date_Reservation", datereservation);
		// initLoader reuses an existing loader with this id, so the args matter only when the
		// loader is first created.
		getSupportLoaderManager().initLoader(loaderId, args, this);
		showLoading();
		Log.d("SearchResultActivity", "showLoading");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d("SearchResultActivity", "onCreateOptionsMenu");
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.delete_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_delete) {
			handleDeleteRequest();
		} else if (id == android.R.id.home) {
			// Works like back: in checkbox mode, home only leaves that mode and consumes the
			// event.
			int mode = adapter != null ? adapter.getMode() : 0;
			if ((mode & PrescriptionAdapter.SHOW_CHECK_BOX) == PrescriptionAdapter.SHOW_CHECK_BOX) {
				adapter.setMode(PrescriptionAdapter.SHOW_DETAIL_INFO);
				adapter.notifyDataSetChanged();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.d("SearchResultActivity", "onPrepareOptionsMenu");
		// Kept so updateDeleteMenuItem can change the item's visibility after the load finishes.
		this.menu = menu;
		updateDeleteMenuItem();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onLoadFinished(Loader<List<Prescription>> loader, List<Prescription> data) {
		Log.d("SearchResultActivity", "onLoadFinished");
		// A new adapter is built for each result, which resets the mode to detail-only.
		adapter = new PrescriptionAdapter(this, data, this, PrescriptionAdapter.SHOW_DETAIL_INFO);
		recyclerView.setAdapter(adapter);
		updateListVisibility();
		updateDeleteMenuItem();
	}

	@Override
	public Loader<List<Prescription>> onCreateLoader(int id, Bundle args) {
		Log.d("SearchResultActivity", "onCreateLoader");
		String name = args.getString("Name");
		Long date = args.getLong("Date_Start", 0);
		Long dateEnd = args.getLong("Date_End", 0);
		String disease = args.getString("Disease");
		Long dateReservation = args.getLong("Date_Reservation", 0);
		Log.d("SearchResultActivity", "name:" + name + ", date:" + date + ",disease:" + disease + ",date_reservation"+ dateReservation);
		// The dates are epoch milliseconds parsed by the search screen, or 0 where nothing was
		// parsed.
		SearchLoader loader = new SearchLoader(this, name, date, dateEnd, disease, dateReservation);
		return loader;
	}
}
