/*
 * Verifies a six-digit password typed into the input inherited from PwdBaseActivity. When the
 * sixth digit arrives and the network is up, it stores the input on pwdRequest and runs the
 * ModifyPwdTask created in onCreate, with wait dialog 0 shown. onSuccess and onFailure match
 * results by that task's id. For pwdVersion 2 a success keeps the returned signature and opens
 * PwdSetAndConfirmActivity; otherwise the payment is reported successful and the flow closes. The
 * forget link starts PayManager's forgotten-password flow with a PwdSetCallback, and onDestroy
 * cancels every task tagged "PwdCheckActivity".
 */
package app.payment.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import app.net.BaseRequest;
import app.payment.task.ModifyPwdTask;
import com.wallet.paysdk.beans.TaskFactory;
import app.wallet.base.core.BaseActivity;
import com.wallet.base.framework.beans.TaskManager;
import pay.flow.PayManager;
import pay.keyboard.ConfirmDialog;
import pay.util.ActivityHelper;
import pay.util.EventReporter;
import pay.util.NetworkUtil;
import pay.util.ResourceUtil;

public class PwdCheckActivity extends PwdBaseActivity implements View.OnClickListener {
    private ModifyPwdTask modifyPwdTask;

    // Lets PwdSetCallback reach the protected static helper of BaseActivity.
    static void callResetState(BaseActivity activity) {
        BaseActivity.resetState(activity);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the check without a result, so the waiting flow is told: pwdVersion 1
        // reports a payment failure and 2 a modify failure. Other versions just go back.
        if (pwdRequest.pwdVersion == 1) {
            PayManager.getInstance().notifyPayFailed(-1, "check failed");
        } else if (pwdRequest.pwdVersion == 2) {
            PayManager.getInstance().notifyModifyPwdFailed(-1, "");
        }
        super.onBackPressed();
    }

    @Override
    public void onLengthChanged(int length) {
        // Acts only when the sixth digit arrives; shorter lengths do nothing here.
        if (length == 6) {
            getActivity();
            if (NetworkUtil.isNetworkAvailable(this)) {
                pwdRequest.password = getInputPwd();
                EventReporter.showDialog(this, 0, ResourceUtil.getString(this, "ebpay_safe_handle"));
                // The callback is set before every execute so that this activity receives the
                // result in onSuccess or onFailure.
                modifyPwdTask.setResponseCallback(this);
                modifyPwdTask.execute();
                return;
            }
            getActivity();
            getActivity();
            // Without network the task is not sent. A toast is shown and the input is cleared so
            // the user can type again.
            EventReporter.showToast(this, ResourceUtil.getString(this, "ebpay_no_network"));
            clearInput();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == forgetPwdView) {
            PayManager payManager = PayManager.getInstance();
            getActivity();
            payManager.startForgetPwd(this, new PwdSetCallback(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The task type comes from getCheckTaskType. The tag "PwdCheckActivity" matches the one
        // cancelled in onDestroy.
        modifyPwdTask = (ModifyPwdTask) TaskFactory.getInstance().create(this, getCheckTaskType(), "PwdCheckActivity");
        if (pwdRequest.pwdVersion == 2) {
            getActivity();
            tipView.setText(ResourceUtil.getString(this, "ebpay_pwd_check_tip2"));
            initActionBar("ebpay_modified_pwd");
        } else {
            getActivity();
            tipView.setText(ResourceUtil.getStringId(this, "ebpay_pwd_check_tip"));
            initActionBar("ebpay_check_pwd");
        }
        subTipView.setVisibility(View.GONE);
        forgetPwdView.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskManager.getInstance().cancel("PwdCheckActivity");
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        // Only dialog 17 is customised here. Its message is lastErrorMessage, which onFailure
        // stores for code 100018.
        if (id != 17) {
            super.onPrepareDialog(id, dialog);
            return;
        }
        ConfirmDialog confirmDialog = (ConfirmDialog) dialog;
        confirmDialog.setMessage(this.lastErrorMessage);
        confirmDialog.setCanceledOnTouchOutside(false);
        getActivity();
        confirmDialog.setPositiveButton(ResourceUtil.getString(this, "ebpay_call_kefu"), new DialHelpClickListener(this));
        // The negative button gets a null label. The positive button uses a localized label and
        // DialHelpClickListener.
        confirmDialog.setNegativeButton(null, new CheckCancelListener(this));
    }

    @Override
    public void onFailure(int taskId, int errCode, String message) {
        // Results are matched by this task's id; any other task falls through to the superclass.
        if (taskId == this.modifyPwdTask.getTaskId()) {
            EventReporter.dismissDialog(this, 0);
            // Code 100015 clears and refocuses the input, then shows message as an error tip
            // below.
            if (errCode == 100015) {
                clearInput();
                refreshInput(getCurrentFocus());
            } else if (errCode == BaseRequest.ERROR_NO_NETWORK) {
                EventReporter.showDialog(this, 11, "");
                return;
            } else if (errCode != 100018) {
                getActivity();
                EventReporter.showToast(this, message);
                return;
            } else {
                clearInput();
                if (TextUtils.isEmpty(message)) {
                    getActivity();
                    message = ResourceUtil.getString(this, "ebpay_pass_locked_tip");
                }
                this.lastErrorMessage = message;
            }
            showErrorTip(message);
            return;
        }
        super.onFailure(taskId, errCode, message);
    }

    @Override
    public void onSuccess(int taskId, Object result, String data) {
        if (taskId == this.modifyPwdTask.getTaskId()) {
            EventReporter.dismissDialog(this, 0);
            // For pwdVersion 2 the check is the first step of a change. The returned data becomes
            // pwdRequest.signature, pwdType is set to 3, and PwdSetAndConfirmActivity opens.
            if (this.pwdRequest.pwdVersion == 2) {
                this.pwdRequest.signature = data;
                this.pwdRequest.pwdType = 3;
                getActivity();
                startActivity(new Intent(this, PwdSetAndConfirmActivity.class));
                // ActivityRunnable is posted 500 ms later on a Handler for the current thread,
                // after the next screen has been started.
                new Handler().postDelayed(new ActivityRunnable(this), 500);
            } else {
                // For other versions the entered password is handed to PayManager as the payment
                // result, then the flow and this activity close.
                PayManager.getInstance().notifyPaySuccess(getInputPwd());
                finishFlow();
                ActivityHelper.close(this);
            }
            return;
        }
        super.onSuccess(taskId, result, data);
    }
}
