/*
 * A click handler bound to a BaseCardActivity that only dismisses its dialog 3; the screen stays
 * open and nothing else changes.
 */
package app.payment.ui;

import android.view.View;
import android.view.View.OnClickListener;

import pay.util.EventReporter;

class CardDialogCloseListener implements OnClickListener {

    final BaseCardActivity owner;

    CardDialogCloseListener(BaseCardActivity baseCardActivity) {
        this.owner = baseCardActivity;
    }

    @Override
    public void onClick(View v) {
        // A back tap closes dialog 3.
        EventReporter.dismissDialog(owner, 3);
    }
}
