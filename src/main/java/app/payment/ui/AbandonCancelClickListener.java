/*
 * A click passes the owning PayActivity and the code 3 to EventReporter.dismissDialog and does
 * nothing more.
 */
package app.payment.ui;

import android.view.View;
import pay.util.EventReporter;

/**
 * Reports event 3 only. Unlike ReturnClickListener, it never calls handleReturn.
 */
class AbandonCancelClickListener implements View.OnClickListener {
    final PayActivity owner;

    AbandonCancelClickListener(PayActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EventReporter.dismissDialog(this.owner, 3);
    }
}
