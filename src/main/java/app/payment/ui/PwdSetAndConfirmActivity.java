/*
 * Collects a new six-digit password on two panels and submits it through one of several tasks.
 * onCreate reads pwdRequest, bindRequest and payRequest from saved state or from PayContext,
 * checks that the ones it needs are present, and stores them back into PayContext under their
 * request keys. onLengthChanged moves from the set panel to the confirm panel and enables the done
 * button only when the two entries match; ConfirmPwdClickListener then leads to onConfirmClick.
 * Every task is created with the tag "PwdSetAndConfirmActivity", which onDestroy cancels. Three
 * mismatches while the confirm panel is shown send the user back to the set panel.
 */
package app.payment.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import app.net.BaseRequest;
import app.pay.model.BindCardRequest;
import app.pay.model.PasswordRequest;
import app.pay.model.PayRequest;
import app.wallet.payment.ErrorHandler;
import app.payment.task.BindCardTask;
import app.payment.task.ModifyPwdTask;
import com.wallet.paysdk.beans.BindSmsTask;
import app.payment.task.CompleteCardTask;
import app.payment.task.SetPwdRequestTask;
import app.payment.task.SetPwdTask;
import com.wallet.paysdk.beans.TaskFactory;
import com.wallet.base.framework.beans.PayContext;
import com.wallet.base.framework.beans.TaskManager;
import pay.flow.BindPayFlow;
import pay.flow.PayManager;
import pay.keyboard.PasswordInputView;
import com.wallet.pay.common.stat.StatisticsHelper;
import pay.util.EventReporter;
import pay.util.ResourceUtil;

import java.io.Serializable;

/**
 * Two-step screen: six digits are entered on the set panel, repeated on the confirm panel, then
 * sent by a task chosen from pwdRequest.pwdVersion and the bind type. Results return through
 * onSuccess and onFailure, keyed by task type.
 */
public class PwdSetAndConfirmActivity extends PayBaseActivity implements PasswordInputView.LengthListener {
    /**
     * Counts mismatches counted by onPwdMismatch. It is set back to 0 only when the third mismatch
     * returns to the set panel; going back with the back key leaves it unchanged.
     */
    private int failCount = 0;
    private View forgetPwdConfirmView;
    private View layoutConfirm;
    private View layoutSet;
    private PasswordInputView pwdInputConfirm;
    private PasswordInputView pwdInputSet;
    /**
     * password holds the digits from the set panel and newPassword the confirmed ones. The object
     * is also kept in PayContext under its request key.
     */
    PasswordRequest pwdRequest;
    private TextView tipConfirmView;
    private TextView tipSetView;

    private Button doneButton;
    private TextView errorTipView;

    /**
     * Each task field is created on first use and reused on retries. Their results arrive with
     * task types 259 (modify), 260 (set), 13 (pay) and 513 (bind).
     */
    private ModifyPwdTask modifyPwdTask;
    private SetPwdTask setPwdTask;
    private BindSmsTask payTask;
    private BindCardTask bindTask;

    /**
     * May be null only when pwdVersion is 2. For version 0, its bind type chooses the submit path
     * and the done label.
     */
    private BindCardRequest bindRequest;
    private PayRequest payRequest;

    private CountDownTimer countDownTimer;

    /**
     * All four animations are loaded in onCreate. The left pair plays when moving to the confirm
     * panel, and the right and left pair when moving back.
     */
    private Animation slideToLeftAnim;
    private Animation slideFromRightAnim;
    private Animation slideToRightAnim;
    private Animation slideFromLeftAnim;

    /**
     * Shows the wait dialog and runs task type 515, a new task on each call. On success the bind
     * flow is cancelled and the activity closes. Failures reach super.onFailure unless the code is
     * 100038.
     */
    private void startCompleteCard() {
        getActivity();
        EventReporter.showDialog(this, 0, ResourceUtil.getString(this, "ebpay_safe_handle"));
        TaskFactory taskFactory = TaskFactory.getInstance();
        getActivity();
        CompleteCardTask createTask = (CompleteCardTask) taskFactory.create(this, 515, "PwdSetAndConfirmActivity");
        createTask.setResponseCallback(this);
        createTask.execute();
    }

