/*
 * Prices the order for a chosen card with the balance and points switches. calculate stores the
 * choices and checks balance use locally. buildRequestParams turns the choices into the order
 * parameters plus card_no, use_balance and use_score. execute posts to /pay/order/calc and parses
 * a CalcPaymentResponse. calculate sends nothing, so it must run before execute.
 */
package com.wallet.paysdk.beans;

import android.content.Context;

import com.pay.base.core.WalletContext;
import com.wallet.base.core.model.BankCardInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

import app.net.BaseRequest;
import app.pay.model.CalcPaymentResponse;
import wallet.state.WalletState;

/**
 * Task 16: asks the server for the order's price with a card, the balance and points.
 */
public class CalcPaymentTask extends BaseRequest {

    private BankCardInfo card;

    private boolean useBalance;

    private boolean useScore;

    public CalcPaymentTask(Context context) {
        super(context);
    }

    /** Sets what the price is asked for; the result says whether the balance can be used and why not. */
    public WalletState.Result calculate(BankCardInfo card, boolean useBalance, boolean useScore) {
        this.card = card;
        this.useBalance = useBalance;
        this.useScore = useScore;
        // Only balance use is checked here; with the balance off, the result is always
        // Result(true, "").
        return useBalance ? WalletState.getInstance().checkBalancePay(context) : new WalletState.Result(true, "");
    }

    @Override
    public String getUrl() {
        return WalletContext.getInstance(context).getBaseUrl() + "/pay/order/calc";
    }

    @Override
    public List buildRequestParams() {
        List<NameValuePair> params = PayTaskParams.ofOrder();
        // With no card chosen, card_no is sent empty.
        params.add(new BasicNameValuePair("card_no", card != null ? card.cardNumber : ""));
        // Both switches are sent as "1" or "0".
        params.add(new BasicNameValuePair("use_balance", useBalance ? "1" : "0"));
        params.add(new BasicNameValuePair("use_score", useScore ? "1" : "0"));
        return params;
    }

    public void execute() {
        sendRequest(CalcPaymentResponse.class);
    }
}
