/*
 * Tests the pay-password flows that PayManager starts directly: setting, checking, changing,
 * locking after wrong tries, and setting again after the password is forgotten. Each test starts
 * its own local pay server and points WalletContext at it, then follows the screens the flow
 * starts, taking each from the started-activity queue with PayOrderTest.next. A Result records
 * what the flow's callback got, and most tests finish by checking the new password against the
 * same server through the check screen.
 */
package app.payment.ui;

import static app.payment.ui.PayOrderTest.waitFor;
import static app.payment.ui.PayOrderTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pay.base.core.WalletContext;
import com.wallet.base.framework.beans.PayContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.pay.model.BindCardRequest;
import pay.flow.PayManager;
import payserver.WalletPayServer;

@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private WalletPayServer server;

    /** What a flow's callback got: "ok <result>" or "failed <code>". */
    private static class Result implements PayManager.PayCallback {
        /**
         * Stays null until a callback arrives, which the tests use both to wait for the answer and
         * to show no answer came.
         */
        String value;

        @Override
        public void onSuccess(String result) {
            value = "ok " + result;
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
            // Keeps only the code, so tests compare against strings such as "failed " followed by
            // a number.
            value = "failed " + errorCode;
        }
    }

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so a password set in one test never reaches another.
        server = WalletPayServer.start();
        WalletContext.getInstance(app).setBaseUrl(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <V extends View> V view(View parent, String id) {
        // Resolves the id by name in the parent's own tree, so a field can be found inside one of
        // several password boxes that all use the same inner id.
        return parent.findViewById(parent.getResources().getIdentifier(id, "id", parent.getContext().getPackageName()));
    }

    private static <V extends View> V view(Activity activity, String id) {
        // Searches from the decor view so views anywhere in the window are found.
        return view(activity.getWindow().getDecorView(), id);
    }

    /** Types the digits into the password box with that id. */
    private static void type(Activity activity, String box, String digits) {
        ((TextView) view(view(activity, box), "pwd_input")).setText(digits);
    }

    /** The set screen's two panels, then its done button. */
    private static void setAndConfirm(PwdSetAndConfirmActivity screen, String pwd) {
        // Both panels get the same digits, so the two entries always match and the done button can
        // be pressed.
        type(screen, "pwd_input_box_set", pwd);
        type(screen, "pwd_input_box_confirm", pwd);
        view(screen, "pwd_done_confirm").performClick();
    }

    /** startPay: the check screen takes the password; what comes back. */
    private Result check(String pwd) throws InterruptedException {
        Result result = new Result();
        // The check screen is the first screen startPay starts.
        PayManager.getInstance().startPay(app, result);
        PwdCheckActivity screen = next(PwdCheckActivity.class);
        // No button is pressed: typing a full password is what sends it to be checked.
        type(screen, "pwd_input_box", pwd);
        waitFor(() -> result.value != null);
        return result;
    }

    @Test
    public void setPasswordIsConfirmedThenAcceptedByTheCheck() throws Exception {
        BindCardRequest forgotten = new BindCardRequest();
        // The request is put into PayContext under its own request key before the set flow starts,
        // with bindType 3.
        forgotten.bindType = 3;
        PayContext.getInstance().put(forgotten.getRequestKey(), forgotten);
        Result set = new Result();
        PayManager.getInstance().startSetPwd(app, false, set);
        PwdSetAndConfirmActivity screen = next(PwdSetAndConfirmActivity.class);

        type(screen, "pwd_input_box_set", "135790");
        // The confirm panel appears once the first panel holds a full password.
        assertEquals(View.VISIBLE, view(screen, "layout_confirm").getVisibility());
        type(screen, "pwd_input_box_confirm", "135791");
        assertEquals("The two passwords differ.", ((TextView) view(screen, "error_tip_confirm")).getText().toString());
        // While the two entries differ, the done button stays disabled.
        assertFalse(view(screen, "pwd_done_confirm").isEnabled());
        type(screen, "pwd_input_box_confirm", "135790");
        view(screen, "pwd_done_confirm").performClick();
        waitFor(() -> set.value != null);
        // The set flow answers with the new password as its result.
        assertEquals("ok 135790", set.value);

        // The server now holds the new password, so the check screen accepts it.
        assertEquals("ok 135790", check("135790").value);
    }

    @Test
    public void wrongPasswordsAreRefusedThenTheLockOffersTheHelpNumber() throws Exception {
        server.setPassword("123456");
        Result result = new Result();
        PayManager.getInstance().startPay(app, result);
        PwdCheckActivity screen = next(PwdCheckActivity.class);
        TextView tip = view(screen, "error_tip");
        TextView input = view(view(screen, "pwd_input_box"), "pwd_input");
        type(screen, "pwd_input_box", "111111");
        // The check goes through the server, so the error tip shows only after its answer has been
        // posted back.
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals("The pay password is wrong.", tip.getText().toString());
        assertEquals("", input.getText().toString());
        type(screen, "pwd_input_box", "222222");
        // A cleared box is the only sign the second wrong try was answered.
        waitFor(() -> input.length() == 0);
        type(screen, "pwd_input_box", "333333");
        // The third wrong try locks the password and changes the tip to the lock message.
        waitFor(() -> tip.getText().toString().startsWith("Too many wrong tries"));

        Dialog locked = ShadowDialog.getLatestDialog();
        assertTrue(locked.isShowing());
        assertEquals("Too many wrong tries: the pay password is locked.",
                ((TextView) view(locked.getWindow().getDecorView(), "dialog_msg")).getText().toString());
        view(locked.getWindow().getDecorView(), "positive_btn").performClick();
        // Pressing the dialog's positive button starts a dial intent with the help number.
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // Locked: the right password is refused too, and the payer has no answer yet.
        type(screen, "pwd_input_box", "123456");
        // Even the right password is answered with a cleared box once locked, and result stays
        // null, so the callback was never called.
        waitFor(() -> input.length() == 0);
        assertEquals(null, result.value);
    }

    @Test
    public void changeChecksTheCurrentPasswordThenSetsTheNewOne() throws Exception {
        server.setPassword("123456");
        Result changed = new Result();
        PayManager.getInstance().startModifyPwd(app, changed);
        PwdCheckActivity checkScreen = next(PwdCheckActivity.class);
        type(checkScreen, "pwd_input_box", "123456");
        // Only after the current password passes the check does the flow move on to the set
        // screen.
        PwdSetAndConfirmActivity setScreen = next(PwdSetAndConfirmActivity.class);
        setAndConfirm(setScreen, "246810");
        waitFor(() -> changed.value != null);
        assertEquals("ok 246810", changed.value);
        // The set screen closes itself once the change is done.
        assertTrue(setScreen.isFinishing());

        assertEquals("ok 246810", check("246810").value);
    }

    @Test
    public void setWithTheCurrentPasswordRetypesAWrongOneThenChanges() throws Exception {
        server.setPassword("123456");
        BindCardRequest bind = new BindCardRequest();
        // bindType 1 here makes SetPasswordActivity ask for the current password before the new
        // one.
        bind.bindType = 1;
        PayContext.getInstance().put(bind.getRequestKey(), bind);
        SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        TextView current = view(screen, "set_pwd_input");

        current.setText("654321");
        // A wrong current password still moves on to the set screen; it is refused only after the
        // new one is confirmed.
        view(screen, "set_pwd_next").performClick();
        setAndConfirm(next(PwdSetAndConfirmActivity.class), "246810");
        // The refusal clears the current-password box on the first screen, so the payer can type
        // it again.
        waitFor(() -> current.length() == 0);

        current.setText("123456");
        view(screen, "set_pwd_next").performClick();
        setAndConfirm(next(PwdSetAndConfirmActivity.class), "246810");
        waitFor(screen::isFinishing);
        // The screen reports success to its caller through RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("ok 246810", check("246810").value);
    }

    @Test
    public void forgottenPasswordIsSetAgainThroughTheBindCardScreens() throws Exception {
        server.setPassword("123456");
        // The bank is registered by card-number prefix, so the card typed below, which begins with
        // 622202, is recognised.
        server.bindCards.addBank("622202", "Harbour Bank", false);
        Result result = new Result();
        PayManager.getInstance().startPay(app, result);
        PwdCheckActivity checkScreen = next(PwdCheckActivity.class);
        // Forget password leads straight into the bind-card screens when the server has no card on
        // file.
        view(checkScreen, "forget_pwd").performClick();

        BindCardActivity bind = next(BindCardActivity.class);
        ((TextView) view(bind, "ebpay_card_no_input")).setText("6222020512345678");
        view(bind, "ebpay_next_btn").performClick();
        BindCardInfoActivity info = next(BindCardInfoActivity.class);
        ((TextView) view(info, "ebpay_holder_name_input")).setText("Li Lei");
        ((TextView) view(info, "ebpay_id_no_input")).setText("11010519491231002X");
        ((TextView) view(info, "ebpay_phone_input")).setText("138 1234 5678");
        view(info, "ebpay_next_btn").performClick();
        BindSmsActivity sms = next(BindSmsActivity.class);
        // The SMS code is requested in the background, so the test waits until the server has one
        // for this card.
        waitFor(() -> server.getSmsCode("6222020512345678") != null);
        ((TextView) view(sms, "ebpay_message_vcode_id")).setText(server.getSmsCode("6222020512345678"));
        view(sms, "ebpay_next_btn").performClick();

        setAndConfirm(next(PwdSetAndConfirmActivity.class), "135790");
        waitFor(() -> result.value != null);
        assertEquals("ok 135790", result.value);
        // After the new password is set, the flow also closes the check screen it began on.
        assertTrue(checkScreen.isFinishing());
        assertEquals("ok 135790", check("135790").value);
    }

    @Test
    public void forgottenPasswordWithABoundPhoneStartsFromTheBoundCards() throws Exception {
        // Starting through the host sends an order, so the pay sheet comes up rather than the
        // check screen.
        ActivityController<PayExampleActivity> host = Robolectric.buildActivity(PayExampleActivity.class).setup();
        host.get().server.addCard("Harbour Bank", "6222020512345678", "13812345678", false);
        next(WelcomeActivity.class);
        PwdPayActivity sheet = next(PwdPayActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        view(sheet, "forget_pwd").performClick();

        // With a card already on file, forget password first shows the bound cards instead of an
        // empty card form.
        BindPayActivity bindPay = next(BindPayActivity.class);
        ListView cards = view(bindPay, "ebpay_card_list");
        cards.performItemClick(null, 0, 0);
        view(bindPay, "ebpay_pay_btn").performClick();
        BindCardActivity bind = next(BindCardActivity.class);
        // Choosing the first card fills the card form with that card's number.
        assertEquals("6222020512345678", ((TextView) view(bind, "ebpay_card_no_input")).getText().toString());
        // Destroying the host stops its server, which this test does not stop in tearDown.
        host.destroy();
    }
}
