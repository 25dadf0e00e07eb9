/*
 * Result callback that PwdCheckActivity passes to PayManager.startForgetPwd. On success it resets
 * the activity's state through the package bridge, toasts a set-success message, reports the
 * response as the payment result, and closes the flow and the activity.
 */
package app.payment.ui;

import pay.flow.PayManager;
import pay.util.ActivityHelper;
import pay.util.EventReporter;
import pay.util.ResourceUtil;

class PwdSetCallback implements PayManager.PayCallback {
    final PwdCheckActivity owner;

    PwdSetCallback(PwdCheckActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String response) {
        PwdCheckActivity.callResetState(this.owner);
        this.owner.getActivity();
        this.owner.getActivity();
        EventReporter.showToast(this.owner, ResourceUtil.getString(this.owner, "ebpay_set_pwd_success"));
        PayManager.getInstance().notifyPaySuccess(response);
        this.owner.finishFlow();
        ActivityHelper.close(this.owner);
    }

    /**
     * Failures are ignored, so PwdCheckActivity stays open and its input is unchanged.
     */
    @Override
    public void onFailed(int errCode, String msg) {
    }
}
