/*
 * Click handler holding one PayActivity. On any click it ignores the view and asks EventReporter
 * to dismiss dialog 33 on that activity.
 */
package app.payment.ui;

import android.view.View;
import pay.util.EventReporter;

/**
 * Closes dialog 33 on the owner; nothing else.
 */
class HelpClickListener implements View.OnClickListener {
    final PayActivity owner;

    HelpClickListener(PayActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EventReporter.dismissDialog(this.owner, 33);
    }
}
