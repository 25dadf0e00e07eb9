/*
 * Robolectric UI tests for adding bank cards during payment. Each test drives real activities
 * launched one after another from PayExampleActivity, whose WalletPayServer knows two banks keyed
 * by card-number prefix, and reads screens by resource-id name. The helpers next, started and
 * waitFor come from PayOrderTest. The flows run through the pay sheet, the password check, card
 * number entry, holder or credit-card details, the SMS code and the result page. Server state
 * (balance, password, paid flag, bound cards) decides which screens appear.
 */
package app.payment.ui;

import static app.payment.ui.PayOrderTest.next;
import static app.payment.ui.PayOrderTest.started;
import static app.payment.ui.PayOrderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.wallet.app.net.PaymentApi;

import app.wallet.payment.ErrorHandler;
import pay.flow.BindPayFlow;
import payserver.WalletPayServer;

@RunWith(RobolectricTestRunner.class)
public class BindCardTest {

    /**
     * DEBIT starts with 622202 and CREDIT with 436742, the prefixes registered in setUp, so each
     * number resolves to its bank. Their last four digits, 5678 and 7890, reappear in the masked
     * card names.
     */
    private static final String DEBIT = "6222020512345678";
    private static final String CREDIT = "4367421234567890";

    private ActivityController<PayExampleActivity> host;
    private WalletPayServer server;

    @Before
    public void setUp() {
        // setup() takes the host through create, start and resume, and the tests reuse its server
        // instead of starting one.
        host = Robolectric.buildActivity(PayExampleActivity.class).setup();
        server = host.get().server;
        // The flag decides the details screen: Bay Bank cards go to BindCreditCardDetailActivity,
        // and Harbour Bank cards go to BindCardInfoActivity.
        server.bindCards.addBank("622202", "Harbour Bank", false);
        server.bindCards.addBank("436742", "Bay Bank", true);
    }

    @After
    public void tearDown() {
        host.destroy();
    }

