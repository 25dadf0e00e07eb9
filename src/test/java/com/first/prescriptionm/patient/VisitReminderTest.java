/*
 * Saves an SMS reminder template, then shows one prescription through PrescriptionAdapter on a
 * bare host. It picks the SMS entry from the row's reminder popup and checks the SENDTO intent,
 * which must carry the patient's phone and the template with the next-visit date put in place of
 * the dash placeholder.
 */
package com.first.prescriptionm.patient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.first.prescriptiondb.Patient;
import com.first.prescriptiondb.Prescription;
import com.first.prescriptiondb.PrescriptionRepository;
import com.first.prescriptionm.DateUtils;
import com.first.prescriptionm.R;
import com.first.prescriptionm.user.ReminderTemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VisitReminderTest {

    @Test
    public void smsReminderCarriesThePhoneAndTheDateInTheTemplate() {
        ReminderTemplateActivity template = Robolectric.buildActivity(ReminderTemplateActivity.class).setup().get();
        ((EditText) template.findViewById(R.id.id_et_reminder_template)).setText("请于----年--月--日来复诊");
        template.onSave(null);

        Patient patient = new Patient(null, "张三", 0L, 1, "13800000000");
        PrescriptionRepository.insertPatient(patient);
        // 7 * 24 * 3600 * 1000L is 604,800,000 ms, one week ahead of now.
        long nextDate = System.currentTimeMillis() + 7 * 24 * 3600 * 1000L;
        Prescription prescription = new Prescription(null, "20260101090000", "张三", System.currentTimeMillis(),
                nextDate, "感冒", null, null, patient.getId());
        PrescriptionRepository.insertPrescription(prescription);

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The adapter is shown on its own in a plain RecyclerView, so the reminder row can be
        // tapped without any list screen.
        RecyclerView rows = new RecyclerView(host);
        rows.setLayoutManager(new LinearLayoutManager(host));
        rows.setAdapter(new PrescriptionAdapter(host, Collections.singletonList(prescription), null,
                PrescriptionAdapter.MODE_DEFAULT));
        host.setContentView(rows);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_tx_send_reminder).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Menu item id 1 is the SMS choice in the reminder popup, and performing it starts the
        // SENDTO activity.
        menu.getMenu().performIdentifierAction(1, 0);

        Intent sms = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000000", sms.getDataString());
        assertEquals("请于" + DateUtils.formatDate(nextDate) + "来复诊", sms.getStringExtra("sms_body"));
    }
}
