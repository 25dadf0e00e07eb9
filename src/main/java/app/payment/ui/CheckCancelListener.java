/*
 * Click handler that PwdCheckActivity.onPrepareDialog sets as the negative button of the confirm
 * dialog. It ignores the clicked view and dismisses dialog 17 through EventReporter on the owning
 * activity.
 */
package app.payment.ui;

import android.view.View;
import pay.util.EventReporter;

/**
 * Negative button of PwdCheckActivity's dialog 17; closes it.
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
