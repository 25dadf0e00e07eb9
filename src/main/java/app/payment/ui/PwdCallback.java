/*
 * Handles the outcome of a password-setting request from SetPasswordActivity: success drops
 * key_pwd_request from PayContext and closes the page with RESULT_OK.
 */
package app.payment.ui;

import android.app.Activity;

import com.wallet.base.framework.beans.PayContext;
import pay.util.EventReporter;
import pay.util.LogUtil;
import pay.flow.PayManager;

/**
 * 设置密码 事件处理
 */
class PwdCallback implements PayManager.PayCallback {

    final SetPasswordActivity owner;

    PwdCallback(SetPasswordActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onFailed(int errorNo, String errInfo) {
        LogUtil.logMessage("setPwd onFail");
        // Only these two error numbers drop the request and clear the field for retyping; any
        // other failure is only logged.
        if ((errorNo == 100048) || (errorNo == 100045)) {
            PayContext.getInstance().remove("key_pwd_request");

            owner.resetPwdInput();
            owner.pwdInput.setText("");

            EventReporter.showInputMethod(owner,
                    owner.getCurrentFocus());
        }
    }

    @Override
    public void onSuccess(String resultUrl) {
        PayContext.getInstance().remove("key_pwd_request");

        owner.onPwdSetSuccess();
        owner.setResult(Activity.RESULT_OK);
        owner.finishPage();
    }
}
