/*
 * Forwards the click to the owner's onErrorConfirmed, which in PayBaseActivity dismisses dialog 12
 * unless a screen overrides it.
 */
package app.payment.ui;

import android.view.View;

/**
 * Closes the SMS step's error dialog.
 */
class ErrorConfirmClickListener implements View.OnClickListener {
    final PayBaseActivity owner;

    ErrorConfirmClickListener(PayBaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onErrorConfirmed();
    }
}
