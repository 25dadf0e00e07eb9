/*
 * Handles the result of the sign-in that WelcomeActivity asks for. On success it starts the stored
 * payment again with the new token and closes the welcome page; on failure it ends the payment
 * with the sign-in's error.
 */
package app.payment.ui;

import com.wallet.app.net.PaymentApi;
import com.wallet.base.framework.beans.PayContext;

import java.util.HashMap;
import java.util.Map;

import account.login.LoginCallback;
import app.pay.model.PayRequest;
import app.wallet.payment.ErrorHandler;

/**
 * The sign-in asked for when the server says the payer's sign-in has expired.
 */
class ReLoginListener implements LoginCallback {
    final WelcomeActivity owner;

    ReLoginListener(WelcomeActivity owner) {
        this.owner = owner;
    }

    /** Signed in again: the payment starts over with the new sign-in. */
    @Override
    public void onResult(int loginType, String token) {
        // Relies on the pay request kept in PayContext under "key_pay_request" before the sign-in
        // began.
        PayRequest payRequest = (PayRequest) PayContext.getInstance().get("key_pay_request");
        Map<String, String> userToken = new HashMap<String, String>();
        // The type is sent as decimal text, so loginType 2 becomes "2".
        userToken.put("userType", loginType + "");
        userToken.put("tokenValue", token);
        PaymentApi.getInstance().pay(owner, payRequest.orderString, PaymentApi.getInstance().getPayCallback(), userToken);
        owner.finishPage();
    }

    @Override
    public void onError(int errorCode, String msg) {
        // onPayFail closes every pay screen, then hands errorCode and msg to the host's callback.
        ErrorHandler.onPayFail(errorCode, msg);
    }
}
