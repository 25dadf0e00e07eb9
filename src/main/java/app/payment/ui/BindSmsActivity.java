/*
 * Runs the SMS-code step of card binding. onCreate loads the bind, pay and bond requests and
 * checks them against PayContext, then builds the code input with the length and keyboard rules
 * carried by the bind request. The next button branches on bindType. It can start a bind-pay task
 * or a card-completion task, or take the password path: an optional safe verification, then
 * PayManager's password setup. Every task reports back through onSuccess and onFailure by id, and
 * those update dialogs, the inline error tip or BindPayFlow. A 60-second countdown blocks the
 * get-code button between sends, and onDestroy releases the timers, the SMS observer and the
 * tagged tasks.
 */
package app.payment.ui;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.Serializable;

import app.net.BaseRequest;
import app.wallet.payment.ErrorHandler;
import app.pay.model.BindCardRequest;
import app.pay.model.BondPayRequest;
import app.pay.model.PayRequest;
import app.pay.model.PayResult;
import wallet.state.WalletState;
import com.wallet.paysdk.beans.BindSmsTask;
import app.payment.task.CompleteCardTask;
import app.payment.task.SafeVerifyTask;
import com.wallet.app.task.SendSmsTask;
import com.wallet.paysdk.beans.TaskFactory;
import com.wallet.base.framework.beans.PayContext;
import com.wallet.base.framework.beans.TaskManager;
import pay.util.EventReporter;
import pay.util.ResourceUtil;
import com.wallet.pay.core.util.sms.SmsContentObserver;
import pay.keyboard.ConfirmDialog;
import pay.flow.BindPayFlow;
import pay.flow.PayManager;
import com.wallet.pay.common.stat.StatisticsHelper;

/**
 * Screen where the user types the SMS code for a card, then pays, runs safe verification or checks
 * the password, depending on bindType and whether a password exists. Tasks are created with ids 5
 * (send SMS), 11 (safe verify), 13 (bind pay) and 515 (complete the card), all under the tag
 * "BindSmsActivity", so onDestroy can cancel them together.
 */
public class BindSmsActivity extends PayBaseActivity implements View.OnClickListener {

    /**
     * Also handed to the SMS observer built in onCreate. When next is pressed, its text is copied
     * into the bind request, or into the bond request for bindType 6.
     */
    EditText smsCodeInput;

    private TextView errorTipView;

    /**
     * Comes from PayContext on a fresh start or from the saved bundle on recreation. onCreate
     * returns before building the screen when it is null, so later handlers read it without
     * checks.
     */
    BindCardRequest bindRequest;

    private PayRequest payRequest;
    /**
     * Used only for bindType 6. In SDK mode "0" it is fetched from PayContext; in other modes it
     * comes only from the saved bundle.
     */
    private BondPayRequest bondRequest;

    private SmsContentObserver smsObserver;

    Button nextButton;

    TextView getCodeButton;

    /**
     * Only one countdown runs at a time. startCountdown and resetGetCodeButton cancel the old
     * timer before replacing or dropping it.
     */
    private CountDownTimer resendTimer;
    private TextView bottomTipView;
    private CountDownTimer pageTimer;


    /**
     * Each of these tasks is created on first use and then reused, and its callback is set again
     * before every execute.
     */
    private SendSmsTask sendSmsTask;
    private SafeVerifyTask safeVerifyTask;
    private BindSmsTask bindSmsTask;

    /**
     * Sends the bind-pay task (id 13) with the code that onClick has already copied into
     * bindRequest. Both statistics events report an empty id when payRequest is null.
     */
    private void startBindPay() {
        StatisticsHelper.onEvent(this, "bindclickPay", payRequest != null ? payRequest.spNo : "");
        StatisticsHelper.onEventStart(this, "timePay", payRequest != null ? payRequest.spNo : "");
        EventReporter.showDialog(this, 0, ResourceUtil.getString(BindSmsActivity.this, "ebpay_paying"));
        if (bindSmsTask == null) {
            bindSmsTask = (BindSmsTask) TaskFactory.getInstance().create(
                    this, 13, "BindSmsActivity");
        }
        bindSmsTask.setResponseCallback(this);
        bindSmsTask.execute();
    }

