/*
 * Click handler that resets the owner's get-code button only when canResend returns true, and
 * otherwise does nothing.
 */
package app.payment.ui;

import android.view.View;

class ResendCodeClickListener implements View.OnClickListener {

    final BaseCardActivity owner;

    ResendCodeClickListener(BaseCardActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.canResend()) {
            owner.resetGetCodeButton();
        }
    }
}
