/*
 * Tests the SMS-code login screen in both its sign-in and register modes against the Bmob SDK, and
 * exports two helpers that other tests use to get a signed-in user. Every code is read back from
 * the newest log line under tag BmobSMS, so a code must be requested before one is read.
 * requestCode builds a fresh activity, optionally switches it to register mode, enters the phone
 * and taps send. login then types a code and taps the login button. Both drain the main looper so
 * queued callbacks have run before anything is asserted.
 */
package com.first.prescriptionm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.QueryListener;

import com.first.prescriptionm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** The last code the Bmob stand-in sent, read from its log as the SMS. */
    public static String lastSmsCode() {
        // Returns null when nothing has been logged under the tag, which the refusal test uses to
        // show that no code was sent. Otherwise the code is everything after "code: " in the
        // newest message; for a message ending "code: 123456" that is 123456.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BmobSMS");
        if (logs.isEmpty()) {
            return null;
        }
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.indexOf("code: ") + 6);
    }

    /** Signs up (or in) the phone's user through the stand-in, as LoginActivity does. */
    public static User signIn(String phone) {
        // The listeners are empty. The result is taken from getCurrentUser right after both calls,
        // so it is the user only if the calls have finished by then.
        BmobSMS.requestSMSCode(phone, "RPSMS", new QueryListener<Integer>() {
            @Override
            public void done(Integer smsId, BmobException e) {
            }
        });
        // Uses the code the request above just logged. signOrLoginByMobilePhone creates the user
        // for a new phone or signs in an existing one.
        BmobUser.signOrLoginByMobilePhone(phone, lastSmsCode(), new LogInListener<User>() {
            @Override
            public void done(User user, BmobException e) {
            }
        });
        return BmobUser.getCurrentUser(User.class);
    }

    private static LoginActivity requestCode(boolean register, String phone) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (register) {
            // Tapping the switch label puts the screen in register mode; leaving it untapped keeps
            // the starting sign-in mode.
            activity.findViewById(R.id.tv_switch_mode).performClick();
        }
        ((EditText) activity.findViewById(R.id.id_et_phone_number)).setText(phone);
        activity.findViewById(R.id.tv_send_sms_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void login(LoginActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.id_et_auth_code)).setText(code);
        activity.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registersThenSignsInWithTheIssuedCode() {
        LoginActivity register = requestCode(true, "13800138000");
        // Expects the send button to be disabled once a code has gone out.
        assertFalse(register.findViewById(R.id.tv_send_sms_code).isEnabled());
        login(register, lastSmsCode());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(register.isFinishing());
        // A new registration is expected to open UserInfoActivity with complete_user_info set,
        // while the plain sign-in further down starts nothing.
        Intent completeInfo = shadowOf(register).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), completeInfo.getComponent().getClassName());
        assertTrue(completeInfo.getBooleanExtra("complete_user_info", false));
        User registered = BmobUser.getCurrentUser(User.class);
        assertEquals("13800138000", registered.getMobilePhoneNumber());

        // Signing out lets the same phone go through sign-in mode, which must find the user
        // registered above and keep its objectId.
        BmobUser.logOut();
        assertFalse(BmobUser.isLogin());
        LoginActivity login = requestCode(false, "13800138000");
        login(login, lastSmsCode());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(registered.getObjectId(), BmobUser.getCurrentUser(User.class).getObjectId());
    }

    @Test
    public void refusesWrongCodeEmptyPhoneAndUnknownUser() {
        // A blank phone is refused with a toast before any code is requested, so nothing is logged
        // under BmobSMS.
        LoginActivity empty = requestCode(false, " ");
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(lastSmsCode());

        // In sign-in mode a phone with no account is refused, again without a code being sent.
        LoginActivity unknown = requestCode(false, "13900139000");
        assertEquals("该用户不存在，请先注册", ShadowToast.getTextOfLatestToast());
        assertNull(lastSmsCode());

        LoginActivity register = requestCode(true, "13900139000");
        String code = lastSmsCode();
        assertNotNull(code);
        // Picks a code that always differs from the issued one: 111111 if the issued code is
        // 000000, otherwise 000000. The login must then fail and leave no one signed in.
        login(register, code.equals("000000") ? "111111" : "000000");
        assertFalse(register.isFinishing());
        assertFalse(BmobUser.isLogin());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败"));

        // signIn first creates an account for a third phone. Register mode then refuses that phone
        // and, unlike after a successful send, leaves the send button enabled.
        LoginActivity exists = requestCode(true, signIn("13700137000").getMobilePhoneNumber());
        assertEquals("该用户已存在", ShadowToast.getTextOfLatestToast());
        assertTrue(exists.findViewById(R.id.tv_send_sms_code).isEnabled());
    }
}
