/*
 * On click, asks the shared LoginSession to request a login, passing a PayTokenCallback built
 * around this listener and its PayActivity owner.
 */
package app.payment.ui;

import account.login.LoginSession;
import android.view.View;

class NavClickListener implements View.OnClickListener {
    final PayActivity owner;

    NavClickListener(PayActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        LoginSession.getInstance().requestLogin(new PayTokenCallback(this));
    }
}
