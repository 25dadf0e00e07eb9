/*
 * Calls the listener with code 0 and a clone of the stored plan, with no discount id or text;
 * CalcResultListener treats code 0 as a price to apply.
 */
package app.payment.ui;

import app.pay.model.PayRequest;

/**
 * Hands a locally calculated price to its listener from the UI thread's queue.
 */
class CalcPaymentRunnable implements Runnable {
    final PwdPayActivity.PayResultListener listener;
    final PayRequest.PaymentPlan plan;

    CalcPaymentRunnable(PwdPayActivity.PayResultListener listener, PayRequest.PaymentPlan plan) {
        this.listener = listener;
        this.plan = plan;
    }

    @Override
    public void run() {
        listener.onPayResult(0, plan.clone(), null, null);
    }
}
