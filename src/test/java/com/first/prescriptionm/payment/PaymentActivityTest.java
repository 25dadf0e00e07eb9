/*
 * Drives PaymentActivity through the pay helper, which selects a payment channel and presses pay.
 * The BCPay test answer decides the outcome. Without an answer the payment fails, leaving the
 * user's period untouched. With SUCCESS a first payment writes a one-year period and sends the
 * user to MainActivity. A renewal extends an existing period by a year.
 */
package com.first.prescriptionm.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.beecloud.BCPay;
import cn.bmob.v3.BmobUser;

import com.first.prescriptionm.MainActivity;
import com.first.prescriptionm.R;
import com.first.prescriptionm.user.LoginActivityTest;
import com.first.prescriptionm.user.User;
import com.first.prescriptionm.user.UserUtilTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    private static PaymentActivity pay(Intent intent, int paymentType) {
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        // Clicks the payment list at a position equal to the PaymentTypes constant, so those
        // constants have to match the list order.
        shadowOf((android.widget.ListView) activity.findViewById(R.id.payment_list)).performItemClick(paymentType);
        // onPay is called directly with null in place of the pay button view.
        activity.onPay(null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void anUnpaidPaymentLeavesThePeriodUnchanged() {
        LoginActivityTest.signIn("13800138000");
        // No answer is set for BCPay in this test, so the payment fails. The failure toast
        // appears, the screen stays open and the period stays null.
        PaymentActivity activity = pay(new Intent(), PaymentTypes.wechatType);
        assertEquals("年费：360.00元", ((TextView) activity.findViewById(R.id.annual_cost)).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("支付失败"));
        assertFalse(activity.isFinishing());
        assertEquals(null, BmobUser.getCurrentUser(User.class).getPeriod());
    }

    @Test
    public void aPaidPaymentWritesTheNewOrRenewedPeriod() {
        User user = LoginActivityTest.signIn("13800138000");
        // Makes the next payment report SUCCESS.
        BCPay.answerForTest("SUCCESS");
        PaymentActivity activity = pay(new Intent(), PaymentTypes.defaultType);
        // A new period runs from today to 364 days later, 365 days counting both ends. The screen
        // shows it with spaces around the dash.
        String period = UserUtilTest.day(0) + "-" + UserUtilTest.day(364);
        assertEquals(period.replace("-", " - "), ((TextView) activity.findViewById(R.id.valid_period)).getText().toString());
        assertEquals(period, BmobUser.getCurrentUser(User.class).getPeriod());
        assertTrue(activity.isFinishing());
        Intent me = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), me.getComponent().getClassName());
        // After paying, MainActivity is started with start_login_page set.
        assertTrue(me.getBooleanExtra("start_login_page", false));

        UserUtilTest.setPeriod(user, "2026/01/01-2026/12/31");
        Intent renewal = new Intent().putExtra("intent_payment_type", "payment_for_delay_date");
        PaymentActivity renewed = pay(renewal, PaymentTypes.wechatType);
        assertEquals("2026/01/01 - 2026/12/31", ((TextView) renewed.findViewById(R.id.old_valid_period)).getText().toString());
        // The renewal keeps the old start and moves the end one year later. The previous period is
        // shown in old_valid_period.
        assertEquals("2026/01/01-2027/12/31", BmobUser.getCurrentUser(User.class).getPeriod());
    }
}
