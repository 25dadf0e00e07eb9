/*
 * Shows SetPasswordActivity's clear button only while the listened view has focus and pwdInput
 * holds text; losing focus or an empty field hides it.
 */
package app.payment.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnFocusChangeListener;

/**
 * 清除listen关注实现
 */
class FocusListener implements OnFocusChangeListener {
    final SetPasswordActivity owner;

    FocusListener(SetPasswordActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        owner.clearButton.setVisibility(
                hasFocus && !TextUtils.isEmpty(owner.pwdInput.getText()) ? View.VISIBLE : View.GONE);
    }
}
