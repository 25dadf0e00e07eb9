package app.payment.ui;

import android.view.View;
import pay.util.EventReporter;

/**
 * Negative button of PwdCheckActivity's dialog 17; reports event 17 on the owner.
 */
class CheckCancelListener implements View.OnClickListener {
    final PwdCheckActivity owner;

    CheckCancelListener(PwdCheckActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EventReporter.dismissDialog(this.owner, 17);
    }
}
