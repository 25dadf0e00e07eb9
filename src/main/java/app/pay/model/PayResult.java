/*
 * Bound from the answers of the SMS code and password tasks, which all pass PayResult.class to
 * sendRequest. prepare does nothing and isValid needs only token. The nested Info has no fields,
 * so a bound result tells only whether the server sent one.
 */
package app.pay.model;

import android.content.Context;

import java.io.Serializable;

import payment.sdk.core.base.beans.JsonResponseParser;

/**
 * The answer to an SMS code request: the token the payment sends back and how the code looks.
 */
public class PayResult implements JsonResponseParser, Serializable {

    public String token;

    /** The sender of the code's message. */
    public String deliverId;

    public String smsStyle;

    public String smsLength;

    public String verifySign;

    public String verifyExtra;

    /** The payment this code is for, once the server resolved it. */
    public Info result;

    @Override
    public void prepare(Context context) {
    }

    @Override
    public boolean isValid() {
        return token != null;
    }

    /** The result of a card payment kept on the PayRequest. */
    public static class Info implements Serializable {
    }
}
