/*
 * Click handler that hides the soft keyboard for its PaySmsCodeActivity before running that
 * activity's own back handling.
 */
package app.payment.ui;

import android.view.View;
import android.view.View.OnClickListener;

import pay.util.EventReporter;

/**
 * 返回 UI实现
 */
class BackPressListener implements OnClickListener {

    final PaySmsCodeActivity owner;

    BackPressListener(PaySmsCodeActivity paySmsCodeActivity) {
        this.owner = paySmsCodeActivity;
    }

    @Override
    public void onClick(View v) {
        owner.getActivity();
        EventReporter.hideInputMethod(owner);

        owner.onBackPressed();
    }
}
