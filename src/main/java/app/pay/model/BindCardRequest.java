package app.pay.model;

import com.wallet.base.core.model.BankCardInfo;

import payment.sdk.core.base.beans.BaseRequest;

/**
 * A card bind and what it is for: bindType 0 pay, 1 bind, 2 complete a card, 3 forgotten
 * password, 5 complete only, 6 pay with a bound card and the password.
 */
public class BindCardRequest extends BaseRequest {

    public int bindType;

    public BankCardInfo bankCard;

    @Override
    public String getRequestKey() {
        return "key_bind_card_request";
    }

    public int getBindType() {
        return bindType;
    }

    /** The bind ends in a payment. */
    public boolean isPayRequired() {
        return bindType == 0 || bindType == 2 || bindType == 6;
    }
}
