/*
 * Holds one patient's name, birthday, gender code and phone as public fields, all set by the
 * constructor.
 */
package com.first.prescriptionm.patient;

public class PatientRow {
    public String name;
    public Long birthday;
    public int gender;

    public String phone;

    public PatientRow(String name, Long birthday, int gender,String phone) {
        this.name = name;
        this.birthday = birthday;
        this.gender = gender;
        this.phone = phone;
    }
}
