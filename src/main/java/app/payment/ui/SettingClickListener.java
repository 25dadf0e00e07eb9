/*
 * Closes dialog 11, shows the owner's password pay container again and opens the system wireless
 * settings.
 */
package app.payment.ui;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import pay.util.EventReporter;

/**
 * Opens the network settings from the no-network dialog (11).
 */
class SettingClickListener implements View.OnClickListener {
    final PwdPayActivity owner;

    SettingClickListener(PwdPayActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EventReporter.dismissDialog(owner, 11);
        // The container is made visible before leaving, so the pay sheet is already showing when
        // the payer comes back from settings.
        owner.pwdPayContainer.setVisibility(View.VISIBLE);
        owner.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
