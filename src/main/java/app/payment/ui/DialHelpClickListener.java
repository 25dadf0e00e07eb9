package app.payment.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import pay.util.EventReporter;
import pay.util.ResourceUtil;

class DialHelpClickListener implements View.OnClickListener {
	final PwdCheckActivity PwdCheckActivity;

	DialHelpClickListener(
			PwdCheckActivity resetClickListener) {
		PwdCheckActivity = resetClickListener;
	}

	@Override
	public void onClick(View v) {
		// Closes dialog 17, then opens the dialer with the help number from resources. ACTION_DIAL
		// only fills in the number and does not place the call.
		EventReporter.dismissDialog(
				PwdCheckActivity,
				17);
		PwdCheckActivity.getActivity();
		Uri number = Uri.parse("tel:"
				+ ResourceUtil.getString(
						PwdCheckActivity,
						"wallet_base_help_phone_no"));
		Intent dial = new Intent(Intent.ACTION_DIAL, number);
		PwdCheckActivity.startActivity(dial);
	}
}