    /**
     * The generic return type lets callers assign the result to any View subtype without a cast; a
     * wrong type fails at the assignment.
     */
    private static <V extends View> V view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private static void type(Activity activity, String id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    /** The password check screen takes the payer's password. */
    private void checkThePassword() throws InterruptedException {
        // Types 123456 into the inner pwd_input field. No button is pressed, so the next steps
        // rely on the screen moving on once the digits are in.
        PwdCheckActivity check = next(PwdCheckActivity.class);
        View box = view(check, "pwd_input_box");
        ((TextView) box.findViewById(check.getResources().getIdentifier("pwd_input", "id", check.getPackageName()))).setText("123456");
    }

    /** The pay sheet of an order the balance can't pay, with a bound card: "add a new card", the password checked first. */
    private void addCardFromThePaySheet() throws Exception {
        // A zero balance means the balance cannot pay, and the bound card gives the sheet a card
        // to list beside the new-card entry.
        server.setBalance("0");
        server.addCard("Harbour Bank", "6222020599", "13800000000", false);
        next(WelcomeActivity.class);
        PwdPayActivity sheet = next(PwdPayActivity.class);
        // Idling runs posted work so the sheet's views, and then its dialog, are ready before the
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
        view(sheet, "payment_layout").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The payment-choice dialog is the latest dialog; clicking new_card in it starts the
        // add-card path.
        ShadowDialog.getLatestDialog().findViewById(
                sheet.getResources().getIdentifier("new_card", "id", sheet.getPackageName())).performClick();
        checkThePassword();
    }

    private void enterCardNumber(String cardNo) throws InterruptedException {
        BindCardActivity bind = next(BindCardActivity.class);
        type(bind, "ebpay_card_no_input", cardNo);
        view(bind, "ebpay_next_btn").performClick();
    }

    /**
     * Shared route to the SMS step with the debit card. On the way it checks the bank name found
     * from the number and the masked phone.
     */
    private BindSmsActivity debitCardToTheSmsStep() throws Exception {
        addCardFromThePaySheet();
        enterCardNumber(DEBIT);
        BindCardInfoActivity info = next(BindCardInfoActivity.class);
        assertEquals("Harbour Bank", ((TextView) view(info, "ebpay_bank_name")).getText().toString());
        type(info, "ebpay_holder_name_input", "Li Lei");
        type(info, "ebpay_id_no_input", "11010519491231002X");
        // The phone is typed with spaces; the SMS tip still shows only its first three and last
        // four digits, 138****5678.
        type(info, "ebpay_phone_input", "138 1234 5678");
        view(info, "ebpay_next_btn").performClick();
        BindSmsActivity sms = next(BindSmsActivity.class);
        assertEquals("A code was sent to 138****5678.", ((TextView) view(sms, "ebpay_tip_top_left")).getText().toString());
        return sms;
    }

    private static Dialog shownConfirmDialog() throws InterruptedException {
        // Polls through waitFor because the dialog appears only after the server's answer has been
        // handled.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof pay.keyboard.ConfirmDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String textIn(View root, String id) {
        return ((TextView) root.findViewById(root.getResources().getIdentifier(id, "id",
                root.getContext().getPackageName()))).getText().toString();
    }

    private static String dialogText(Dialog dialog, String id) {
        // Dialog ids are looked up under the window's decor view, which holds the dialog's
        // content.
        return textIn(dialog.getWindow().getDecorView(), id);
    }

    @Test
    public void debitAndCreditCardsAreBoundWithTheSmsCodeAndListed() throws Exception {
        BindSmsActivity sms = debitCardToTheSmsStep();
        // The code is read back from the server, so the test does not depend on how the server
        // generates it.
        type(sms, "ebpay_message_vcode_id", server.getSmsCode(DEBIT));
        view(sms, "ebpay_next_btn").performClick();
        // bound, but the order is not paid: the result page says why
        Dialog error = shownConfirmDialog();
        assertEquals("The order is not paid.", dialogText(error, "dialog_msg"));
        // Confirming the dialog leads to a result page that repeats the same message.
        error.findViewById(sms.getResources().getIdentifier("positive_btn", "id", sms.getPackageName())).performClick();
        PayResultActivity failed = next(PayResultActivity.class);
        assertEquals("The order is not paid.", ((TextView) view(failed, "ebpay_other_tip")).getText().toString());

        // the second card: the server knows the holder now, so the credit card's screen takes the phone
        server.setPaid(true);
        // Restarts the bind flow directly from the failed result page.
        BindPayFlow.getInstance().startBindCard(failed, new Intent(), false);
        enterCardNumber(CREDIT);
        BindCreditCardDetailActivity credit = next(BindCreditCardDetailActivity.class);
        assertEquals("Bay Bank credit card", ((TextView) view(credit, "ebpay_bank_name")).getText().toString());
        type(credit, "ebpay_date_input", "1228");
        // Typing 1228 shows 12/28, so the date field inserts the slash itself.
        assertEquals("12/28", ((TextView) view(credit, "ebpay_date_input")).getText().toString());
        type(credit, "ebpay_cvv_input", "123");
        type(credit, "ebpay_phone_input", "13912345678");
        // Next stays disabled until the agreement box is checked, even though every field is
        // filled.
        assertTrue(!view(credit, "ebpay_next_btn").isEnabled());
        ((android.widget.CheckBox) view(credit, "ebpay_agreement_check")).setChecked(true);
        view(credit, "ebpay_next_btn").performClick();
        BindSmsActivity creditSms = next(BindSmsActivity.class);
        type(creditSms, "ebpay_message_vcode_id", server.getSmsCode(CREDIT));
        view(creditSms, "ebpay_next_btn").performClick();
        PayResultActivity paid = next(PayResultActivity.class);
        assertEquals("Paid", ((TextView) view(paid, "ebpay_result_tip")).getText().toString());
        view(paid, "pay_success_bt").performClick();

        // a new order lists both cards on the pay sheet
        PaymentApi.getInstance().pay(host.get(), "SP_NO=1001&ORDER_NO=A43&TOTAL_AMOUNT=800&GOODS_NAME=Zinc", host.get(), null);
        next(WelcomeActivity.class);
        PwdPayActivity sheet = next(PwdPayActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        view(sheet, "payment_layout").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout cards = ShadowDialog.getLatestDialog().findViewById(
                sheet.getResources().getIdentifier("bankcard_layout", "id", sheet.getPackageName()));
        // Three rows, with the two cards bound in this test at 1 and 2 in bind order, each masked
        // to its last four digits.
        assertEquals(3, cards.getChildCount());
        assertEquals("Harbour Bank debit card ****5678", textIn(cards.getChildAt(1), "bankcard_name"));
        assertEquals("Bay Bank credit card ****7890", textIn(cards.getChildAt(2), "bankcard_name"));
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        BindSmsActivity sms = debitCardToTheSmsStep();
        String code = server.getSmsCode(DEBIT);
        // Picks a code that cannot equal the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        type(sms, "ebpay_message_vcode_id", code.equals("000000") ? "111111" : "000000");
        view(sms, "ebpay_next_btn").performClick();
        assertEquals("The SMS code is wrong.", dialogText(shownConfirmDialog(), "dialog_msg"));
        // The refused attempt leaves the server's code unchanged, so the same code still works for
        // a retry.
        assertEquals(code, server.getSmsCode(DEBIT));
    }

    @Test
    public void anInvalidCvvIsRefused() throws Exception {
        addCardFromThePaySheet();
        enterCardNumber(CREDIT);
        BindCreditCardDetailActivity credit = next(BindCreditCardDetailActivity.class);
        // The phone row is hidden here, unlike for the second card in the first test, where the
        // server already knew the holder.
        assertEquals(View.GONE, view(credit, "ebpay_phone_layout").getVisibility());
        type(credit, "ebpay_date_input", "1228");
        // A two-digit CVV is refused on the spot: focus moves to the CVV field and no activity is
        // started.
        type(credit, "ebpay_cvv_input", "12");
        view(credit, "ebpay_next_btn").performClick();
        assertTrue(view(credit, "ebpay_cvv_input").hasFocus());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        type(credit, "ebpay_cvv_input", "123");
        ((android.widget.CheckBox) view(credit, "ebpay_agreement_check")).setChecked(true);
        view(credit, "ebpay_next_btn").performClick();
        // With a valid CVV and the agreement checked, the flow goes on to BindCardInfoActivity for
        // the holder's details.
        next(BindCardInfoActivity.class);
    }

    @Test
    public void aCardAnswerWithoutTheHoldersFlagsLeavesTheHolderToBeTyped() throws Exception {
        // The server's card answer leaves out the holder flags; the phone row must still stay
        // hidden.
        server.bindCards.answerWithoutFlags();
        addCardFromThePaySheet();
        enterCardNumber(CREDIT);
        BindCreditCardDetailActivity credit = next(BindCreditCardDetailActivity.class);
        assertEquals("Bay Bank credit card", ((TextView) view(credit, "ebpay_bank_name")).getText().toString());
        assertEquals(View.GONE, view(credit, "ebpay_phone_layout").getVisibility());
    }

    @Test
    public void aPayerWithoutPasswordGetsACardAnswerWithoutTheHoldersFlags() throws Exception {
        server.bindCards.answerWithoutFlags();
        // With no password set, WelcomeActivity leads to BindPayActivity instead of the pay sheet,
        // and ebpay_new_card starts card entry.
        server.setPassword(null);
        next(WelcomeActivity.class);
        view(next(BindPayActivity.class), "ebpay_new_card").performClick();
        enterCardNumber(CREDIT);
        assertEquals(View.GONE, view(next(BindCreditCardDetailActivity.class), "ebpay_phone_layout").getVisibility());
    }

    @Test
    public void theSmsScreenWithoutItsBindRequestEndsThePayment() {
        // Launched without the bind flow's request, the SMS screen finishes at once, and the host
        // shows "Not paid" with ErrorHandler.PAY_CANCEL and a trailing space.
        BindSmsActivity sms = Robolectric.buildActivity(BindSmsActivity.class).setup().get();
        assertTrue(sms.isFinishing());
        assertEquals("Not paid (" + ErrorHandler.PAY_CANCEL + ") ", host.get().resultView.getText().toString());
    }

    @Test
    public void theAgreementAndTheCardOpenTheirPages() throws Exception {
        addCardFromThePaySheet();
        enterCardNumber(CREDIT);
        BindCreditCardDetailActivity credit = next(BindCreditCardDetailActivity.class);
        // The agreement link is the first ClickableSpan at the start of the text, and it is
        // clicked directly.
        TextView agreement = view(credit, "ebpay_agreement_text");
        ((android.text.Spanned) agreement.getText()).getSpans(0, 1, android.text.style.ClickableSpan.class)[0].onClick(agreement);
        WebViewActivity page = next(WebViewActivity.class);
        // The agreement page is a bundled asset loaded into the page's WebView.
        assertEquals("file:///android_asset/ebpay_agreement.html", shadowOf((android.webkit.WebView) view(page, "ebpay_webview")).getLastLoadedUrl());
        // Clicking the bank name opens a detail page with the bank name and the full card number.
        view(credit, "ebpay_bank_name").performClick();
        DetailActivity detail = next(DetailActivity.class);
        assertEquals("Bay Bank " + CREDIT, ((TextView) view(detail, "ebpay_detail_text")).getText().toString());
    }

    @Test
    public void bindPayStartsFromAChosenBoundCard() throws Exception {
        server.addCard("Harbour Bank", "6222020512", "13812345678", false);
        next(WelcomeActivity.class);
        PwdPayActivity sheet = next(PwdPayActivity.class);
        // Starts the bind-pay flow straight from the sheet, reusing the sheet's intent.
        BindPayFlow.getInstance().startBindPayNow(sheet, sheet.getIntent());
        BindPayActivity choose = next(BindPayActivity.class);
        android.widget.ListView cards = view(choose, "ebpay_card_list");
        // populateItems makes the ListView create its child views, so getChildAt works without a
        // layout pass.
        shadowOf(cards).populateItems();
        assertEquals("Harbour Bank debit card ****0512", ((TextView) cards.getChildAt(0)).getText().toString());
        // Pay stays disabled until a card is picked; the picked card's number then fills the
        // card-number field.
        assertTrue(!view(choose, "ebpay_pay_btn").isEnabled());
        shadowOf(cards).performItemClick(0);
        view(choose, "ebpay_pay_btn").performClick();
        BindCardActivity bind = next(BindCardActivity.class);
        assertEquals("6222020512", ((TextView) view(bind, "ebpay_card_no_input")).getText().toString());
    }

    @Test
    public void aPayerWithoutPasswordAddsACardSetsThePasswordAndPays() throws Exception {
        server.setPassword(null);
        server.setPaid(true);
        next(WelcomeActivity.class);
        BindPayActivity choose = next(BindPayActivity.class);
        view(choose, "ebpay_new_card").performClick();
        enterCardNumber(DEBIT);
        BindCardInfoActivity info = next(BindCardInfoActivity.class);
        type(info, "ebpay_holder_name_input", "Li Lei");
        type(info, "ebpay_id_no_input", "11010519491231002X");
        type(info, "ebpay_phone_input", "13812345678");
        view(info, "ebpay_next_btn").performClick();
        BindSmsActivity sms = next(BindSmsActivity.class);
        // the server checks the code (task 11) before the password is set
        type(sms, "ebpay_message_vcode_id", "0");
        view(sms, "ebpay_next_btn").performClick();
        TextView error = view(sms, "ebpay_error_tip");
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("The SMS code is wrong.", error.getText().toString());
        type(sms, "ebpay_message_vcode_id", server.getSmsCode(DEBIT));
        view(sms, "ebpay_next_btn").performClick();
        PwdSetAndConfirmActivity set = next(PwdSetAndConfirmActivity.class);
        // The same six digits go into both the set box and the confirm box, so the two entries
        // match.
        for (String box : new String[] { "pwd_input_box_set", "pwd_input_box_confirm" }) {
            ((TextView) view(set, box).findViewById(set.getResources().getIdentifier("pwd_input", "id", set.getPackageName())))
                    .setText("135790");
        }
        view(set, "pwd_done_confirm").performClick();
        PayResultActivity paid = next(PayResultActivity.class);
        assertEquals("Paid", ((TextView) view(paid, "ebpay_result_tip")).getText().toString());
        view(paid, "pay_success_bt").performClick();

        // with the password and the card, the next order goes to the pay sheet
        PaymentApi.getInstance().pay(host.get(), "SP_NO=1001&ORDER_NO=A43&TOTAL_AMOUNT=800&GOODS_NAME=Zinc", host.get(), null);
        next(WelcomeActivity.class);
        started(PwdPayActivity.class);
    }

    @Test
    public void oneKeyPayChecksThePasswordThenBindsAFirstCard() throws Exception {
        next(WelcomeActivity.class);
        PwdPayActivity sheet = next(PwdPayActivity.class);
        BindPayFlow.getInstance().startOneKeyPay(1, sheet, new Intent());
        checkThePassword();
        Intent bind = started(BindCardActivity.class);
        // No card was bound before, so the flow marks this bind as the first one through
        // bind_is_first; the password check comes before it.
        assertTrue(bind.getBooleanExtra("bind_is_first", false));
    }
}
