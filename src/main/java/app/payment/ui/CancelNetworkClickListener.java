/*
 * Only changes what is shown: it dismisses dialog 11 and makes the owner's pwdPayContainer visible
 * again, without retrying the failed request.
 */
package app.payment.ui;

import android.view.View;

import pay.util.EventReporter;

/**
 * Closes the no-network dialog (11) and shows the pay sheet again.
 */
class CancelNetworkClickListener implements View.OnClickListener {
    final PwdPayActivity owner;

    CancelNetworkClickListener(PwdPayActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EventReporter.dismissDialog(owner, 11);
        owner.pwdPayContainer.setVisibility(View.VISIBLE);
    }
}