    /**
     * Runs task type 262 with an empty wait message, a new task on each call. On success
     * PayManager is told the password was set, with an empty string.
     */
    private void startSetPwdRequest() {
        EventReporter.showDialog(this, 0, "");
        SetPwdRequestTask createTask = (SetPwdRequestTask) TaskFactory.getInstance().create(this, 262, "PwdSetAndConfirmActivity");
        createTask.setResponseCallback(this);
        createTask.execute();
    }

    /**
     * Dispatches by pwdVersion, then for version 0 by bind type. For example, version 0 with bind
     * type 3 runs the set-password task and logs findPWD with the pay request's spNo, or an empty
     * string if there is no pay request. Version 1 and unknown bind types do nothing.
     */
    final void onConfirmClick() {
        pwdRequest.newPassword = getConfirmPwd();
        switch (pwdRequest.pwdVersion) {
            case 0:
                switch (bindRequest.getBindType()) {
                    case 0:
                    case 2:
                        startPayTask();
                        return;
                    case 1:
                        startBindTask();
                        return;
                    case 3:
                        startSetPwdTask();
                        String spNo = this.payRequest != null ? this.payRequest.spNo : "";
                        StatisticsHelper.onEvent(this, "findPWD", spNo);
                        return;
                    case 5:
                        startCompleteCard();
                        return;
                    default:
                        return;
                }
            case 2:
                startModifyPwdTask();
                return;
            case 3:
                startSetPwdRequest();
                return;
            default:
                return;
        }
    }

    /**
     * Example: the first and second mismatches clear only the confirm input. The third, while the
     * confirm panel is shown, returns to the set panel and resets the count. If that panel is
     * hidden, the count stays at 3 or more and nothing is cleared.
     */
    final void onPwdMismatch() {
        showError(ResourceUtil.getStringId(this, "ebpay_pwd_changed"));
        int attempts = this.failCount + 1;
        this.failCount = attempts;
        if (attempts >= 3) {
            if (layoutConfirm.isShown()) {
                showSetPanel();
                this.failCount = 0;
                return;
            }
            return;
        }
        clearConfirmInput();
    }

    /**
     * The task is built once and reused. newPassword is refreshed on each call, so a retry sends the
     * current confirm input.
     */
    private void startSetPwdTask() {
        getActivity();
        EventReporter.showDialog(this, 0, ResourceUtil.getString(this, "ebpay_safe_handle"));
        pwdRequest.newPassword = getConfirmPwd();
        if (setPwdTask == null) {
            TaskFactory taskFactory = TaskFactory.getInstance();
            getActivity();
            setPwdTask = (SetPwdTask) taskFactory.create(this, 260, "PwdSetAndConfirmActivity");
        }
        setPwdTask.setResponseCallback(this);
        setPwdTask.execute();
    }

    /**
     * Called whenever the set panel is restored or typing resumes on the confirm panel.
     */
    private void hideErrorAndForget() {
        errorTipView.setVisibility(View.GONE);
        forgetPwdConfirmView.setVisibility(View.GONE);
    }

    /**
     * Must run after setContentView, because every view is looked up by resource name. It also
     * registers this activity as the length listener of the confirm box.
     */
    private void initConfirmViews() {
        layoutConfirm = findViewById(ResourceUtil.getViewId(this, "layout_confirm"));
        this.tipConfirmView = (TextView) findViewById(ResourceUtil.getViewId(this, "pwd_tip_confirm"));
        this.tipConfirmView.setText(ResourceUtil.getStringId(this, "ebpay_pwd_confim_tip"));
        this.pwdInputConfirm = (PasswordInputView) findViewById(ResourceUtil.getViewId(this, "pwd_input_box_confirm"));
        this.pwdInputConfirm.setShowInputMethod(true);
        this.doneButton = (Button) findViewById(ResourceUtil.getViewId(this, "pwd_done_confirm"));
        this.errorTipView = (TextView) findViewById(ResourceUtil.getViewId(this, "error_tip_confirm"));
        this.forgetPwdConfirmView = findViewById(ResourceUtil.getViewId(this, "forget_pwd_confirm"));
        this.forgetPwdConfirmView.setVisibility(View.GONE);
        hideErrorAndForget();
        this.pwdInputConfirm.setLengthListener(this);
    }

