/*
 * Every end of a payment goes through onPaySuccess or onPayFail, and both use end(). end() takes
 * the host callback from PaymentApi, clears PaySession and PayContext and finishes every
 * BaseActivity; only after that is the callback called. handleError, handleInvalidState and
 * onPayCancel all report PAY_CANCEL, so the host cannot tell them apart.
 */
package app.wallet.payment;

import com.wallet.app.net.PaymentApi;
import com.wallet.base.framework.beans.PayContext;

import app.session.PaySession;
import app.wallet.base.core.BaseActivity;
import pay.flow.PayManager;

/**
 * Ends a payment: tells the host's callback how it ended and closes the pay screens.
 */
public final class ErrorHandler {

    /** The payer gave up the payment. */
    public static final int PAY_CANCEL = 4;

    /** The payment could not go on (a bad order or a lost state). */
    public static final int PAY_ERROR = 2;

    public static void onPaySuccess(String orderId) {
        PayManager.PayCallback callback = end();
        // With no callback registered the payment still ends and the screens still close; only the
        // report is skipped.
        if (callback != null) {
            callback.onSuccess(orderId);
        }
    }

    public static void onPayFail(int errorCode, String msg) {
        PayManager.PayCallback callback = end();
        if (callback != null) {
            callback.onFailed(errorCode, msg);
        }
    }

    public static void onPayError() {
        // Reported with an empty message, so the host receives code 2 and "".
        onPayFail(PAY_ERROR, "");
    }

    public static void onPayCancel() {
        onPayFail(PAY_CANCEL, "");
    }

    /** The pay sheet cannot go on, or was closed: reported to the merchant as a cancel. */
    public static void handleError() {
        onPayCancel();
    }

    /** The pay screens lost their requests, or the payer abandoned the payment. */
    public static void handleInvalidState() {
        onPayCancel();
    }

    private static PayManager.PayCallback end() {
        // Taken first; the host hears of the end only after the session, the context and the
        // screens are cleared.
        PayManager.PayCallback callback = PaymentApi.getInstance().getPayCallback();
        PaySession.getInstance().clear();
        PayContext.getInstance().clear();
        BaseActivity.finishAll();
        return callback;
    }
}
