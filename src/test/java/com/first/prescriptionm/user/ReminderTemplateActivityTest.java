/*
 * Checks that the reminder template screen starts from the default template string. It also checks
 * that saving an edited template finishes the screen and writes the text under key REMINDER in the
 * prescriptionm_preferences file.
 */
package com.first.prescriptionm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.first.prescriptionm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReminderTemplateActivityTest {

    @Test
    public void storesTheTemplateWhereShareUtilsReadsIt() {
        ReminderTemplateActivity activity = Robolectric.buildActivity(ReminderTemplateActivity.class).setup().get();
        EditText template = activity.findViewById(R.id.id_et_reminder_template);
        assertEquals(activity.getString(R.string.reminder_content_template), template.getText().toString());
        template.setText("请于----年--月--日来复诊");
        // onSave is called directly with a null view rather than through a click, so the test
        // depends on it not using that argument.
        activity.onSave(null);

        assertTrue(activity.isFinishing());
        assertEquals("请于----年--月--日来复诊", activity.getSharedPreferences("prescriptionm_preferences",
                Context.MODE_PRIVATE).getString("REMINDER", null));
    }
}
