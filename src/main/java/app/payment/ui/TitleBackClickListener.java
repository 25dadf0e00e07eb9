/*
 * Ends the payment as cancelled when the welcome page's title back is tapped.
 */
package app.payment.ui;

import android.view.View;

import app.wallet.payment.ErrorHandler;

/**
 * The welcome page's back: the payer gives up the payment.
 */
class TitleBackClickListener implements View.OnClickListener {
    final WelcomeActivity owner;

    TitleBackClickListener(WelcomeActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Reports PAY_CANCEL (4) with an empty message and closes every pay screen, the owner
        // among them.
        ErrorHandler.onPayCancel();
    }
}
