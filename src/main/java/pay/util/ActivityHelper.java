/*
 * Hides the input method while the window still exists, then finishes the activity.
 */
package pay.util;

import android.app.Activity;

/**
 * Closes a screen after hiding the input method.
 */
public final class ActivityHelper {

	public static void close(Activity activity) {
		EventReporter.hideInputMethod(activity);
		activity.finish();
	}
}
