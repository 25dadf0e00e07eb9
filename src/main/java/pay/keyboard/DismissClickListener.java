/*
 * Click listener that dismisses the given BaseDialog whatever view was clicked.
 */
package pay.keyboard;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final BaseDialog dialog;

	DismissClickListener(BaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		this.dialog.dismiss();
	}
}
