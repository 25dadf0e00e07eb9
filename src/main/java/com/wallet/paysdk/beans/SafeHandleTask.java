/*
 * Sends the password check for a bond card: the order fields, the salted password when one is
 * stored, and the card number from the BondPayRequest kept in the PayContext. The answer is parsed
 * as a PayResult.
 */
package com.wallet.paysdk.beans;

import android.content.Context;

import com.pay.base.core.WalletContext;
import com.wallet.base.framework.beans.PayContext;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

import app.net.BaseRequest;
import app.pay.model.BondPayRequest;
import app.pay.model.PayResult;

/**
 * Task 258: checks the password before a card that asks for an SMS code is paid.
 */
public class SafeHandleTask extends BaseRequest {

    public SafeHandleTask(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return WalletContext.getInstance(context).getBaseUrl() + "/pay/card/check";
    }

    @Override
    public List buildRequestParams() {
        List<NameValuePair> params = PayTaskParams.withPassword();
        // The BondPayRequest must already be stored under request_id_bond_pay; its card number is
        // appended after the order and password fields.
        BondPayRequest bondRequest = (BondPayRequest) PayContext.getInstance().get("request_id_bond_pay");
        params.add(new BasicNameValuePair("card_no", bondRequest.bankCard.cardNumber));
        return params;
    }

    public void execute() {
        sendRequest(PayResult.class);
    }
}
