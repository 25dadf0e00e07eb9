/*
 * Prescription entity with plain get and set properties, linked to a patient by patientId, that
 * can be flattened into an Android Parcel. The Parcel constructor reads values back in the same
 * order writeToParcel writes them: id, name, disease, date, nextDate, instructions, medicines,
 * note, patientId.
 */
package com.first.prescriptiondb;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Prescription implements Parcelable {
    private Long id;
    private String name;
    private String disease;
    private Long date;
    private Long nextDate;
    private String instructions;
    /**
     * List of medicine names; setMedicines and the full constructor store the caller's list
     * itself, so later changes by the caller show through.
     */
    private List<String> medicines;
    private String note;
    private Long patientId;

    /**
     * Arguments follow the field order.
     */
    public Prescription(Long id, String name, String disease, Long date, Long nextDate, String instructions, List<String> medicines, String note, Long patientId) {
        this.id = id;
        this.name = name;
        this.disease = disease;
        this.date = date;
        this.nextDate = nextDate;
        this.instructions = instructions;
        this.medicines = medicines;
        this.note = note;
        this.patientId = patientId;
    }

    /**
     * The no-argument constructor leaves every field null.
     */
    public Prescription(){

    }

    public String getNote() {
        return note;
    }

    public Long getDate() {
        return date;
    }

    public String getInstructions() {
        return instructions;
    }

    public Long getId() {
        return id;
    }

    public List<String> getMedicines() {
        return medicines;
    }

    public String getDisease() {
        return disease;
    }

    public Long getNextDate() {
        return nextDate;
    }

    public String getName() {
        return name;
    }

    public Long getPatientId() {
        return patientId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMedicines(List<String> medicines) {
        this.medicines = medicines;
    }

    public void setDisease(String disease) {
        this.disease = disease;
    }

    public void setNextDate(Long nextDate) {
        this.nextDate = nextDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPatientId(Long patientId) {
        this.patientId = patientId;
    }

    /**
     * Any change to field order here must be mirrored in writeToParcel, since Parcel values carry
     * no names and are read back by position.
     */
    public Prescription(Parcel in) {
        id = in.readLong();
        name = in.readString();
        disease = in.readString();
        // Written with writeValue, so a null date or nextDate comes back as null.
        date = (Long) in.readValue(Long.class.getClassLoader());
        nextDate = (Long) in.readValue(Long.class.getClassLoader());
        instructions = in.readString();
        // readStringList fills the list it is given, so a fresh ArrayList is created first; the
        // restored medicines are a new list not shared with the sender.
        medicines = new ArrayList<>();
        in.readStringList(medicines);
        note = in.readString();
        patientId = in.readLong();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild Prescription objects, for example
     * when Patient reads its typed list of prescriptions.
     */
    public static final Creator<Prescription> CREATOR = new Creator<Prescription>() {
        @Override
        public Prescription createFromParcel(Parcel in) {
            return new Prescription(in);
        }

        @Override
        public Prescription[] newArray(int size) {
            return new Prescription[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id and patientId are written as raw longs, so the reader takes them back with readLong
        // in the matching positions.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(disease);
        // writeValue marks a null date, so the reader gets null back rather than a number.
        dest.writeValue(date);
        dest.writeValue(nextDate);
        dest.writeString(instructions);
        dest.writeStringList(medicines);
        dest.writeString(note);
        dest.writeLong(patientId);
    }
}
