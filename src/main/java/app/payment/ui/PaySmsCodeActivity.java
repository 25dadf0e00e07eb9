/*
 * Runs the SMS-code step of a payment. It requests a code, takes the code the user types and
 * submits the payment with it. onCreate restores the bond, pay and password requests from saved
 * state or PayContext and puts them back into PayContext. It then builds the views and immediately
 * calls requestSmsCode. Task id 5 is the code request and id 13 the payment, and onSuccess and
 * onFailure branch on these ids. Each request starts a 60-second countdown with the get-code link
 * disabled, and resetGetCodeButton cancels it and re-enables the link. firstRequest limits the
 * progress dialog and the one-time input setup to the first code response.
 */
package app.payment.ui;

import android.app.Dialog;
import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;

import app.wallet.payment.ErrorHandler;
import app.pay.model.BondPayRequest;
import app.pay.model.PasswordRequest;
import app.pay.model.PayRequest;
import app.pay.model.PayResult;
import com.wallet.paysdk.beans.BindSmsTask;
import com.wallet.app.task.SendSmsTask;
import com.wallet.paysdk.beans.TaskFactory;
import com.wallet.base.core.model.BankCardInfo;
import com.wallet.pay.common.stat.StatisticsHelper;
import pay.keyboard.ConfirmDialog;
import com.wallet.base.framework.beans.PayContext;
import com.wallet.base.framework.beans.TaskManager;
import pay.util.EventReporter;
import pay.util.InputValidator;
import pay.util.ResourceUtil;
import com.wallet.pay.core.util.sms.SmsContentObserver;

public class PaySmsCodeActivity extends PayBaseActivity implements View.OnClickListener {

    private LinearLayout payLayout;

    private Button nextButton;

    private ImageButton closeButton;

    private EditText smsCodeInput;

    private TextView tipView;

    private TextView titleView;

    private CountDownTimer countDownTimer;

    TextView getCodeView;

    private PayRequest payRequest;
    
    private PasswordRequest pwdRequest;
    
    private BondPayRequest bondRequest;

    private SendSmsTask smsTask;
    private BindSmsTask payTask;

    private SmsContentObserver smsObserver;

    /**
     * True until the first code response or failure arrives. It gates the progress dialog in
     * requestSmsCode and the input setup in onSuccess, and onCreate resets it.
     */
    private boolean firstRequest = true;

    private BankCardInfo cardInfo;
    /**
     * Chooses between the pay-by-SMS tip and the code-sent tip. It is saved and restored with the
     * instance state.
     */
    private boolean paySmsCode;

    View paySmsLayout;

    private void registerSmsObserver(String deliverId) {
        if (smsObserver == null) {
            if (!TextUtils.isEmpty(deliverId)) {
                getActivity();
                Handler handler = new Handler();
                smsObserver = new SmsContentObserver(this, handler,
                        smsCodeInput, deliverId);
                getContentResolver()
                        .registerContentObserver(
                                Uri.parse("content://sms/"),
                                true, smsObserver);
            }
        } else {
            if (!TextUtils.isEmpty(deliverId)) {
                smsObserver.updateDeliverId(deliverId);
            }
        }
    }

