/*
 * Builds the request that has the server send an SMS code and posts it to the base url plus
 * /pay/sms/send. The card fields depend on bondRequest, which resetParams fills and prepare
 * clears. A new task has no card, so it sends for the card being bound until resetParams runs.
 * execute sends the request and parses the answer as a PayResult.
 */
package com.wallet.app.task;

import android.content.Context;

import com.pay.base.core.WalletContext;
import com.wallet.base.framework.beans.PayContext;
import com.wallet.paysdk.beans.PayTaskParams;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

import app.net.BaseRequest;
import app.pay.model.BondPayRequest;
import app.pay.model.PayResult;

/**
 * Task 5: has the server send an SMS code to the phone of the card being paid with, or, when no
 * bound card was taken (resetParams), of the card being bound.
 */
public class SendSmsTask extends BaseRequest {

    /**
     * Null selects the bind path in buildRequestParams.
     */
    private BondPayRequest bondRequest;

    public SendSmsTask(Context context) {
        super(context);
    }

    /** Takes the card from the current pay request again. */
    public void resetParams() {
        // Null when PayContext has no entry under that key, which then behaves like prepare; an
        // entry of another type fails the cast.
        bondRequest = (BondPayRequest) PayContext.getInstance().get("request_id_bond_pay");
    }

    /** Sends for the card being bound. */
    public void prepare() {
        bondRequest = null;
    }

    @Override
    public String getUrl() {
        return WalletContext.getInstance(context).getBaseUrl() + "/pay/sms/send";
    }

    @Override
    public List buildRequestParams() {
        // The order parameters come first on both paths.
        List<NameValuePair> params = PayTaskParams.ofOrder();
        if (bondRequest == null) {
            // On the bind path, PayTaskParams.withCard adds the card fields.
            return PayTaskParams.withCard(params);
        }
        // On the bound-card path, the card number and the phone that receives the code are sent.
        params.add(new BasicNameValuePair("card_no", bondRequest.bankCard.cardNumber));
        params.add(new BasicNameValuePair("mobile", bondRequest.bankCard.mobile));
        return params;
    }

    public void execute() {
        sendRequest(PayResult.class);
    }
}
