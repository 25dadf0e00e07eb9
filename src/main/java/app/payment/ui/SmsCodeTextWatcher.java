/*
 * Enables or disables the owner's next button according to whether the SMS code field holds any
 * text.
 */
package app.payment.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Follows the typed SMS code.
 */
class SmsCodeTextWatcher implements TextWatcher {
    final PayBaseActivity owner;

    SmsCodeTextWatcher(PayBaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /** The pay button works once a code is typed. */
    @Override
    public void afterTextChanged(Editable s) {
        // Any length counts: one typed digit enables the button, and deleting the last one
        // disables it; the other two callbacks do nothing.
        owner.updateNextButton(s.length() > 0);
    }
}
