/*
 * Drop-down adapter of single-line rows, each showing the disease text that PrescriptionRepository
 * reads from the current cursor row. It starts with no cursor, so nothing shows until the caller
 * hands it one.
 */
package com.first.prescriptionm;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.first.prescriptiondb.PrescriptionRepository;

/**
 * Suggestions of the search screen: one text row per stored diagnoses that match the typed text.
 */
public class DiseaseCursorAdapter extends CursorAdapter {

    public DiseaseCursorAdapter(Context context) {
        super(context, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The cast in bindView relies on this layout's root view being a TextView.
        return LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(convertToString(cursor));
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        // Also the text CursorAdapter places in the search field when a suggestion is picked, and
        // the hook subclasses override so bindView shows their own column.
        return PrescriptionRepository.getDiseaseFromCursor(cursor);
    }
}
