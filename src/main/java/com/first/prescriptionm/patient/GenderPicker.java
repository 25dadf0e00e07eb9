/*
 * Shows a list dialog with the two gender strings and reports the tapped one to the listener given
 * at construction; closing the dialog without a choice calls nothing.
 */
package com.first.prescriptionm.patient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.first.prescriptionm.R;

/**
 * Lets the user choose male or female and hands the chosen text (gender_male or gender_female) to
 * the listener.
 */
public class GenderPicker {
    private final GenderSelectListener listener;

    public GenderPicker(GenderSelectListener listener) {
        this.listener = listener;
    }

    public void showPicker(Context context) {
        // The array is final so the click handler can index it; which is the tapped position, 0
        // for male and 1 for female.
        final String[] genders = {context.getString(R.string.gender_male), context.getString(R.string.gender_female)};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(genders, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onGenderSelected(genders[which]);
            }
        });
        builder.show();
    }

    public interface GenderSelectListener {
        void onGenderSelected(String gender);
    }
}
