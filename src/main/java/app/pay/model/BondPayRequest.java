/*
 * Holds a payment with an already bound card; getRequestKey names the key it is stored and looked
 * up under.
 */
package app.pay.model;

import com.wallet.base.core.model.BankCardInfo;

import payment.sdk.core.base.beans.BaseRequest;

/**
 * A payment with a bound card: the card, and the SMS code and token when the card asks for one.
 */
public class BondPayRequest extends BaseRequest {

    public BankCardInfo bankCard;

    public String smsCode;

    public String smsToken;

    @Override
    public String getRequestKey() {
        return "request_id_bond_pay";
    }
}
