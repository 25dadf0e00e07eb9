/*
 * Closes dialog 18 and makes the owner's password pay container visible again, so the payer stays
 * in the payment; PwdPayAbandonListener closes the same dialog but ends the payment.
 */
package app.payment.ui;

import android.view.View;
import android.view.View.OnClickListener;

import pay.util.EventReporter;

class PwdPayAbandonCancelListener implements OnClickListener {

    final PwdPayActivity owner;

    PwdPayAbandonCancelListener(PwdPayActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EventReporter.dismissDialog(owner, 18);
        owner.pwdPayContainer.setVisibility(View.VISIBLE);
    }
}
