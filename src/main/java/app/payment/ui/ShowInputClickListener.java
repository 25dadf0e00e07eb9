/*
 * Dismisses dialog 15, which is shown for a disabled card, and reveals PwdPayActivity's
 * password-pay container.
 */
package app.payment.ui;

import android.view.View;

import pay.util.EventReporter;

class ShowInputClickListener implements View.OnClickListener {

    final PwdPayActivity owner;

    ShowInputClickListener(PwdPayActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EventReporter.dismissDialog(owner, 15);
        owner.pwdPayContainer.setVisibility(View.VISIBLE);
    }
}
