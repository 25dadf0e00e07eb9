/*
 * Exercises MeFragment inside a bare AppCompatActivity. It covers sign-in from the profile header,
 * the profile rows, the avatar, logout, and the valid-period row that branches between renewal and
 * a new payment. It also covers the settings dialog entries. The helpers host the fragment and
 * read or tap rows by adapter position. Those positions are a shared assumption: 2 is the
 * location, 3 the phone, and 4 the valid period.
 */
package com.first.prescriptionm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UploadFileListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.first.prescriptionm.R;
import com.first.prescriptionm.payment.PaymentActivity;
import com.first.prescriptionm.settings.HandBookActivity;
import com.first.prescriptionm.user.LoginActivity;
import com.first.prescriptionm.user.LoginActivityTest;
import com.first.prescriptionm.user.User;
import com.first.prescriptionm.user.UserUtilTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    private static AppCompatActivity showMeTab() {
        // A plain host activity keeps the fragment isolated from MainActivity's tabs. commitNow
        // attaches it synchronously, and the idle then runs anything it posted.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MeFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static String rowValue(AppCompatActivity host, int position) {
        RecyclerView rows = host.findViewById(R.id.recyclerview);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so a
        // position beyond what fits on screen ends in a NullPointerException here.
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.item_value)).getText().toString();
    }

    private static void clickRow(AppCompatActivity host, int position) {
        RecyclerView rows = host.findViewById(R.id.recyclerview);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idles after the click so dialogs or activity starts triggered by the row are in place
        // before the caller inspects them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signsInFromTheMeTabAndShowsTheUser() {
        AppCompatActivity host = showMeTab();
        TextView title = host.findViewById(R.id.profile_title);
        // With nobody signed in, the header shows the sign-in prompt and the settings button is
        // hidden.
        assertEquals("点击登录", title.getText().toString());
        assertEquals(View.GONE, host.findViewById(R.id.setting_btn).getVisibility());

        host.findViewById(R.id.profile).performClick();
        // The profile header starts LoginActivity for a result. Robolectric only records that
        // start, so the test builds the login activity itself from the same intent.
        Intent loginIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // Switches the login screen to SMS-code mode before entering the phone and the code sent
        // for it.
        login.findViewById(R.id.tv_switch_mode).performClick();
        ((EditText) login.findViewById(R.id.id_et_phone_number)).setText("13800138000");
        login.findViewById(R.id.tv_send_sms_code).performClick();
        ((EditText) login.findViewById(R.id.id_et_auth_code)).setText(LoginActivityTest.lastSmsCode());
        login.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric does not route results between activities, so the login's result code and
        // intent are handed back to the host by hand.
        shadowOf(host).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, host.findViewById(R.id.setting_btn).getVisibility());
        assertEquals("13800138000", rowValue(host, 3));
        // A user with no period yet gets the no_valid_use_date text in the period row.
        assertEquals(host.getString(R.string.no_valid_use_date), rowValue(host, 4));
    }

    @Test
    public void showsNicknameLocationAndAvatarUrlThenLogsOut() throws IOException {
        User user = LoginActivityTest.signIn("13800138000");
        // Writes a 3-byte file as the avatar and uploads it, so the BmobFile has a URL that the
        // header image can be checked against. The upload listener ignores the outcome.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        final BmobFile avatar = new BmobFile(picture);
        avatar.uploadblock(new UploadFileListener() {
            @Override
            public void done(BmobException e) {
            }
        });
        user.setAvatar(avatar);
        user.setNickname("王医生");
        user.setProvince("广东省");
        user.setCity("广州市");
        user.setArea("天河区");
        UserUtilTest.setPeriod(user, "2026/01/01-2026/12/31");

        AppCompatActivity host = showMeTab();
        assertEquals("王医生", ((TextView) host.findViewById(R.id.profile_title)).getText().toString());
        assertEquals("广东省 广州市 天河区", rowValue(host, 2));
        String shown = ((SimpleDraweeView) host.findViewById(R.id.profile_image)).getController().toString();
        // The drawee controller's string form includes the image URI, so containing the file URL
        // shows the avatar was loaded from it.
        assertTrue(shown, shown.contains(avatar.getFileUrl()));

        host.findViewById(R.id.setting_btn).performClick();
        // Settings entry 1 is logout, and it asks for confirmation before signing out and
        // resetting the header.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BmobUser.isLogin());
        assertEquals("点击登录", ((TextView) host.findViewById(R.id.profile_title)).getText().toString());
    }

    @Test
    public void renewsAValidPeriodAndPaysAnewForAnEndedOne() {
        User user = LoginActivityTest.signIn("13800138000");
        // A period from 30 days ago to 30 days ahead is still running. Tapping row 4 then asks
        // whether to renew, and confirming opens PaymentActivity with the delay-date payment type.
        UserUtilTest.setPeriod(user, UserUtilTest.day(-30) + "-" + UserUtilTest.day(30));
        AppCompatActivity host = showMeTab();
        clickRow(host, 4);
        AlertDialog renewal = ShadowAlertDialog.getLatestAlertDialog();
        renewal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent payment = shadowOf(host).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("payment_for_delay_date", payment.getStringExtra("intent_payment_type"));

        // A period that ended 135 days ago is over, so the row goes straight to PaymentActivity
        // with no dialog and no payment type, which means a new purchase.
        UserUtilTest.setPeriod(user, UserUtilTest.day(-500) + "-" + UserUtilTest.day(-135));
        AppCompatActivity expiredHost = showMeTab();
        // Clears the renewal dialog left from the first half, so the null check sees only dialogs
        // the expired case would open.
        ShadowAlertDialog.reset();
        clickRow(expiredHost, 4);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        payment = shadowOf(expiredHost).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertNull(payment.getStringExtra("intent_payment_type"));
    }

    @Test
    public void theSettingsListOpensFontSizeHandbookAndBackup() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginActivityTest.signIn("13800138000");
        AppCompatActivity host = showMeTab();
        host.findViewById(R.id.setting_btn).performClick();
        // Settings entry 2 opens the font-size dialog, identified by its seek bar. Entry 3 starts
        // HandBookActivity, and entry 4 backs up the preferences to external storage and toasts
        // the target folder.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seek_bar));

        host.findViewById(R.id.setting_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(HandBookActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        host.findViewById(R.id.setting_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals("备份配置文件成功:" + Environment.getExternalStorageDirectory() + "/prescriptionm/backup/shared_prefs",
                ShadowToast.getTextOfLatestToast());
    }
}
