/*
 * Reads and writes boolean flags in the "_pay.preferences" store through PrefsUtil; getBoolean
 * passes def through and casts the result to Boolean.
 */
package wallet.state;

import android.content.Context;

import pay.util.PrefsUtil;

public final class PreferenceHelper {
	
	public static void putBoolean(Context context, String key, boolean val) {
		PrefsUtil.putPref(context, "_pay.preferences", key, val);
	}
	
	public static boolean getBoolean(Context context, String key, boolean def) {
		return (Boolean) PrefsUtil.getPref(context, "_pay.preferences", key, def);
	}
	
}
