/*
 * Static helpers on a given Context: dialogs go through the Activity's managed-dialog calls by int
 * id, toasts are a TextView inside a ToastManager, and the input method is hidden by window token
 * or shown after a delay.
 */
package pay.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import pay.keyboard.ToastManager;

/**
 * Shows and dismisses an activity's dialogs by id, shows toasts and moves the input method.
 */
public final class EventReporter {

	/** The Bundle key under which showDialog hands its message to onPrepareDialog. */
	public static final String KEY_DIALOG_MESSAGE = "dialog_message";

	public static void showDialog(Context context, int id, String message) {
		// Non-activity contexts and finishing activities are skipped, since no dialog can be shown
		// on a window being torn down.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			Bundle args = new Bundle();
			args.putString(KEY_DIALOG_MESSAGE, message);
			((Activity) context).showDialog(id, args);
		}
	}

	public static void dismissDialog(Context context, int id) {
		if (context instanceof Activity) {
			// Activity.dismissDialog throws IllegalArgumentException for an id whose dialog was
			// never created; that is logged instead of crashing.
			try {
				((Activity) context).dismissDialog(id);
			} catch (IllegalArgumentException notShown) {
				LogUtil.logInfo("EventReporter", "dialog " + id + " was not shown");
			}
		}
	}

	public static void showToast(Context context, CharSequence message) {
		showToast(context, message, 0);
	}

	/** Type 1 shows the toast for longer. */
	public static void showToast(Context context, CharSequence message, int type) {
		TextView text = new TextView(context);
		text.setText(message);
		ToastManager toast = new ToastManager(context);
		toast.setView(text);
		toast.setType(type);
		toast.show();
	}

	public static void hideInputMethod(Activity activity) {
		View decorView = activity.getWindow().getDecorView();
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
	}

	public static void showInputMethod(Context context, View view) {
		if (view != null) {
			// Showing waits 200 ms by posting on the view; a null view does nothing.
			view.postDelayed(new KeyboardShowTask(context, view), 200L);
		}
	}
}
