/*
 * Shows the saved reminder template in an editable field and, when the save button's handler runs,
 * writes the edited text back under the same key and closes the screen. Leaving any other way
 * saves nothing.
 */
package com.first.prescriptionm.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.first.prescriptionm.R;

/**
 * Edits the visit reminder text that ShareUtils sends, kept as "REMINDER" in the preferences
 * "prescriptionm_preferences". Its "----年--月--日" is replaced by the visit date.
 */
public class ReminderTemplateActivity extends AppCompatActivity {
    private EditText templateView;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_template);
        templateView = findViewById(R.id.id_et_reminder_template);
        preferences = getSharedPreferences("prescriptionm_preferences", Context.MODE_PRIVATE);
        // With nothing saved yet, the field starts from the reminder_content_template string
        // resource, so the first save stores that default or the user's edit of it.
        templateView.setText(preferences.getString("REMINDER", getString(R.string.reminder_content_template)));
    }

    public void onSave(View view) {
        // apply writes to disk in the background, but a getString on these preferences already
        // returns the new text once this call returns.
        preferences.edit().putString("REMINDER", templateView.getText().toString()).apply();
        finish();
    }
}
