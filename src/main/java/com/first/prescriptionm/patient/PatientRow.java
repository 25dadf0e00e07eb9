package com.first.prescriptionm.patient;

/**
 * Plain row holder with public mutable fields; the constructor stores all four arguments as given.
 */
public class PatientRow {
    public String label;
    public Long id;
    public int count;

    public String detail;

    public PatientRow(String label, Long id, int count,String detail) {
        this.label = label;
        this.id = id;
        this.count = count;
        this.detail = detail;
    }
}
