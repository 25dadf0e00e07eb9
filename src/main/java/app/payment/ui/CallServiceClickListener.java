/*
 * Closes dialog 17, then opens the dialer with the help number from the string resource after
 * "tel:". ACTION_DIAL only shows the number, so the user still places the call.
 */
package app.payment.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import pay.util.EventReporter;
import pay.util.ResourceUtil;

/**
 * Dials the help number from the locked-password dialog (17).
 */
class CallServiceClickListener implements View.OnClickListener {
    final PwdPayActivity owner;

    CallServiceClickListener(PwdPayActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EventReporter.dismissDialog(owner, 17);
        owner.startActivity(new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + ResourceUtil.getString(owner, "wallet_base_help_phone_no"))));
    }
}
