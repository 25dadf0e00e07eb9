/*
 * Drives a whole order payment through the SDK's screens under Robolectric, starting from
 * PayExampleActivity and ending in its result text. Each screen the SDK starts is taken from the
 * application's started-activity queue and built with that same intent, so its extras reach it.
 * Views of the SDK are found by resource name at runtime. Each test sets the host's server first
 * (paid or not, cards, offers), then walks the screens and checks what the host finally shows.
 */
package app.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.wallet.payment.ErrorHandler;
import payserver.WalletPayServer;

@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {

    private ActivityController<PayExampleActivity> host;
    private WalletPayServer server;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so onCreate has already
        // started the server and sent the pay request.
        host = Robolectric.buildActivity(PayExampleActivity.class).setup();
        // Reuses the host's own server, so every setting a test makes reaches the server the SDK
        // already talks to.
        server = host.get().server;
    }

    @After
    public void tearDown() {
        // Destroying the host also stops its server, so the next test starts a fresh one.
        host.destroy();
    }

    /** Idles the main looper until the condition holds, for at most 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = false;
        // 800 tries of 25 ms give the 20 s limit; the condition is checked before each sleep, so
        // one already true ends the loop at once with met set.
        for (int i = 0; i < 800 && !(met = condition.getAsBoolean()); i++) {
            Thread.sleep(25);
            // Idling runs the tasks that background work posted to the main thread, which the
            // condition usually depends on.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when the limit passes without the condition holding.
        assertTrue(met);
    }

    /** The screen the SDK asked for last, once it has asked. */
    public static Intent started(Class<?> screen) throws InterruptedException {
        // A one-slot array lets the lambda hand out the intent it takes, since a lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call takes one started
        // screen and a later call gets a different one.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Fails when the screen the SDK started is not the one the test expected next.
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Starts the screen the SDK asked for last, once it has asked. */
    public static <T extends Activity> T next(Class<T> screen) throws InterruptedException {
        // Building the activity with the recorded intent keeps the extras the SDK put in it.
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    private static <V extends View> V view(Activity activity, String id) {
        // getIdentifier looks the id up by its name in the activity's package, since these views
        // belong to the SDK's layouts.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /** Welcome creates the order, then the pay sheet opens with the password typed. */
    private PwdPayActivity paySheetWithPassword(String password) throws InterruptedException {
        // WelcomeActivity is taken off the queue first; only after it has created the order does
        // the pay sheet start.
        next(WelcomeActivity.class);
        PwdPayActivity sheet = next(PwdPayActivity.class);
        // Lets the sheet finish the work it posted while opening before the password is typed into
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) view(sheet, "pwd_input")).setText(password);
        return sheet;
    }

    private String hostText() {
        return host.get().resultView.getText().toString();
    }

    @Test
    public void paidBalancePaymentReachesTheHostWithTheOrderId() throws Exception {
        // Without this the server reports the order as not paid, as
        // unpaidBalancePaymentReachesTheFailure shows.
        server.setPaid(true);
        PwdPayActivity sheet = paySheetWithPassword("123456");
        // TOTAL_AMOUNT 1250 in the host's order string is read as hundredths: 1250 becomes 12.50
        // yuan.
        assertEquals("12.50 yuan", ((TextView) view(sheet, "pay_amount")).getText().toString());
        view(sheet, "pay_layout").performClick();

        PayResultActivity result = next(PayResultActivity.class);
        assertEquals("Paid", ((TextView) view(result, "ebpay_result_tip")).getText().toString());
        view(result, "pay_success_bt").performClick();
        // The id the host receives is the ORDER_NO from its order string.
        assertEquals("Paid: A42", hostText());
    }

    @Test
    public void unpaidBalancePaymentReachesTheFailure() throws Exception {
        PwdPayActivity sheet = paySheetWithPassword("123456");
        view(sheet, "pay_layout").performClick();
        // Checking the type as well waits past any other dialog that is latest meanwhile, until
        // the SDK's error dialog is the one shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() instanceof pay.keyboard.ConfirmDialog);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("The order is not paid.", ((TextView) error.findViewById(
                sheet.getResources().getIdentifier("dialog_msg", "id", sheet.getPackageName()))).getText().toString());
        error.findViewById(sheet.getResources().getIdentifier("positive_btn", "id", sheet.getPackageName())).performClick();

        PayResultActivity result = next(PayResultActivity.class);
        assertEquals("The payment failed", ((TextView) view(result, "ebpay_result_tip")).getText().toString());
        assertEquals("The order is not paid.", ((TextView) view(result, "ebpay_other_tip")).getText().toString());
        view(result, "pay_cancel").performClick();
        // Leaving the result screen by cancel reports PAY_CANCEL with an empty message, hence
        // nothing after the closing parenthesis and space.
        assertEquals("Not paid (" + ErrorHandler.PAY_CANCEL + ") ", hostText());
    }

    @Test
    public void wrongPasswordIsRefusedAndCleared() throws Exception {
        server.setPaid(true);
        PwdPayActivity sheet = paySheetWithPassword("654321");
        view(sheet, "pay_layout").performClick();
        View errorLayout = view(sheet, "error_layout");
        waitFor(() -> errorLayout.getVisibility() == View.VISIBLE);
        assertEquals("The pay password is wrong.", ((TextView) view(sheet, "error_tip")).getText().toString());
        assertEquals("", ((TextView) view(sheet, "pwd_input")).getText().toString());
        assertEquals(View.VISIBLE, view(sheet, "forget_pwd").getVisibility());
        // The host text is still the one onCreate set, so a wrong password reaches neither
        // callback.
        assertEquals("Paying order A42...", hostText());
    }

    @Test
    public void cardPaymentGoesThroughTheSmsCodeScreen() throws Exception {
        // With this card on file the sheet offers it as the payment, named with the last four
        // digits of its number.
        server.addCard("Harbour Bank", "6222020512", "13812345678", true);
        server.setPaid(true);
        PwdPayActivity sheet = paySheetWithPassword("123456");
        assertEquals("Pay with Harbour Bank debit card ****0512", ((TextView) view(sheet, "payment")).getText().toString());
        view(sheet, "pay_layout").performClick();

        PaySmsCodeActivity sms = next(PaySmsCodeActivity.class);
        TextView tip = view(sms, "tip_top_left");
        // The tip is filled only after the code request returns, so the test waits for any text
        // before comparing it.
        waitFor(() -> tip.getText().length() > 0);
        // The phone is shown with its middle four digits masked.
        assertEquals("A code was sent to 138****5678.", tip.getText().toString());
        ((TextView) view(sms, "ebpay_message_vcode_id")).setText(server.getSmsCode("6222020512"));
        view(sms, "layout_pay").performClick();

        PayResultActivity result = next(PayResultActivity.class);
        view(result, "pay_success_bt").performClick();
        assertEquals("Paid: A42", hostText());
    }

    @Test
    public void orderWithAnOfferShowsTheOrderPageBeforeThePaySheet() throws Exception {
        // An offer brings up the order page between Welcome and the pay sheet; 1050 hundredths
        // becomes 10.50 yuan.
        server.setOffer("Spring offer: 2.00 yuan off", "1050");
        server.addCard("Harbour Bank", "6222020512", "13812345678", false);
        next(WelcomeActivity.class);
        OrderHomeActivity order = next(OrderHomeActivity.class);
        LinearLayout discounts = view(order, "ebpay_discount_layout");
        assertEquals("Spring offer: 2.00 yuan off", ((TextView) discounts.getChildAt(0)).getText().toString());
        assertEquals("10.50 yuan", ((TextView) view(order, "ebpay_final_price_tip")).getText().toString());
        view(order, "ebpay_to_pay").performClick();

        PwdPayActivity sheet = next(PwdPayActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet charges the reduced price from the order page, not the 12.50 yuan of the
        // host's order.
        assertEquals("10.50 yuan", ((TextView) view(sheet, "pay_amount")).getText().toString());
    }

    @Test
    public void backOnThePaySheetCancelsToTheHost() throws Exception {
        PwdPayActivity sheet = paySheetWithPassword("");
        // Back on the sheet asks first through a dialog; the payment is cancelled only after its
        // positive button is pressed.
        sheet.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog abandon = ShadowDialog.getLatestDialog();
        abandon.findViewById(sheet.getResources().getIdentifier("positive_btn", "id", sheet.getPackageName())).performClick();
        assertEquals("Not paid (" + ErrorHandler.PAY_CANCEL + ") ", hostText());
        assertTrue(sheet.isFinishing());
    }
}
