/*
 * Click handler for the password-check screen: it dismisses dialog 17 and opens the phone dialer
 * with the help number from string resources.
 */
package app.payment.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import pay.util.EventReporter;
import pay.util.ResourceUtil;

class DialHelpClickListener implements View.OnClickListener {
	final PwdCheckActivity owner;

	DialHelpClickListener(
			PwdCheckActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		EventReporter.dismissDialog(
				owner,
				17);
		Uri number = Uri.parse("tel:"
				+ ResourceUtil.getString(
						owner,
						"wallet_base_help_phone_no"));
		// ACTION_DIAL only pre-fills the dialer, so the user still has to place the call.
		Intent dial = new Intent(Intent.ACTION_DIAL, number);
		owner.startActivity(dial);
	}
}