    /**
     * Both boxes share one length listener, so onLengthChanged tells them apart by which panel is
     * visible.
     */
    private void initSetViews() {
        layoutSet = findViewById(ResourceUtil.getViewId(this, "layout_set"));
        this.tipSetView = (TextView) findViewById(ResourceUtil.getViewId(this, "pwd_tip_set"));
        this.tipSetView.setText(ResourceUtil.getStringId(this, "ebpay_pwd_set_tip"));
        this.pwdInputSet = (PasswordInputView) findViewById(ResourceUtil.getViewId(this, "pwd_input_box_set"));
        this.pwdInputSet.setShowInputMethod(true);
        this.pwdInputSet.setLengthListener(this);
    }

    /**
     * Sets pwdType 3 before the task runs, the same value PwdCheckActivity sets before it opens
     * this screen.
     */
    private void startModifyPwdTask() {
        pwdRequest.newPassword = getConfirmPwd();
        pwdRequest.pwdType = 3;
        getActivity();
        EventReporter.showDialog(this, 0, ResourceUtil.getString(this, "ebpay_safe_handle"));
        if (modifyPwdTask == null) {
            TaskFactory taskFactory = TaskFactory.getInstance();
            getActivity();
            modifyPwdTask = (ModifyPwdTask) taskFactory.create(this, 259, "PwdSetAndConfirmActivity");
        }
        modifyPwdTask.setResponseCallback(this);
        modifyPwdTask.execute();
    }

    private void showError(int resId) {
        errorTipView.setVisibility(View.VISIBLE);
        errorTipView.setText(resId);
    }

    /**
     * Clears both inputs so the new password must be typed twice again, and hides the error tip
     * and forget link. It leaves failCount unchanged.
     */
    private void showSetPanel() {
        layoutConfirm.startAnimation(slideToRightAnim);
        layoutConfirm.setVisibility(View.GONE);
        pwdInputConfirm.clearPwd();
        layoutSet.setVisibility(View.VISIBLE);
        pwdInputSet.clearPwd();
        layoutSet.startAnimation(slideFromLeftAnim);
        pwdInputSet.requestFocus();
        hideErrorAndForget();
    }

    /**
     * Runs task type 513. On success the bind-pay flow finishes and the pending verification with
     * PayManager is cancelled, while this activity stays open.
     */
    private void startBindTask() {
        getActivity();
        EventReporter.showDialog(this, 0, ResourceUtil.getString(this, "ebpay_safe_handle"));
        if (bindTask == null) {
            TaskFactory taskFactory = TaskFactory.getInstance();
            getActivity();
            bindTask = (BindCardTask) taskFactory.create(this, 513, "PwdSetAndConfirmActivity");
        }
        bindTask.setResponseCallback(this);
        bindTask.execute();
    }

    /**
     * Logs a click event and starts a timePay timer, both keyed by spNo (empty if there is no pay
     * request), before running task type 13.
     */
    private void startPayTask() {
        String spNo = this.payRequest != null ? this.payRequest.spNo : "";
        StatisticsHelper.onEvent(this, "bindclickPay", spNo);
        getActivity();
        StatisticsHelper.onEventStart(this, "timePay", spNo);
        getActivity();
        EventReporter.showDialog(this, 0, ResourceUtil.getString(this, "ebpay_paying"));
        if (payTask == null) {
            TaskFactory taskFactory = TaskFactory.getInstance();
            getActivity();
            payTask = (BindSmsTask) taskFactory.create(this, 13, "PwdSetAndConfirmActivity");
        }
        payTask.setResponseCallback(this);
        payTask.execute();
    }

    public String getConfirmPwd() {
        return pwdInputConfirm.getPwd();
    }

    public String getSetPwd() {
        return pwdInputSet.getPwd();
    }

    public void clearConfirmInput() {
        pwdInputConfirm.clearPwd();
    }

