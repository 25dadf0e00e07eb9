/*
 * Closes the given PromptDialog on a click; PromptDialog uses it as its default button listener.
 */
package wallet.prompt.dialog;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final PromptDialog dialog;

    DismissClickListener(PromptDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
