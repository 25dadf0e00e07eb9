/*
 * Holds a period string for display and splits a "start-end" period into two buffers supplied by
 * the caller.
 */
package com.first.prescriptionm.user;

import android.util.Log;

public class Period {

    String value;

    public Period(String value) {
        this.value = value;
    }

    /**
     * Needs exactly one hyphen. Any other count logs an error and leaves both buffers as they
     * were.
     */
    public static void splitPeriod(String source, StringBuffer start, StringBuffer end){
        String[] periodData = source.split("-");
        if(periodData != null && periodData.length == 2){
            start.append(periodData[0]);
            end.append(periodData[1]);
        } else {
            Log.e("Period", "data error");
            return;
        }
    }

    @Override
    public String toString() {
        return value;
    }
}
