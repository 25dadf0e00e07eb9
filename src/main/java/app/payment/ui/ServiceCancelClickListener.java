/*
 * Closes dialog 17 and shows the owner's password pay container again, leaving the payment
 * running.
 */
package app.payment.ui;

import android.view.View;

import pay.util.EventReporter;

/**
 * Closes the locked-password dialog (17) and shows the pay sheet again.
 */
class ServiceCancelClickListener implements View.OnClickListener {
    final PwdPayActivity owner;

    ServiceCancelClickListener(PwdPayActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EventReporter.dismissDialog(owner, 17);
        owner.pwdPayContainer.setVisibility(View.VISIBLE);
    }
}
