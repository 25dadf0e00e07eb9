/*
 * Collects a card number, checks that it is 12 to 19 digits, then runs the card-info task (type 4)
 * with this screen as its callback. On success the server's CardInfoResponse is stored on the
 * shared bindRequest and the card type picks the next screen. On failure the server message is
 * shown as the error text. The tag in TASK_TAG is used both to create the task and to cancel it.
 */
package app.payment.ui;

import android.os.Bundle;
import android.widget.EditText;

import com.wallet.base.core.model.BankCardInfo;
import com.wallet.base.framework.beans.TaskManager;
import com.wallet.paysdk.beans.TaskFactory;

import app.pay.model.CardInfoResponse;
import app.payment.task.CardInfoTask;
import pay.util.EventReporter;
import pay.util.ResourceUtil;

/**
 * First step of binding a card (BindPayFlow, PayManager): takes the card's number and asks the
 * server about it (task 4). A credit card goes on to its expiry and CVV, any card to its holder's
 * details when the server has none.
 */
public class BindCardActivity extends BaseCardActivity {

    private static final String TASK_TAG = "BindCardActivity";

    private EditText cardNoInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A request that fails the base check stops here before the layout is set, so none of this
        // screen's views are looked up.
        if (!isRequestValid()) {
            return;
        }
        setContentLayout(ResourceUtil.getLayoutId(this, "ebpay_activity_bind_card"));
        initBaseViews();
        cardNoInput = (EditText) findView("ebpay_card_no_input");
        watchInput(cardNoInput);
        // A card already on the request, as CardSelectActivity sets one, has its number filled in,
        // and the user can still edit it.
        if (bindRequest.bankCard != null) {
            cardNoInput.setText(bindRequest.bankCard.cardNumber);
        }
    }

    private String getCardNo() {
        // Spaces are removed, so "1234 5678 9012 3456" yields 16 digits.
        return cardNoInput.getText().toString().replace(" ", "");
    }

    @Override
    protected boolean checkInputs() {
        // Only 12 to 19 digits pass: 16 digits pass, while 11 digits or any letter fail.
        if (!getCardNo().matches("\\d{12,19}")) {
            setErrorText(ResourceUtil.getString(this, "ebpay_error_card_no"));
            return false;
        }
        return true;
    }

    @Override
    protected void onInputChanged() {
        setErrorText("");
        // Any non-blank entry enables submit; the length rule is left to checkInputs.
        submitButton.setEnabled(getCardNo().length() > 0);
    }

    @Override
    protected void onNextStep() {
        // A fresh card object replaces whatever was on the request, so only the number carries
        // over from a card chosen earlier.
        BankCardInfo card = new BankCardInfo();
        card.cardNumber = getCardNo();
        bindRequest.bankCard = card;
        EventReporter.showDialog(this, 0, ResourceUtil.getString(this, "ebpay_safe_handle"));
        CardInfoTask task = (CardInfoTask) TaskFactory.getInstance().create(this, 4, TASK_TAG);
        task.setResponseCallback(this);
        task.execute();
    }

    @Override
    public void onSuccess(int taskId, Object result, String msg) {
        super.onSuccess(taskId, result, msg);
        CardInfoResponse cardInfo = (CardInfoResponse) result;
        bindRequest.cardInfo = cardInfo;
        bindRequest.bankCard.bankName = cardInfo.balance.frozen;
        bindRequest.bankCard.cardType = cardInfo.balance.type;
        // Type 1 opens BindCreditCardDetailActivity; any other value opens BindCardInfoActivity.
        startNextActivity(cardInfo.balance.type == 1 ? BindCreditCardDetailActivity.class : BindCardInfoActivity.class);
    }

    @Override
    public void onFailure(int taskId, int errorCode, String msg) {
        EventReporter.dismissDialog(this, 0);
        setErrorText(msg);
    }

    @Override
    protected void cancelPendingTask() {
        TaskManager.getInstance().cancel(TASK_TAG);
    }
}
