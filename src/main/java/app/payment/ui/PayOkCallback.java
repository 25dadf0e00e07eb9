/*
 * Bind-flow step that, once BindPayFlow calls onFinished, resumes payment on WelcomeActivity with
 * the CalcPaymentHolder captured when the flow began.
 */
package app.payment.ui;

import pay.flow.BindPayFlow;
import app.pay.model.CalcPaymentHolder;

class PayOkCallback implements BindPayFlow.FlowStep {

    final WelcomeActivity outer;
    final CalcPaymentHolder payResult;

    PayOkCallback(WelcomeActivity welcomeActivity, CalcPaymentHolder rets) {
        this.outer = welcomeActivity;
        this.payResult = rets;
    }

    @Override
    public void onFinished() {
        outer.continuePay(payResult);
    }
}
