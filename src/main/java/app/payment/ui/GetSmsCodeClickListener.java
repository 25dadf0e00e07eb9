/*
 * Forwards each click to the owner's sendSms, so every tap asks for a code again.
 */
package app.payment.ui;

import android.view.View;

/**
 * The get-code button of the bind SMS step: asks for another code.
 */
class GetSmsCodeClickListener implements View.OnClickListener {
    final BindSmsActivity owner;

    GetSmsCodeClickListener(BindSmsActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.sendSms();
    }
}
