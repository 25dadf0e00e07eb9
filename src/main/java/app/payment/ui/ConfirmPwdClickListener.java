/*
 * Reads the password stored on the owner's pwdRequest and the confirm entry, then calls one of two
 * owner methods.
 */
package app.payment.ui;

import android.text.TextUtils;
import android.view.View;

/**
 * Confirms only when a password was set and the confirm entry equals it; an empty or different
 * entry calls onPwdMismatch.
 */
class ConfirmPwdClickListener implements View.OnClickListener {
	final PwdSetAndConfirmActivity owner;

	ConfirmPwdClickListener(
			PwdSetAndConfirmActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// TextUtils.isEmpty also covers null, so a missing password is treated as a mismatch.
		if (TextUtils.isEmpty(owner.pwdRequest.password) || !owner.pwdRequest.password
				.equals(owner.getConfirmPwd())) {
			owner.onPwdMismatch();
			return;
		}
		owner.onConfirmClick();
	}
}
