/*
 * Same drop-down as DiseaseCursorAdapter but reading the patient name from each row; since
 * bindView calls convertToString, overriding it alone changes both the shown and the chosen text.
 */
package com.first.prescriptionm;

import android.content.Context;
import android.database.Cursor;

import com.first.prescriptiondb.PrescriptionRepository;

/**
 * Suggestions of the search screen: one text row per stored patient names that match the typed
 * text, shown as the diagnoses are.
 */
public class PatientNameCursorAdapter extends DiseaseCursorAdapter {

    public PatientNameCursorAdapter(Context context) {
        super(context);
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return PrescriptionRepository.getNameFromCursor(cursor);
    }
}