    private void requestSmsCode() {
        // The previous timer is cancelled first so that a resend never leaves two countdowns
        // running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new SmsCountDownTimer(PaySmsCodeActivity.this,
                60000L, 1000L);
        countDownTimer.start();
        getCodeView.setEnabled(false);
        // The progress dialog appears only for the first request, and resends show none.
        if (firstRequest) {
            EventReporter.showDialog(this, 0, "");
        }
        getCodeView.setClickable(false);
        // The task is created once under the tag "PwdPaySmsActivity", which onDestroy cancels.
        // resetParams runs before every execute.
        if (smsTask == null) {
            TaskFactory taskFactory = TaskFactory.getInstance();
            smsTask = (SendSmsTask) taskFactory.create(this,
                    5,
                    "PwdPaySmsActivity");
        }
        smsTask.resetParams();
        smsTask.setResponseCallback(this);
        smsTask.execute();
    }

    /**
     * An invalid code shows a toast, focuses the field and returns before any statistics or task
     * run. The sp statistic value stays "" when payRequest is null.
     */
    private void confirmPay() {
        if (!InputValidator
                .isValidSmsCode(smsCodeInput.getText().toString())) {
            getActivity();
            getActivity();
            EventReporter
                    .showToast(
                            PaySmsCodeActivity.this,
                            ResourceUtil
                                    .getString(this,
                                            "ebpay_error_cer"));
            smsCodeInput.requestFocus();
            return;
        }
        // set mSpNo
        String sp = "";
        if (payRequest != null) {
            sp = payRequest.spNo;
        }
        // statistic onekeyclickpay_spno
        getActivity();
        StatisticsHelper.onEvent(PaySmsCodeActivity.this,
                "onekeyClickpay", sp);
        getActivity();
        StatisticsHelper.onEventEnd(PaySmsCodeActivity.this,
                "timeAllPay", sp);
        getActivity();
        StatisticsHelper.onEventStart(PaySmsCodeActivity.this,
                "timePay", sp);
        EventReporter.showDialog(this, 0,
                ResourceUtil.getString(this, "ebpay_paying"));
        // The typed code goes on bondRequest, the same object onCreate put into PayContext, and
        // then the payment task (id 13) runs with pay-by-SMS set.
        bondRequest.smsCode = smsCodeInput.getText().toString();
        if (payTask == null) {
            TaskFactory taskFactory = TaskFactory.getInstance();
            payTask = (BindSmsTask) taskFactory.create(this,
                    13,
                    "PwdPaySmsActivity");
        }
        payTask.setResponseCallback(this);
        payTask.setPayBySms(true);
        payTask.execute();
    }

    /**
     * Enables or disables payLayout, the clickable area routed to confirmPay in onClick.
     * nextButton itself is only restyled with the normal or disabled logo and colour.
     */
    final void updateNextButton(boolean enabled) {
        payLayout.setEnabled(enabled);
        if (enabled) {
            getActivity();
            nextButton
                    .setCompoundDrawablesWithIntrinsicBounds(
                            ResourceUtil
                                    .getDrawableId(this, "wallet_base_pwdpay_logo_normal"),
                            0, 0, 0);
            getActivity();
            nextButton.setTextColor(ResourceUtil.getColor(this,
                    "ebpay_white"));
        } else {
            getActivity();
            nextButton
                    .setCompoundDrawablesWithIntrinsicBounds(
                            ResourceUtil
                                    .getDrawableId(this, "wallet_base_pwdpay_logo_disable"),
                            0, 0, 0);
            getActivity();
            nextButton.setTextColor(ResourceUtil.getColor(this,
                    "ebpay_gray_disable"));
        }
    }

    @Override
    public void onFailure(int taskId, int errCode, String errMsg) {
        // A failed code request clears firstRequest, so a later success skips the input setup. The
        // error shows both in the tip line and as a toast, and the countdown is not touched here.
        if (taskId == 5) {
            EventReporter.dismissDialog(this, 0);
            if (firstRequest) {
                firstRequest = false;
            }
            tipView.setText(errMsg);
            EventReporter.showToast(this, errMsg);
        } else if (taskId == 13) {
            EventReporter.dismissDialog(this, 0);
            getActivity();
            EventReporter.showToast(this, errMsg);
            getActivity();
            StatisticsHelper.onEvent(this,
                    "onekeyPayAcceptFail",
                    String.valueOf(errCode));
        } else {
            super.onFailure(taskId, errCode, errMsg);
        }
    }

    @Override
    public void onSuccess(int taskId, Object result, String msg) {
        // The mobile number is masked as its first three characters, "****" and everything from
        // index 7. For example "13812345678" becomes "138****5678". A number of 7 characters or
        // fewer, or none, gets the generic sent tip.
        if (taskId == 5) {
            EventReporter.dismissDialog(this, 0);
            PayResult payResult = null;
            if (result != null && result instanceof PayResult) {
                payResult = (PayResult) result;
                String mobile = cardInfo.mobile;
                if (mobile != null && mobile.length() > 7) {
                    mobile = cardInfo.mobile.substring(0, 3) + "****"
                            + cardInfo.mobile.substring(7);
                    if (paySmsCode) {
                        getActivity();
                        tipView.setText(String.format(
                                        ResourceUtil
                                                .getString(this,
                                                        "ebpay_pay_by_sms_code_tip"),
                                        mobile));
                    } else {
                        getActivity();
                        tipView.setText(String.format(
                                        ResourceUtil
                                                .getString(this,
                                                        "ebpay_valid_code_sent"),
                                        mobile));
                    }
                } else {
                    getActivity();
                    tipView.setText(ResourceUtil.getString(this,
                            "ebpay_valid_code_sent_tips1"));
                }
                // The returned token is kept on bondRequest for the payment step.
                bondRequest.smsToken = payResult.token;
                registerSmsObserver(payResult.deliverId);
            }
            // The first response sets up the input. smsStyle "0" switches to a numeric keypad, the
            // default 1 leaves the type alone, and unparsable text logs a statistic and keeps the
            // default. smsLength "6" gives a 6-character limit, and missing or bad text keeps 10.
            // If result is not a PayResult, this setup is skipped but firstRequest is still
            // cleared.
            if (firstRequest) {
                firstRequest = false;
                if (smsCodeInput != null && payResult != null) {
                    int type = 1;
                    InputFilter[] filters;
                    if (!TextUtils.isEmpty(payResult.smsStyle)) {
                        try {
                            type = Integer.parseInt(payResult.smsStyle);
                        } catch (Exception e) {
                            StatisticsHelper
                                    .onEvent(this,
                                            "smsStyleNull");
                        }
                    }
                    int length = 10;
                    if (!TextUtils.isEmpty(payResult.smsLength)) {
                        try {
                            length = Integer.parseInt(payResult.smsLength);
                        } catch (Exception e) {
                            StatisticsHelper.onEvent(PaySmsCodeActivity.this,
                                    "smsLengthNull");
                        }
                    }
                    if (type == 0) {
                        smsCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                    // filter
                    filters = new InputFilter[] {new InputFilter.LengthFilter(
                            length) };
                    smsCodeInput.setFilters(filters);
                }
            }
        } else {
            super.onSuccess(taskId, result, msg);
        }
    }
    
    @Override
    public void onBackPressed() {
        // The page closes through finishPage rather than the base back handling, with a cancelled
        // result naming PwdPayActivity.
        super.finishPage();
        Intent intent = new Intent();
        intent.setClass(this, PwdPayActivity.class);
        setResult(RESULT_CANCELED, intent);
    };

    @Override
    public void onClick(View view) {
        // payLayout submits, the get-code link asks for a new code, and tip_bottom_right opens
        // dialog 23.
        if (view == payLayout) {
            confirmPay();
        } else if (view == getCodeView) {
            requestSmsCode();
        } else {
            int id = view.getId();
            getActivity();
            if (id == ResourceUtil.getViewId(
                    this, "tip_bottom_right")) {
                EventReporter.showDialog(this, 23, "");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        hasCustomWindow = true;
        // The soft keyboard is requested as visible on entry, for typing the code.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // save data
        boolean pay = false;
        // Restored values are type-checked before casting, except pwdRequest. On a fresh start the
        // requests come from PayContext and the flag from the "pay_by_smscode" extra, defaulting
        // to false.
        if (savedInstanceState != null) {
            pwdRequest = (PasswordRequest) savedInstanceState.getSerializable("mPwdRequest");
            Serializable s = savedInstanceState.getSerializable("mBondRequest");
            if (s != null && s instanceof BondPayRequest) {
                bondRequest = (BondPayRequest)s;
            }
            s = savedInstanceState.getSerializable("mPayRequest");
            if (s != null && s instanceof PayRequest) {
                payRequest = (PayRequest)s;
            }
            s = savedInstanceState.getSerializable("payBySmsCode");
            
            if (s != null && s instanceof Boolean) {
                pay = (Boolean)s;
                paySmsCode = pay;
            }
        } else {
            pwdRequest = (PasswordRequest) PayContext.getInstance().get("key_pwd_request");
            bondRequest = (BondPayRequest) PayContext.getInstance().get("request_id_bond_pay");
            payRequest = (PayRequest) PayContext.getInstance().get("key_pay_request");
            pay = getIntent().getBooleanExtra("pay_by_smscode", false);
            paySmsCode = pay;
        }
        // Reset on every creation, so a recreated page treats its next code response as the first.
        firstRequest = true;
        // If any request is missing, the error handler runs and onCreate returns before any layout
        // or code request.
        if (bondRequest == null || payRequest == null || pwdRequest == null) {
            ErrorHandler.handleInvalidState();
            return;
        }
        // set data
        PayContext.getInstance().put(bondRequest.getRequestKey(), bondRequest);
        PayContext.getInstance().put(payRequest.getRequestKey(), payRequest);
        PayContext.getInstance().put(pwdRequest.getRequestKey(), pwdRequest);
        cardInfo = bondRequest.bankCard;
        getActivity();
        setContentView(ResourceUtil.getLayoutId(this,
                "ebpay_layout_abc_sms"));
        getActivity();
        paySmsLayout = findViewById(ResourceUtil
                .getViewId(this, "ebpay_paysms_layout"));
        paySmsLayout.setVisibility(View.VISIBLE);
        getActivity();
        nextButton = (Button) findViewById(ResourceUtil
                .getViewId(this, "next_btn"));
        getActivity();
        payLayout = (LinearLayout) findViewById(ResourceUtil
                .getViewId(this, "layout_pay"));
        payLayout.setOnClickListener(this);
        // The pay area starts disabled until updateNextButton enables it.
        updateNextButton(false);
        getActivity();
        smsCodeInput = (EditText) findViewById(ResourceUtil
                .getViewId(this,
                        "ebpay_message_vcode_id"));
        // find header view
        getActivity();
        titleView = (TextView) findViewById(ResourceUtil
                .getViewId(this,
                        "ebpay_title_text"));
        getActivity();
        titleView
                .setText(ResourceUtil
                        .getStringId(this,
                                "ebpay_input_sms_vcode"));
        getActivity();
        closeButton = (ImageButton) findViewById(ResourceUtil
                .getViewId(this, "btn_close"));
        closeButton.setOnClickListener(new BackPressListener(this));
        // set text change listener.
        smsCodeInput.addTextChangedListener(new SmsCodeTextWatcher(this));
        getActivity();
        tipView = (TextView) findViewById(ResourceUtil
                .getViewId(this, "tip_top_left"));
        getActivity();
        getCodeView = (TextView) findViewById(ResourceUtil
                .getViewId(this, "ebpay_get_vcode_id"));
        getCodeView.setOnClickListener(this);
        getActivity();
        findViewById(ResourceUtil.getViewId(this, "tip_bottom_right"))
                .setOnClickListener(this);
        // Runs last because it uses getCodeView, and the response writes to tipView, so both must
        // be found first.
        requestSmsCode();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Dialog 35 is a ConfirmDialog, and its text and buttons are set in onPrepareDialog.
        if (id == 35) {
            getActivity();
            return new ConfirmDialog(this);
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the tasks under this page's tag, unregisters the SMS observer and stops the
        // countdown.
        TaskManager.getInstance().cancel("PwdPaySmsActivity");
        // unregister smsObserver
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsHelper.onPageEnd(this, "PwdPaySmsAct");
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            // Dialog 35 shows the last error with a single confirm button. Dialog 3 shows it with
            // both buttons.
            case 35: {
                ConfirmDialog d = (ConfirmDialog) dialog;
                d.setMessage(lastErrorMessage);
                d.setPositiveButton(
                        ResourceUtil.getString(this,
                                "ebpay_confirm"),
                        new ErrorConfirmClickListener(this));
                d.hideNegativeButton();
                break;
            }
            case 3: {
                ConfirmDialog d = (ConfirmDialog) dialog;
                d.setMessage(lastErrorMessage);
                d.showBothButtons();
                break;
            }
            default:
                super.onPrepareDialog(id, dialog);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsHelper.onPageStart(this, "PwdPaySmsAct");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys match the ones onCreate reads back. paySmsCode is boxed to Boolean, which is
        // the type that check expects.
        outState.putSerializable("mBondRequest", bondRequest);
        outState.putSerializable("mPayRequest", payRequest);
        outState.putSerializable("mPwdRequest", pwdRequest);
        outState.putSerializable("payBySmsCode", paySmsCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void resetGetCodeButton() {
        // Stops any countdown and restores the get-code label, then re-enables the link for
        // another request.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        getActivity();
        getCodeView.setText(ResourceUtil.getString(this,
                "ebpay_get_sms_code"));
        getCodeView.setEnabled(true);
        getCodeView.setClickable(true);
    }
}