    @Override
    public void onFailure(int taskType, int errCode, String message) {
        // Every handled type closes the wait dialog first. Type 259 reports a change failure, while
        // 260 and 262 report a set failure. For 262, codes 100048 and 100045 get a toast rather
        // than dialog 3, and unhandled types go to super.
        if (100038 == errCode && 12 != taskType) {
            EventReporter.dismissDialog(this, 0);
            if (BaseRequest.ERROR_NO_NETWORK == errCode) {
                EventReporter.showDialog(this, 11, "");
            } else {
                getActivity();
                EventReporter.showToast(this, message, 1);
            }
            showSetPanel();
        } else if (259 == taskType) {
            EventReporter.dismissDialog(this, 0);
            PayManager.getInstance().notifyModifyPwdFailed(errCode, message);
            if (BaseRequest.ERROR_NO_NETWORK == errCode) {
                EventReporter.showDialog(this, 11, "");
            } else {
                this.lastErrorMessage = message;
                EventReporter.showDialog(this, 3, "");
            }
        } else if (260 == taskType) {
            EventReporter.dismissDialog(this, 0);
            if (BaseRequest.ERROR_NO_NETWORK == errCode) {
                EventReporter.showDialog(this, 11, "");
            } else {
                getActivity();
                EventReporter.showToast(this, message);
            }
            PayManager.getInstance().notifySetPwdFailed(errCode, message);
        } else if (13 == taskType || 513 == taskType) {
            EventReporter.dismissDialog(this, 0);
            this.lastErrorMessage = message;
            if (BaseRequest.ERROR_NO_NETWORK == errCode) {
                EventReporter.showDialog(this, 11, "");
            } else {
                EventReporter.showDialog(this, 3, "");
            }
            if (13 == taskType) {
                getActivity();
                StatisticsHelper.onEvent(this, "bindPayAcceptFail", String.valueOf(errCode));
            }
        } else if (262 == taskType) {
            EventReporter.dismissDialog(this, 0);
            if (BaseRequest.ERROR_NO_NETWORK == errCode) {
                EventReporter.showDialog(this, 11, "");
            } else if (100048 != errCode && 100045 != errCode) {
                this.lastErrorMessage = message;
                EventReporter.showDialog(this, 3, "");
            } else {
                EventReporter.showToast(this, message, 1);
            }
            PayManager.getInstance().notifySetPwdFailed(errCode, message);
        } else {
            super.onFailure(taskType, errCode, message);
        }
    }

    @Override
    public void onSuccess(int taskType, Object result, String msg) {
        // Types 259 and 515 fall through to closeWithResult(1). Types 260, 513 and 262 return
        // without closing this activity here.
        if (259 == taskType) {
            EventReporter.dismissDialog(this, 0);
            PayManager.getInstance().notifyModifyPwdSuccess(getConfirmPwd());
            getActivity();
            getActivity();
            EventReporter.showToast(this, ResourceUtil.getString(this, "ebpay_modify_success"));
        } else if (260 == taskType) {
            EventReporter.dismissDialog(this, 0);
            PayManager.getInstance().notifySetPwdSuccess(getConfirmPwd());
            return;
        } else if (513 == taskType) {
            EventReporter.dismissDialog(this, 0);
            BindPayFlow.getInstance().finishPayFlow();
            PayManager.getInstance().cancelVerify("");
            return;
        } else if (515 == taskType) {
            EventReporter.dismissDialog(this, 0);
            BindPayFlow.getInstance().cancelFlow();
            PayManager.getInstance().cancelVerify("");
        } else if (262 == taskType) {
            EventReporter.dismissDialog(this, 0);
            PayManager.getInstance().notifySetPwdSuccess("");
            return;
        } else {
            super.onSuccess(taskType, result, msg);
            return;
        }
        closeWithResult(1);
    }

