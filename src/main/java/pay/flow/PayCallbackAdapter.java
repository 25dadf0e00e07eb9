/*
 * Carries BindPayFlow.startOneKeyPay's arguments through PayManager's password check. On success
 * it picks the flow's next page by action; on failure it hands over to ErrorHandler.
 */
package pay.flow;

import android.content.Context;
import android.content.Intent;

import app.wallet.payment.ErrorHandler;

class PayCallbackAdapter implements PayManager.PayCallback {
    final BindPayFlow flow;
    final int action;
    final Context context;
    final Intent intent;

    PayCallbackAdapter(BindPayFlow flow, int action, Context context, Intent intent) {
        this.flow = flow;
        this.action = action;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onFailed(int errorCode, String msg) {
        ErrorHandler.handleError();
    }

    @Override
    public void onSuccess(String result) {
        // Action 0 opens bind-pay with bindType 2 and action 1 opens bind-card as a first bind;
        // any other action does nothing.
        if (this.action == 0) {
            this.flow.startBindPayNow(this.context, this.intent);
        } else if (this.action == 1) {
            this.flow.startBindCard(this.context, this.intent, true);
        }
    }
}
