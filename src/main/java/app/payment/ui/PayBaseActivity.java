/*
 * Holds hooks that the SMS and password steps override, a default handler that dismisses dialog
 * 12, and a final close that reports a result code.
 */
package app.payment.ui;

import app.wallet.base.core.BaseActivity;
import pay.util.EventReporter;

/**
 * Base of the pay steps that wait for an SMS code or set a password.
 */
public class PayBaseActivity extends BaseActivity {

    /** The screen set its own window in initWindow. */
    protected boolean hasCustomWindow;

    /** Lets the payer ask for a new SMS code again; the screens with one override it. */
    protected void resetGetCodeButton() {
    }

    /** A code is typed (SmsCodeTextWatcher): the screen's next button works. */
    void updateNextButton(boolean enabled) {
    }

    /** The payer confirmed the error dialog (ErrorConfirmClickListener). */
    void onErrorConfirmed() {
        EventReporter.dismissDialog(this, 12);
    }

    /** Closes the screen with this result for the screen that opened it. */
    final void closeWithResult(int resultCode) {
        // The result must be set before finish so the opening screen receives it.
        setResult(resultCode);
        finish();
    }
}