    /**
     * Variant for bindType 6. The code goes into bondRequest instead of bindRequest, and the
     * shared task is switched with setPayBySms(true) before it runs.
     */
    private void startBindPayWithPassword() {
        StatisticsHelper.onEvent(this, "bindclickPay", payRequest != null ? payRequest.spNo : "");
        StatisticsHelper.onEventStart(this, "timePay", payRequest != null ? payRequest.spNo : "");
        EventReporter.showDialog(this, 0, ResourceUtil.getString(BindSmsActivity.this, "ebpay_paying"));
        if (bindSmsTask == null) {
            bindSmsTask = (BindSmsTask) TaskFactory.getInstance().create(
                    this, 13, "BindSmsActivity");
        }
        bondRequest.smsCode = smsCodeInput.getText().toString();
        bindSmsTask.setPayBySms(true);
        bindSmsTask.setResponseCallback(this);
        bindSmsTask.execute();
    }


    /**
     * A new 515 task is created on every call. Its outcome comes back through onSuccess and
     * onFailure under id 515.
     */
    private void startCompleteCard() {
        EventReporter.showDialog(this, 0, ResourceUtil.getString(
                this, "ebpay_safe_handle"));

        CompleteCardTask task = (CompleteCardTask)
                TaskFactory.getInstance().create(this, 515, "BindSmsActivity");
        task.setResponseCallback(this);
        task.execute();
    }

    /**
     * The countdown starts before the request, so the get-code button is already disabled while
     * the send is in flight. A valid reply stores its token in bindRequest through onSuccess case
     * 5.
     */
    final void sendSms() {
        startCountdown();
        if (sendSmsTask == null) {
            sendSmsTask = (SendSmsTask) TaskFactory.getInstance().create(this, 5, "BindSmsActivity");
        }
        // prepare() runs in every SDK mode except "1".
        if (!"1".equals(WalletState.getInstance().getSdkMode())) {
            sendSmsTask.prepare();
        }
        sendSmsTask.setResponseCallback(this);
        sendSmsTask.execute();
    }

