/*
 * Resolves the SDK's server address from the "_pay.preferences" file, falls back to the built-in
 * default, and derives endpoint urls from it. An instance holds only the application context and
 * reads the setting on every call, so a fresh instance from getInstance sees a url stored through
 * any other instance.
 */
package com.pay.base.core;

import android.content.Context;

import pay.util.PrefsUtil;

/**
 * Where the SDK finds its server: the base url is a setting kept in the SDK's preferences
 * (setBaseUrl), so a host or a test points the SDK at its own server.
 */
public class WalletContext {

    private static final String PREFS = "_pay.preferences";
    private static final String KEY_BASE_URL = "base_url";
    private static final String DEFAULT_BASE_URL = "https://www.wallet.example";

    private final Context context;

    private WalletContext(Context context) {
        // The application context is kept, so a stored instance never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public static WalletContext getInstance(Context context) {
        return new WalletContext(context);
    }

    public String getBaseUrl() {
        return (String) PrefsUtil.getPref(context, PREFS, KEY_BASE_URL, DEFAULT_BASE_URL);
    }

    public void setBaseUrl(String baseUrl) {
        PrefsUtil.putPref(context, PREFS, KEY_BASE_URL, baseUrl);
    }

    public String getPluginConfigUrl() {
        // Built from a fresh read, so a setBaseUrl takes effect on the next url.
        return getBaseUrl() + "/plugin/config";
    }
}
