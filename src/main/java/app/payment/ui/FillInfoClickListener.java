/*
 * Dismisses dialog 15, then passes the owner and its bankCard to BindPayFlow.startVerifyCard.
 */
package app.payment.ui;

import android.view.View;

import pay.flow.BindPayFlow;
import pay.util.EventReporter;

/**
 * Completes the details of the chosen card that cannot pay yet (dialog 15).
 */
class FillInfoClickListener implements View.OnClickListener {
    final PwdPayActivity owner;

    FillInfoClickListener(PwdPayActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EventReporter.dismissDialog(owner, 15);
        BindPayFlow.getInstance().startVerifyCard(owner, owner.bankCard);
    }
}