    /**
     * A null or empty text hides the tip with INVISIBLE rather than GONE, so the layout keeps its
     * space.
     */
    private void showErrorTip(String text) {
        if (!TextUtils.isEmpty(text)) {
            errorTipView.setVisibility(View.VISIBLE);
            errorTipView.setText(text);
        } else {
            errorTipView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * SetPwdCallback receives the result of PayManager's password set.
     */
    private void requestVerifyCode() {
        PayManager.getInstance().startSetPwd(BindSmsActivity.this, false, new SetPwdCallback());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        reportPageEvent("thirdNext");
        initWindow();
        // A fresh start reads the requests from PayContext. A recreation reads them from the
        // bundle written by onSaveInstanceState, and an entry of the wrong type or a missing entry
        // leaves the field unset.
        if (savedInstanceState == null) {
            bindRequest = (BindCardRequest) PayContext.getInstance().get("key_bind_card_request");
            payRequest = (PayRequest) PayContext.getInstance().get("key_pay_request");
        } else {
            Serializable binReq = savedInstanceState.getSerializable("mBindRequest");
            if (binReq != null && binReq instanceof BindCardRequest) {
                bindRequest = (BindCardRequest) binReq;
            }
            Serializable payReq = savedInstanceState.getSerializable("mPayRequest");
            if (payReq != null && payReq instanceof PayRequest) {
                payRequest = (PayRequest) payReq;
            }
            Serializable bondReq = savedInstanceState.getSerializable("mBondRequest");
            if (bondReq != null && bondReq instanceof BondPayRequest) {
                bondRequest = (BondPayRequest) bondReq;
            }
        }
        // In SDK mode "0", bindType 6 takes its bond request from PayContext instead of
        // re-registering. Otherwise a valid bind request is put back into PayContext under its own
        // key. A pay-flow request also needs a valid payRequest, or illegal state is reported and
        // the screen goes no further.
        if ("0".equals(WalletState.getInstance().getSdkMode())) {
            if (bindRequest != null && bindRequest.bindType == 6) {
                bondRequest = (BondPayRequest) PayContext.getInstance().get("request_id_bond_pay");
            } else if (bindRequest != null && bindRequest.isValid()) {
                PayContext.getInstance().put(bindRequest.getRequestKey(), bindRequest);
                if (bindRequest.isPayRequired() && payRequest != null && payRequest.isValid()) {
                    PayContext.getInstance().put(payRequest.getRequestKey(), payRequest);
                } else if (bindRequest.isPayRequired()) {
                    ErrorHandler.handleInvalidState();
                    return;
                }
            } else {
                ErrorHandler.handleInvalidState();
                return;
            }
        } else {
            if (bindRequest != null && bindRequest.isValid()) {
                PayContext.getInstance().put(bindRequest.getRequestKey(), bindRequest);
                if (bindRequest.isPayRequired() && payRequest != null && payRequest.isValid()) {
                    PayContext.getInstance().put(payRequest.getRequestKey(), payRequest);
                } else if (bindRequest.isPayRequired()) {
                    ErrorHandler.handleInvalidState();
                    return;
                }
            } else {
                ErrorHandler.handleInvalidState();
                return;
            }
        }
        setContentView(ResourceUtil.getLayoutId(this, "ebpay_activity_bind_sms"));
        initActionBar("ebpay_sms_verify");

        // bindType 6 shows the bound card's phone and cannot continue without bondRequest. Other
        // types use the bind request's phone.
        String mobile = null;
        if (bindRequest.bindType == 6) {
            if (bondRequest == null){
                ErrorHandler.handleInvalidState();
                return;
            }else {
                mobile = bondRequest.bankCard.mobile;
            }
        } else {
            mobile = bindRequest.phone;
        }

        String tipText = null;
        // Masks digits 4 to 7. For example, "12345678901" becomes "123****8901". The length check
        // keeps substring(7) in range, and shorter or missing numbers get the generic sent text.
        if (mobile != null && mobile.length() > 7) {
            String maskedPhone = mobile.substring(0, 3) + "****" + mobile.substring(7);
            tipText = String
                    .format(ResourceUtil.getString(BindSmsActivity.this,
                                    "ebpay_valid_code_sent_tips"),
                            maskedPhone);
        } else {
            tipText = ResourceUtil.getString(this, "ebpay_sms_sent");
        }

        TextView topTip = (TextView) findViewById(ResourceUtil.getViewId(this, "ebpay_tip_top_left"));
        topTip.setText(tipText);

        nextButton = (Button) findViewById(ResourceUtil.getViewId(this, "ebpay_next_btn"));
        nextButton.setOnClickListener(this);
        // Only the label changes here, so the layout's default text stays when no password
        // applies. Types 0 and 2 also accept pwdFlag "1", and the transfer pay type gets its own
        // label.
        switch (bindRequest.bindType) {
            case 0:
            case 2:
                if (WalletState.getInstance().hasPayPassword()
                        || "1".equals(bindRequest.pwdFlag)) {
                    if("pay_from_zhuanzhang".equals(payRequest.payType)){
                        nextButton.setText(ResourceUtil.getString(this,
                                "ebpay_zhuanzhuang"));
                    }else {
                        nextButton.setText(ResourceUtil.getString(this,
                                "ebpay_submit_pay"));
                    }
                }
                break;
            case 5:
                if (WalletState.getInstance().hasPayPassword()) {
                    nextButton.setText(ResourceUtil.getString(this,
                            "ebpay_pwd_done"));
                }
                break;
            case 1:
                if (WalletState.getInstance().hasPayPassword()
                        || "1".equals(bindRequest.pwdFlag)) {
                    nextButton.setText(ResourceUtil.getString(this,
                            "ebpay_pwd_done"));
                }
                break;

            case 6:
                if (WalletState.getInstance().hasPayPassword()){
                    nextButton.setText(ResourceUtil.getString(this,
                            "ebpay_submit_pay"));
                }
                break;
            default:
                break;
        }

        smsCodeInput = (EditText) findViewById(ResourceUtil.getViewId(this, "ebpay_message_vcode_id"));
        // Defaults are at most 10 characters and input style 1; the bind request may override
        // both.
        int maxSmsInputLen = 10;
        int smsInputType = 1;
        String smsSender="";
        if(bindRequest != null){
            smsSender = bindRequest.getSmsSender();
        }

        if (bindRequest != null) {
            if (!TextUtils.isEmpty(bindRequest.getSmsStyle())) {
                    // A style that does not parse falls back to 1 and is reported. Only style 0
                    // switches to a numeric keyboard: "0" gives TYPE_CLASS_NUMBER, and "abc"
                    // leaves the layout's input type.
                    try {
                        smsInputType = Integer.parseInt(bindRequest.getSmsStyle());
                    } catch (Exception e) {
                        smsInputType = 1;
                        StatisticsHelper.onEvent(this, "smsStyleNull");
                    }
            }
            if (!TextUtils.isEmpty(bindRequest.getSmsLength())) {
                    try {
                        // A length that does not parse keeps 10. For example, "6" limits the input
                        // to 6 characters, and "x" limits it to 10.
                        maxSmsInputLen = Integer.parseInt(bindRequest.getSmsLength());
                    } catch (Exception e) {
                        StatisticsHelper.onEvent(this, "smsLengthNull");
                    }
            }
            smsSender = bindRequest.getSmsSender();
            if (smsInputType == 0) {
                smsCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            smsCodeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxSmsInputLen)
            });
        }

        // Code reading from incoming SMS is enabled only when a sender is known.
        if (!TextUtils.isEmpty(smsSender)) {
            smsObserver = new SmsContentObserver(BindSmsActivity.this,
                    new Handler(), smsCodeInput, smsSender);
            getContentResolver().registerContentObserver(
                    Uri.parse("content://sms/"), true, smsObserver);
        }

        smsCodeInput.addTextChangedListener(new SmsCodeTextWatcher(this));


        getCodeButton = (TextView) findViewById(ResourceUtil.getViewId(this, "ebpay_get_vcode_id"));
        getCodeButton.setOnClickListener(new GetSmsCodeClickListener(this));

        errorTipView = (TextView) findViewById(ResourceUtil.getViewId(this, "ebpay_error_tip"));

        bottomTipView = (TextView) findViewById(ResourceUtil.getViewId(this, "ebpay_tip_bottom_right"));
        bottomTipView.setOnClickListener(this);
        // This runs last because the countdown uses getCodeButton and errorTipView, which are
        // looked up just above.
        startCountdown();
    }

