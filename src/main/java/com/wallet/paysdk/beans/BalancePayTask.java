/*
 * Builds the balance payment request. buildRequestParams starts from the password parameters of
 * PayTaskParams.withPassword and adds the balance and points amounts of the PayRequest stored in
 * PayContext under key_pay_request. execute posts to the base url plus /pay/balance and parses the
 * answer as a PayCheckResult.
 */
package com.wallet.paysdk.beans;

import android.content.Context;

import com.pay.base.core.WalletContext;
import com.wallet.base.framework.beans.PayContext;
import com.wallet.paysdk.datamodel.PayCheckResult;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

import app.net.BaseRequest;
import app.pay.model.PayRequest;

/**
 * Task 14: pays the order from the wallet balance (and points) with the typed password.
 */
public class BalancePayTask extends BaseRequest {

    public BalancePayTask(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return WalletContext.getInstance(context).getBaseUrl() + "/pay/balance";
    }

    @Override
    public List buildRequestParams() {
        List<NameValuePair> params = PayTaskParams.withPassword();
        // That PayRequest must be in PayContext before the request is built; without it, the next
        // line throws a NullPointerException.
        PayRequest payRequest = (PayRequest) PayContext.getInstance().get("key_pay_request");
        // The amounts are sent as the strings held on the PayRequest, unchanged.
        params.add(new BasicNameValuePair("balance_amount", payRequest.balanceAmount));
        params.add(new BasicNameValuePair("score_amount", payRequest.scoreAmount));
        return params;
    }

    public void execute() {
        sendRequest(PayCheckResult.class);
    }
}
