/*
 * Passes the result of a successful password set on to PayManager's forgotten-password notice
 * unchanged; a failure goes no further from here.
 */
package app.payment.ui;

import pay.flow.PayManager;

/**
 * The pay password set after a bind's SMS step; in the forgotten-password flow it ends that flow.
 */
class SetPwdCallback implements PayManager.PayCallback {

    @Override
    public void onSuccess(String result) {
        PayManager.getInstance().notifyForgetPwdSuccess(result);
    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {
    }
}
