/*
 * A prompt dialog that neither the back key nor an outside touch can close.
 */
package pay.keyboard;

import android.content.Context;

/**
 * A message dialog that only its button closes.
 */
public class ModalDialog extends BaseDialog {

	public ModalDialog(Context context) {
		super(context);
		setCancelable(false);
	}
}
