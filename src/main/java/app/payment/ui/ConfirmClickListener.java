/*
 * Closes dialog 12 on PwdPayActivity, shows the password-pay container again and hands the
 * activity's last error message to BindPayFlow's failure screen.
 */
package app.payment.ui;

import android.view.View;

import pay.flow.BindPayFlow;
import pay.util.EventReporter;

/**
 * The pay sheet's error dialog (12).
 */
class ConfirmClickListener implements View.OnClickListener {
    final PwdPayActivity owner;

    ConfirmClickListener(PwdPayActivity owner) {
        this.owner = owner;
    }

    /** The payment failed: the result page shows why. */
    @Override
    public void onClick(View v) {
        EventReporter.dismissDialog(owner, 12);
        owner.pwdPayContainer.setVisibility(View.VISIBLE);
        PayResultActivity.PayInfo info = new PayResultActivity.PayInfo();
        // Only failTip is filled in; every other PayInfo field keeps its default value.
        info.failTip = owner.lastErrorMessage;
        BindPayFlow.getInstance().showPayFailure(owner, info, 0, false);
    }
}
