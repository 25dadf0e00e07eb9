package app.payment.ui;

import android.text.TextUtils;
import android.view.View;

 /**
  * Confirms only when a password was set and the confirm entry equals it; an empty or different
  * entry calls onPwdMismatch.
  */
 class ToggleClickListener implements View.OnClickListener {
	final PwdSetAndConfirmActivity PwdSetAndConfirmActivity;

	ToggleClickListener(
			PwdSetAndConfirmActivity notfyPayFailuer) {
		PwdSetAndConfirmActivity = notfyPayFailuer;
	}

	@Override
	public void onClick(View v) {
		if (TextUtils.isEmpty(PwdSetAndConfirmActivity.pwdRequest.password) || !PwdSetAndConfirmActivity.pwdRequest.password
				.equals(PwdSetAndConfirmActivity.getConfirmPwd())) {
			PwdSetAndConfirmActivity.onPwdMismatch();
			return;
		}
		PwdSetAndConfirmActivity.onConfirmClick();
	}
}
