package pay.keyboard;

import android.view.View;

class DismissOnClickListener implements View.OnClickListener {
	final ModalDialog dialog;

	DismissOnClickListener(ModalDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		this.dialog.dismiss();
	}
}
