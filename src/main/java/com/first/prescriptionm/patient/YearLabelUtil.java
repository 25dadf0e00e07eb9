package com.first.prescriptionm.patient;

public class YearLabelUtil {


    /**
     * Returns the difference years2 - years followed by a fixed suffix. For example,
     * formatYears(1990, 2020) returns "30年01月01日".
     */
    public static String formatYears(int years,int years2) {
        int r = years2-years;
        return r + "年01月01日";

    }
}
