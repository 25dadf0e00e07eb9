/*
 * Asks for the phone every time, and for the holder's name and ID number only when the server
 * lacks them, then runs the SMS task (type 5). Whether the holder fields are asked is decided once
 * in onCreate by hiding their layout. holderAsked reads that visibility back, so checkInputs,
 * onInputChanged and onNextStep all follow the same choice. The SMS task's token, signature,
 * delivery id, length and extras are copied onto bindRequest before BindSmsActivity opens.
 */
package app.payment.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.wallet.app.task.SendSmsTask;
import com.wallet.base.framework.beans.TaskManager;
import com.wallet.paysdk.beans.TaskFactory;

import app.net.BaseRequest;
import app.pay.model.CardInfoResponse;
import app.pay.model.PayResult;
import pay.util.EventReporter;
import pay.util.InputValidator;
import pay.util.ResourceUtil;

/**
 * The holder's details of the card being bound, when the server has none: name, ID number and
 * the card's phone. The server then sends the SMS code (task 5) and BindSmsActivity takes it.
 */
public class BindCardInfoActivity extends BaseCardActivity {

    private static final String TASK_TAG = "BindCardInfoActivity";

    private EditText nameInput;

    private EditText idNoInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isRequestValid()) {
            return;
        }
        setContentLayout(ResourceUtil.getLayoutId(this, "ebpay_activity_bind_card_info"));
        initBaseViews();
        nameInput = (EditText) findView("ebpay_holder_name_input");
        idNoInput = (EditText) findView("ebpay_id_no_input");
        watchInput(nameInput);
        watchInput(idNoInput);
        // A null Required, or either flag not equal to FLAG_ON, leaves the holder fields shown.
        CardInfoResponse.Required required = bindRequest.getRequired();
        // The server knows the holder: only the card's phone is asked for.
        if (required != null && FLAG_ON.equals(required.cardNoFlag) && FLAG_ON.equals(required.idNoFlag)) {
            findView("ebpay_holder_layout").setVisibility(View.GONE);
        }
        bankNameView.setText(bindRequest.bankCard.bankName);
    }

    /**
     * Depends on onCreate having run the hiding step, because the layout's visibility is the only
     * record of that choice.
     */
    private boolean holderAsked() {
        return findView("ebpay_holder_layout").getVisibility() == View.VISIBLE;
    }

    @Override
    protected boolean checkInputs() {
        // The ID number must be 18 characters: 17 digits, then a digit or an X in either case. So
        // 17 digits followed by x passes, and 17 digits alone fails. The name itself is never
        // checked here.
        if (holderAsked() && !idNoInput.getText().toString().matches("\\d{17}[\\dXx]")) {
            setErrorText(ResourceUtil.getString(this, "ebpay_error_id_no"));
            return false;
        }
        if (!InputValidator.isValidPhone(phoneInput.getRealText())) {
            setErrorText(ResourceUtil.getString(this, "ebpay_error_phone"));
            return false;
        }
        return true;
    }

    @Override
    protected void onInputChanged() {
        setErrorText("");
        // && binds before ||, so the button needs a phone and, when the holder is asked, both a
        // name and an ID number.
        submitButton.setEnabled(!TextUtils.isEmpty(phoneInput.getRealText()) && (!holderAsked()
                || nameInput.getText().length() > 0 && idNoInput.getText().length() > 0));
    }

    @Override
    protected void onNextStep() {
        if (holderAsked()) {
            bindRequest.holderName = nameInput.getText().toString();
            bindRequest.setIdNo(idNoInput.getText().toString());
        }
        bindRequest.setPhone(phoneInput.getRealText());
        EventReporter.showDialog(this, 0, ResourceUtil.getString(this, "ebpay_safe_handle"));
        // The task is created once and reused on later taps, and prepare runs before every
        // execute.
        if (smsTask == null) {
            smsTask = (SendSmsTask) TaskFactory.getInstance().create(this, 5, TASK_TAG);
        }
        smsTask.prepare();
        smsTask.setResponseCallback(this);
        smsTask.execute();
    }

    @Override
    public void onSuccess(int taskId, Object result, String msg) {
        super.onSuccess(taskId, result, msg);
        smsResult = (PayResult) result;
        bindRequest.setSmsToken(smsResult.token);
        bindRequest.smsStyle = smsResult.smsStyle;
        bindRequest.setVerifySign(smsResult.verifySign);
        bindRequest.setDeliverId(smsResult.deliverId);
        bindRequest.setSmsLength(smsResult.smsLength);
        bindRequest.setVerifyExtra(smsResult.verifyExtra);
        startNextActivity(BindSmsActivity.class);
    }

    @Override
    public void onFailure(int taskId, int errorCode, String msg) {
        EventReporter.dismissDialog(this, 0);
        // No network opens dialog 11 with an empty message; any other error shows the server
        // message inline. Dialog 0 is closed first in both cases.
        if (errorCode == BaseRequest.ERROR_NO_NETWORK) {
            EventReporter.showDialog(this, 11, "");
        } else {
            setErrorText(msg);
        }
    }

    @Override
    protected void cancelPendingTask() {
        TaskManager.getInstance().cancel(TASK_TAG);
    }
}
