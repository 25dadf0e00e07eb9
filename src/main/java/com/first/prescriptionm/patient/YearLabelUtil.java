package com.first.prescriptionm.patient;

public class YearLabelUtil {


    /**
     * Returns January 1 of the year currentYear - age as date text. For example,
     * formatBirthDate(30, 2020) returns "1990年01月01日".
     */
    public static String formatBirthDate(int age,int currentYear) {
        int birthYear = currentYear-age;
        return birthYear + "年01月01日";

    }
}