    @Override
    public void onLengthChanged(int length) {
        // Every length change disables the done button first. Only six confirm digits that match
        // the set digits enable it again.
        doneButton.setEnabled(false);
        // A full six-digit password was entered.
        if (length == 6) {
            // On the set panel, six digits are kept as pwdRequest.password and the view slides to
            // the confirm panel without any check.
            if (layoutSet.getVisibility() == View.VISIBLE) {
                pwdRequest.password = getSetPwd();
                layoutSet.startAnimation(slideToLeftAnim);
                layoutSet.setVisibility(View.GONE);
                layoutConfirm.setVisibility(View.VISIBLE);
                layoutConfirm.startAnimation(slideFromRightAnim);
                pwdInputConfirm.requestFocus();
                return;
            }
            // Example: set 123456, then confirm 123465, and a mismatch is counted. A null stored
            // password also counts as a mismatch.
            if (this.pwdRequest.password == null || !this.pwdRequest.password.equals(getConfirmPwd())) {
                onPwdMismatch();
                return;
            } else {
                this.pwdRequest.newPassword = getConfirmPwd();
                this.doneButton.setEnabled(true);
                return;
            }
        }
        // Typing again on the confirm panel hides the previous error and the forget link.
        if (length > 0 && layoutConfirm.getVisibility() == View.VISIBLE) {
            doneButton.setEnabled(false);
            hideErrorAndForget();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the confirm panel only returns to the set panel. From the set panel, a
        // version-3 request is removed from PayContext before leaving.
        if (layoutConfirm.isShown()) {
            showSetPanel();
            return;
        }
        if (pwdRequest != null && 3 == pwdRequest.pwdVersion) {
            PayContext.getInstance().remove("key_pwd_request");
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        // Saved state takes priority over PayContext. Each entry is used only if it is present and
        // of the right type, so a missing one stays null.
        if (savedInstanceState != null) {
            Serializable req = savedInstanceState.getSerializable("mPwdRequest");
            if (req != null && (req instanceof PasswordRequest)) {
                pwdRequest = (PasswordRequest) req;
            }
            req = savedInstanceState.getSerializable("mBindRequest");
            if (req != null && (req instanceof BindCardRequest)) {
                bindRequest = (BindCardRequest) req;
            }
            req = savedInstanceState.getSerializable("mPayRequest");
            if (req != null && (req instanceof PayRequest)) {
                payRequest = (PayRequest) req;
            }
        } else {
            bindRequest = (BindCardRequest) PayContext.getInstance().get("key_bind_card_request");
            payRequest = (PayRequest) PayContext.getInstance().get("key_pay_request");
            pwdRequest = (PasswordRequest) PayContext.getInstance().get("key_pwd_request");
        }
        // Without pwdRequest, ErrorHandler.handleInvalidState is called and onCreate returns
        // before setContentView, so no views are set up.
        if (pwdRequest == null) {
            ErrorHandler.handleInvalidState();
            return;
        }
        // Version 2 needs only pwdRequest. Other versions also need bindRequest, plus payRequest
        // when the bind request requires payment.
        if (pwdRequest.pwdVersion != 2) {
            if (bindRequest == null) {
                ErrorHandler.handleInvalidState();
                return;
            }
            if (bindRequest.isPayRequired()) {
                if (payRequest != null) {
                    PayContext.getInstance().put(payRequest.getRequestKey(), payRequest);
                } else {
                    ErrorHandler.handleInvalidState();
                    return;
                }
            }
            // Each request that is present is stored back into PayContext under its own
            // getRequestKey.
            PayContext.getInstance().put(bindRequest.getRequestKey(), bindRequest);
        }
        PayContext.getInstance().put(pwdRequest.getRequestKey(), pwdRequest);
        setContentView(ResourceUtil.getLayoutId(this, "ebpay_layout_setandconfirm_pwd"));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        slideToLeftAnim = ResourceUtil.loadAnimation(this, "wallet_base_slide_to_left");
        slideFromRightAnim = ResourceUtil.loadAnimation(this, "wallet_base_slide_from_right");
        slideToRightAnim = ResourceUtil.loadAnimation(this, "wallet_base_slide_to_right");
        slideFromLeftAnim = ResourceUtil.loadAnimation(this, "wallet_base_slide_from_left");
        initSetViews();
        initConfirmViews();
        initActionBar("ebpay_set_phone_paycode");
        // For version 0 the done label follows the bind type: 0 and 2 get the submit-pay text, and
        // 1, 3 and 5 get a done text in white. Other cases keep the label from the layout.
        if (pwdRequest.pwdVersion == 0) {
            switch (bindRequest.bindType) {
                case 0:
                case 2:
                    doneButton.setText(ResourceUtil.getString(this, "ebpay_submit_pay"));
                    break;
                case 1:
                case 3:
                case 5:
                    doneButton.setText(ResourceUtil.getString(this, "ebpay_pwd_done"));
                    doneButton.setTextColor(ResourceUtil.getColor(this, "ebpay_white"));
                    break;
            }
        }
        // The done button starts disabled; onLengthChanged enables it once the confirm digits
        // match.
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(new ConfirmPwdClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every task created with this activity's tag, including any still running.
        TaskManager.getInstance().cancel("PwdSetAndConfirmActivity");
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the set panel is visible when the activity resumes, any partial input there is
        // cleared. The confirm panel keeps its digits.
        if (layoutSet.isShown()) {
            pwdInputSet.clearPwd();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // pwdRequest is always saved. The bind and pay requests are saved only when present, which
        // matches the null checks in onCreate.
        outState.putSerializable("mPwdRequest", this.pwdRequest);
        if (bindRequest != null) {
            outState.putSerializable("mBindRequest", this.bindRequest);
        }
        if (payRequest != null) {
            outState.putSerializable("mPayRequest", this.payRequest);
        }
    }
}
