/*
 * On success it shows the set-password toast and puts focus back on the password entry. A failure
 * is ignored, leaving the sheet as it was.
 */
package app.payment.ui;

import pay.flow.PayManager;
import pay.util.EventReporter;
import pay.util.ResourceUtil;

/**
 * The pay sheet after a forgotten password was set again: the payer types the new one.
 */
class ForgetPwdCallback implements PayManager.PayCallback {
    final PwdPayActivity owner;

    ForgetPwdCallback(PwdPayActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String result) {
        EventReporter.showToast(owner, ResourceUtil.getString(owner, "ebpay_set_pwd_success"));
        owner.focusPwdInput();
    }

    @Override
    public void onFailed(int errorCode, String msg) {
    }
}
