/*
 * Both flags choose the mode: with both false the task binds, posting card parameters to
 * /card/bind/pay; otherwise it pays with a bound card at /pay/card. getUrl and buildRequestParams
 * both read the flags, so set them before execute. The answer is parsed as a PayCheckResult.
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
import app.pay.model.BondPayRequest;
import app.pay.model.PasswordRequest;

/**
 * Task 13: pays the order with a bound card and the typed password; a card that asks for an SMS
 * code pays with the code and the token of task 5. Neither set, it binds the card of the bind
 * request with its SMS code, and pays the order when the bind is for one.
 */
public class BindSmsTask extends BaseRequest {

    private boolean oneKey;

    private boolean payBySms;

    public BindSmsTask(Context context) {
        super(context);
    }

    public void setOneKey(boolean oneKey) {
        this.oneKey = oneKey;
    }

    public void setPayBySms(boolean payBySms) {
        this.payBySms = payBySms;
    }

    private boolean isBind() {
        // Example: oneKey false and payBySms true is not a bind, so the url is /pay/card and the
        // SMS fields are added.
        return !oneKey && !payBySms;
    }

    @Override
    public String getUrl() {
        return WalletContext.getInstance(context).getBaseUrl() + (isBind() ? "/card/bind/pay" : "/pay/card");
    }

    @Override
    public List buildRequestParams() {
        if (isBind()) {
            // a payer without a password set one on the set screen (PwdSetAndConfirmActivity)
            PasswordRequest pwdRequest = (PasswordRequest) PayContext.getInstance().get("key_pwd_request");
            // pwdVersion 0 selects the new-password parameters; a missing password request or any
            // other version sends the existing password. withCard then adds the card fields to
            // either list.
            return PayTaskParams.withCard(pwdRequest != null && pwdRequest.pwdVersion == 0
                    ? PayTaskParams.withNewPassword() : PayTaskParams.withPassword());
        }
        List<NameValuePair> params = PayTaskParams.withPassword();
        // In both pay modes a bond request must be in PayContext under request_id_bond_pay;
        // otherwise reading its card number throws.
        BondPayRequest bondRequest = (BondPayRequest) PayContext.getInstance().get("request_id_bond_pay");
        params.add(new BasicNameValuePair("card_no", bondRequest.bankCard.cardNumber));
        // Sent as 1 or 0 in both pay modes, so with both flags set the server gets one_key 1 along
        // with the SMS fields.
        params.add(new BasicNameValuePair("one_key", oneKey ? "1" : "0"));
        if (payBySms) {
            // The code and token are read from the bond request, so they must be set there before
            // execute.
            params.add(new BasicNameValuePair("sms_code", bondRequest.smsCode));
            params.add(new BasicNameValuePair("sms_token", bondRequest.smsToken));
        }
        return params;
    }

    public void execute() {
        sendRequest(PayCheckResult.class);
    }
}
