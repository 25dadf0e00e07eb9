package app.payment.ui;

import android.view.View;

import pay.util.EventReporter;

/**
 * Closes the SMS step's error dialog.
 */
class ErrorConfirmClickListener implements View.OnClickListener {
    final PaySmsCodeActivity owner;

    ErrorConfirmClickListener(PaySmsCodeActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EventReporter.dismissDialog(owner, 12);
    }
}
