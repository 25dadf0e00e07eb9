/*
 * Records statistics by writing each event, timed event or page as one LogUtil info line under the
 * StatisticsHelper tag. The overloads without a label pass an empty one, so every line has the
 * same shape. Timed lines carry the current time, so a start and an end with the same id and label
 * can be paired in the log to get a duration.
 */
package com.wallet.pay.common.stat;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import pay.util.LogUtil;

/**
 * The SDK's usage statistics: events with a label, timed events and pages, handed to the log.
 */
public final class StatisticsHelper {

    private static final String TAG = "StatisticsHelper";

    public static void onEvent(Context context, String id) {
        onEvent(context, id, "");
    }

    public static void onEvent(Context context, String id, String label) {
        LogUtil.logInfo(TAG, "event " + id + " " + label);
    }

    public static void onEventStart(Context context, String id) {
        onEventStart(context, id, "");
    }

    public static void onEventStart(Context context, String id, String label) {
        // The time is System.currentTimeMillis, in epoch milliseconds, the same clock onEventEnd
        // uses.
        LogUtil.logInfo(TAG, "start " + id + " " + label + " at " + System.currentTimeMillis());
    }

    public static void onEventEnd(Context context, String id) {
        onEventEnd(context, id, "");
    }

    public static void onEventEnd(Context context, String id, String label) {
        LogUtil.logInfo(TAG, "end " + id + " " + label + " at " + System.currentTimeMillis());
    }

    public static void onPageStart(Context context, String page) {
        LogUtil.logInfo(TAG, "page start " + page);
    }

    public static void onPageEnd(Context context, String page) {
        LogUtil.logInfo(TAG, "page end " + page);
    }

    /** The device and package that an event comes from. */
    public static String getEnvInfo(Context context) {
        // Joins the device model, the API level and the package name into one string.
        return joinValues(Build.MODEL, String.valueOf(Build.VERSION.SDK_INT), context.getPackageName());
    }

    public static String joinValues(String... values) {
        // Puts "|" between values with none at the ends: joinValues("a", "b", "c") gives "a|b|c".
        return TextUtils.join("|", values);
    }
}
