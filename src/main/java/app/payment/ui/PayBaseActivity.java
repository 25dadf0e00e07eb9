package app.payment.ui;

import app.wallet.base.core.BaseActivity;

/**
 * Base of the pay steps that wait for an SMS code or set a password.
 */
public class PayBaseActivity extends BaseActivity {

    /** The screen set its own window in initWindow. */
    protected boolean hasCustomWindow;

    /** Lets the payer ask for a new SMS code again; the screens with one override it. */
    protected void resetGetCodeButton() {
    }

    /** Closes the screen with this result for the screen that opened it. */
    final void closeWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
