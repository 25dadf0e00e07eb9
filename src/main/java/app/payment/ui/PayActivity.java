/*
 * Intercepts back and shows dialog 3 instead. Each time that dialog is prepared, it gets the
 * abandon message and its two buttons.
 */
package app.payment.ui;

import android.app.Dialog;

import app.wallet.base.core.BaseActivity;
import app.wallet.payment.ErrorHandler;
import pay.keyboard.ConfirmDialog;
import pay.util.EventReporter;
import pay.util.ResourceUtil;

/**
 * Base of the pay screens a bind and pay opens: back first asks whether to give up the payment
 * (dialog 3: ReturnClickListener gives it up, AbandonCancelClickListener stays).
 */
public class PayActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen by itself.
        EventReporter.showDialog(this, 3, "");
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        if (id == 3) {
            // Dialog 3 must be a ConfirmDialog for this cast; other ids go to the base.
            ConfirmDialog confirmDialog = (ConfirmDialog) dialog;
            confirmDialog.setMessage(ResourceUtil.getString(this, "ebpay_confirm_abandon_pay"));
            confirmDialog.setPositiveButton(ResourceUtil.getStringId(this, "ebpay_abandon_pay"), new ReturnClickListener(this));
            confirmDialog.setNegativeButton(ResourceUtil.getStringId(this, "ebpay_cancel"), new AbandonCancelClickListener(this));
        } else {
            super.onPrepareDialog(id, dialog);
        }
    }

    /** The payer gives up the payment. */
    void handleReturn() {
        // Ends the payment as cancelled through ErrorHandler; no screen is finished here.
        ErrorHandler.onPayCancel();
    }
}
