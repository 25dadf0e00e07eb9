/*
 * Reads and writes single values in a private SharedPreferences file chosen by name. The typed
 * accessor is picked from the simple class name of the default or stored value, and String,
 * Integer, Boolean, Float and Long are handled.
 */
package pay.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsUtil {

	public static Object getPref(Context context, String name, String key,
			Object defValue) {
		Object result = null;

		// The default's type selects the getter, so a null default throws and an unhandled type
		// returns null. A default of "" reads the key as a String.
		String type = defValue.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		if ("String".equals(type)) {
			result = sp.getString(key, (String) defValue);
		} else if ("Integer".equals(type)) { 
			result = sp.getInt(key, (Integer) defValue);
		} else if ("Boolean".equals(type)) {
			result = sp.getBoolean(key, (Boolean) defValue);
		} else if ("Float".equals(type)) {
			result = sp.getFloat(key, (Float) defValue);
		} else if ("Long".equals(type)) {
			result = sp.getLong(key, (Long) defValue);
		}

		return result;
	}

	public static void putPref(Context context, String name, String key, Object value) { 
		String type = value.getClass().getSimpleName(); 
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if ("String".equals(type)) {
			editor.putString(key, (String) value);
		} else if ("Integer".equals(type)) {
			editor.putInt(key, (Integer) value);
		} else if ("Boolean".equals(type)) {
			editor.putBoolean(key, (Boolean) value);
		} else if ("Float".equals(type)) {
			editor.putFloat(key, (Float) value);
		} else if ("Long".equals(type)) {
			editor.putLong(key, (Long) value);
		}
		// commit writes synchronously. With an unhandled value type the editor is committed with
		// no change.
		editor.commit();
	}
}
