/*
 * Bound from the price answer and carried as CalcPaymentHolder.CalcResult.data. prepare does
 * nothing and isValid needs only amount, so every other field may be null.
 */
package app.pay.model;

import android.content.Context;

import java.io.Serializable;

import payment.sdk.core.base.beans.JsonResponseParser;
import payment.sdk.core.data.model.BankOption;
import payment.sdk.core.data.model.ChannelOption;

/**
 * The server's price of an order for the chosen card, balance and points (amounts in cents).
 */
public class CalcPaymentResponse implements JsonResponseParser, Serializable {

    /**
     * The amount to pay in cents, the one field isValid checks.
     */
    public String amount;

    public String currency;

    public ChannelOption[] channels;

    public BankOption[] banks;

    public String deductAmount;

    public String hint;

    public String easypayLimit;

    public String unionpayLimit;

    public String message;

    public String remainingAmount;

    public String channelHint;

    public String discountId;

    public String discountText;

    public String originalAmount;

    @Override
    public void prepare(Context context) {
    }

    @Override
    public boolean isValid() {
        return amount != null;
    }
}