    protected void reportPageEvent(final String pageId) {
        if (bindRequest == null) {
            return;
        }
        String attachInfo = "";
        // Maps bindType to the label sent with the page event. Types other than 0, 1, 2, 3 and 5
        // go to handleInvalidState, and no event is sent for them.
        switch (bindRequest.getBindType()) {
            case 0:
                attachInfo = "pay";
                break;
            case 1:
                attachInfo = "bind";
                break;
            case 2:
                attachInfo = "completion";
                break;
            case 3:
                attachInfo = "foggetPwd";
                break;
            case 5:
                attachInfo = "only_completion";
                break;
            default:
                ErrorHandler.handleInvalidState();
                return;
        }
        StatisticsHelper.onEvent(this, pageId, attachInfo);
    }

    @Override
    public void onDestroy() {
        // Clears the result kept on the pay request, then cancels the tasks tagged
        // "BindSmsActivity" and stops the observer and both timers.
        if (payRequest != null) {
            payRequest.clearPayResult();
        }
        super.onDestroy();
        TaskManager.getInstance().cancel("BindSmsActivity");
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }

        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }

        if (pageTimer != null) {
            pageTimer.cancel();
            pageTimer = null;
        }
    }

    @Override
    public void onFailure(int taskId, int errCode, String errMsg) {
        // Each case either returns after its own UI or breaks out to toast errMsg; ids not listed
        // go to the base class.
        switch (taskId) {
            // Ids 13 and 513 share this handling. errMsg is kept for dialog 3, which
            // onPrepareDialog fills in, and dialog 11 replaces it when there is no network. Only
            // id 13 is sent to statistics.
            case 13:
            case 513:
                EventReporter.dismissDialog(this, 0);
                lastErrorMessage = errMsg;
                if (errCode == BaseRequest.ERROR_NO_NETWORK) {
                    EventReporter.showDialog(this, 11, "");
                } else {
                    EventReporter.showDialog(this, 3, "");
                }
                if (taskId == 13) {
                    StatisticsHelper.onEvent(this, "bindPayAcceptFail", String.valueOf(errCode));
                }
                return;
            // Card completion: with no network, dialog 11 is shown. An empty message shows
            // nothing, and any other message falls through to the toast.
            case 515:
                EventReporter.dismissDialog(this, 0);
                if (errCode == BaseRequest.ERROR_NO_NETWORK) {
                    EventReporter.showDialog(this, 11, "");
                    return;
                } else if (TextUtils.isEmpty(errMsg)) {
                    return;
                }
                break;
            // SMS send: an empty message becomes ebpay_send_fail. With no network, dialog 11 is
            // shown instead; otherwise the message is toasted.
            case 5:
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = getString(ResourceUtil.getStringId(this, "ebpay_send_fail"));
                }
                if (errCode != BaseRequest.ERROR_NO_NETWORK) {
                    break;
                }
                EventReporter.showDialog(this, 11, "");
                return;
            // Safe verify: the field is cleared and refocused for a new code, and the error shows
            // inline through showErrorTip instead of as a toast.
            case 11:
                EventReporter.dismissDialog(this, 0);
                smsCodeInput.setText("");
                smsCodeInput.requestFocus();
                if (errCode == BaseRequest.ERROR_NO_NETWORK) {
                    EventReporter.showDialog(this, 11, "");
                } else {
                    showErrorTip(errMsg);
                }
                return;
            default:
                super.onFailure(taskId, errCode, errMsg);
                return;
        }
        EventReporter.showToast(this, errMsg);
    }

    @Override
    public void onSuccess(int taskId, Object resultObj, String msg) {
        // Ids 513 and 515 hand over to BindPayFlow, 11 moves on to the password step, and 5 keeps
        // the SMS token when the result is valid.
        switch (taskId) {
            case 513:
                EventReporter.dismissDialog(this, 0);
                BindPayFlow.getInstance().onBindPaySuccess();
                break;
            case 515:
                EventReporter.dismissDialog(this, 0);
                BindPayFlow.getInstance().onCompleteCardSuccess();
                break;
            case 5:
                PayResult payResult = (PayResult) resultObj;
                if (payResult != null && payResult.isValid()) {
                    bindRequest.setSmsToken(payResult.token);
                }
                // the observer only exists when an SMS sender is known
                if (smsObserver != null) {
                    smsObserver.onSmsSent();
                }
                break;
            case 11:
                EventReporter.dismissDialog(this, 0);
                requestVerifyCode();
                break;
            default:
                super.onSuccess(taskId, resultObj, msg);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // The code is copied before the switch, so every bind type sends what is currently typed.
        if (v == nextButton) {
            bindRequest.smsCode = smsCodeInput.getText().toString();
            // Types 0 and 1 pay directly when a password exists or pwdFlag is "1". Types 2, 5 and
            // 6 check only the password, and type 3 always takes the password path. Any other type
            // does nothing.
            switch (bindRequest.bindType) {
                case 0:
                case 1:
                    if (WalletState.getInstance().hasPayPassword()
                            || "1".equals(bindRequest.pwdFlag)) {
                        startBindPay();
                    } else {
                        verifyOrRequestCode();
                    }
                    break;
                case 2:
                    if (WalletState.getInstance().hasPayPassword()) {
                        startBindPay();
                    } else {
                        verifyOrRequestCode();
                    }
                    break;
                case 3:
                    verifyOrRequestCode();
                    break;
                case 5:
                    if (WalletState.getInstance().hasPayPassword()) {
                        startCompleteCard();
                    } else {
                        verifyOrRequestCode();
                    }
                    break;
                case 6:
                    if (WalletState.getInstance().hasPayPassword()) {
                        startBindPayWithPassword();
                    } else {
                        verifyOrRequestCode();
                    }
                    break;
            }
        } else if (v == bottomTipView) {
            // The bottom tip opens dialog 23.
            EventReporter.showDialog(this, 23, "");
        }
        // Ends the timeSms timing on every click, including bottom-tip clicks and unhandled types.
        StatisticsHelper.onEventEnd(this, "timeSms");
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        // Dialog 3 is the failure dialog from onFailure ids 13 and 513. It has one confirm button,
        // touching outside cannot dismiss it, and the button's listener receives this activity.
        if (id == 3) {
            ConfirmDialog confirmDialog = (ConfirmDialog) dialog;
            confirmDialog.setMessage(lastErrorMessage);
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.hideNegativeButton();
            confirmDialog.setPositiveButton(ResourceUtil.getStringId(this, "ebpay_confirm"),
                    new ErrorConfirmClickListener(this));
        } else {
            super.onPrepareDialog(id, dialog);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read back in onCreate.
        outState.putSerializable("mBindRequest", bindRequest);
        outState.putSerializable("mPayRequest", payRequest);
        outState.putSerializable("mBondRequest", bondRequest);
    }

    /**
     * When the request needs it, safe verification runs first, and its success reaches
     * requestVerifyCode through onSuccess case 11.
     */
    private void verifyOrRequestCode() {
        if (bindRequest.needSafeVerify()) {
            EventReporter.showDialog(this, 0, ResourceUtil.getString(BindSmsActivity.this, "ebpay_safe_handle"));
            if (safeVerifyTask == null) {
                safeVerifyTask = (SafeVerifyTask) TaskFactory.getInstance()
                        .create(this, 11, "BindSmsActivity");
            }
            safeVerifyTask.setResponseCallback(this);
            safeVerifyTask.execute();
        } else {
            requestVerifyCode();
        }
    }

    private void startCountdown() {
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
        // The countdown lasts 60 000 ms with 1 000 ms ticks, which is 60 ticks. resetGetCodeButton
        // is the method here that enables the button again.
        resendTimer = new SmsCountDownTimer(this, 60 * 1000, 1000);

        resendTimer.start();
        getCodeButton.setEnabled(false);
        // Clears any earlier inline error when a new code is requested.
        showErrorTip("");
    }

    @Override
    void updateNextButton(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    /** After a failed bind and pay the result page tells why; other binds stay for another code. */
    @Override
    void onErrorConfirmed() {
        EventReporter.dismissDialog(this, 3);
        if (bindRequest.isPayRequired()) {
            PayResultActivity.PayInfo info = new PayResultActivity.PayInfo();
            info.failTip = lastErrorMessage;
            BindPayFlow.getInstance().showPayFailure(this, info, 0, true);
        }
    }

    @Override
    protected void resetGetCodeButton() {
        // Cancels the running countdown, then restores the get-code label and enables the button.
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
        getCodeButton.setText(ResourceUtil.getString(BindSmsActivity.this, "ebpay_get_sms_code"));
        getCodeButton.setEnabled(true);
    }

}
