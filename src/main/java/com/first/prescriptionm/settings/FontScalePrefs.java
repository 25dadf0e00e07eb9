/*
 * Keeps the user's text scale factor in default shared preferences under "fontscale", defaulting
 * to 1.0, through one shared instance.
 */
package com.first.prescriptionm.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class FontScalePrefs {
    private static FontScalePrefs instance=null;
    private SharedPreferences preferences;
    private FontScalePrefs(Context context) {
        this.preferences= PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static FontScalePrefs getInstance(Context context) {
        // The first caller's context is the one kept; later contexts are ignored.
        if(instance==null)
            instance = new FontScalePrefs(context);
        return instance;
    }

    public float getFontScale() {
        float fontScale=1.0f;
        if(preferences!=null)
            fontScale=preferences.getFloat("fontscale",1.0f);
        return fontScale;
    }

    public void setFontScale(float fontScale) {
        // apply writes to disk in the background, while getFontScale sees the new value at once.
        preferences.edit().putFloat("fontscale",fontScale).apply();
    }
}
