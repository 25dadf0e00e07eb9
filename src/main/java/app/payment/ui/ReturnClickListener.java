package app.payment.ui;

import android.view.View;
import pay.util.EventReporter;

/**
 * Closes the abandon dialog (3), then lets the owner handle the return.
 */
class ReturnClickListener implements View.OnClickListener {
    final PayActivity owner;

    ReturnClickListener(PayActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EventReporter.dismissDialog(this.owner, 3);
        this.owner.handleReturn();
    }
}
