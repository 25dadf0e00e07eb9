/*
 * A ModalDialog under its own name, adding nothing to the constructor.
 */
package pay.wallet.base.ui.dialog;

import android.content.Context;

import pay.keyboard.ModalDialog;

/**
 * A message that only its button closes.
 */
public class MessageDialog extends ModalDialog {

    public MessageDialog(Context context) {
        super(context);
    }
}
