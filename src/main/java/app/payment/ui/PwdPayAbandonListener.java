/*
 * Closes dialog 18 and ends the payment as a cancel.
 */
package app.payment.ui;

import android.view.View;
import app.wallet.payment.ErrorHandler;
import pay.util.EventReporter;

/**
 * Reports event 18, then hands control to the invalid-state handler.
 */
class PwdPayAbandonListener implements View.OnClickListener {
    final PwdPayActivity owner;

    PwdPayAbandonListener(PwdPayActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EventReporter.dismissDialog(this.owner, 18);
        // handleInvalidState reports PAY_CANCEL through ErrorHandler, which clears the session and
        // PayContext and finishes every open BaseActivity, the owner included.
        ErrorHandler.handleInvalidState();
    }
}
