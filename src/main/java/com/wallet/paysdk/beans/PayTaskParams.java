/*
 * Builds the form fields that pay requests send, reading the requests that earlier steps stored in
 * the PayContext singleton. ofOrder gives the base list, withPassword and withNewPassword extend
 * it, and withCard appends card fields to a list the caller passes in. Each call builds its list
 * from whatever the context holds at that moment, so the matching entries must be stored before a
 * request's parameters are built.
 */
package com.wallet.paysdk.beans;

import com.baidu.android.pay.SafePay;
import com.wallet.base.framework.beans.PayContext;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import app.pay.model.BindCardRequest;
import app.pay.model.PasswordRequest;
import app.pay.model.PayRequest;
import pay.flow.PayManager;

/**
 * The parameters every pay task sends: the order, and the password when one was typed (salted,
 * hashed and encrypted).
 */
public final class PayTaskParams {

    /**
     * Without a stored PayRequest the list comes back empty rather than null, so the other
     * builders can always append to it.
     */
    public static List<NameValuePair> ofOrder() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        PayRequest payRequest = (PayRequest) PayContext.getInstance().get("key_pay_request");
        if (payRequest != null) {
            params.add(new BasicNameValuePair("sp_no", payRequest.spNo));
            params.add(new BasicNameValuePair("order_no", payRequest.orderNo));
            params.add(new BasicNameValuePair("total_amount", payRequest.getTotalAmount()));
        }
        return params;
    }

    /**
     * Each call makes a new random seed, so two calls for the same password give different seed
     * and pwd values; the pair from one call must be sent together.
     */
    public static List<NameValuePair> withPassword() {
        List<NameValuePair> params = ofOrder();
        PasswordRequest pwdRequest = (PasswordRequest) PayContext.getInstance().get("key_pwd_request");
        if (pwdRequest != null) {
            String seed = PayManager.generateRandomToken();
            params.add(new BasicNameValuePair("seed", seed));
            params.add(new BasicNameValuePair("pwd", PayManager.encryptPwdWithSalt(pwdRequest.password, seed)));
        }
        return params;
    }

    /** The card being bound, as the payer typed it, with its SMS code and the code's token. */
    public static List<NameValuePair> withCard(List<NameValuePair> params) {
        BindCardRequest bindRequest = (BindCardRequest) PayContext.getInstance().get("key_bind_card_request");
        add(params, "card_no", bindRequest.bankCard.cardNumber);
        // String.valueOf never returns null, so card_type and bind_type are always added (as the
        // text "null" for a null object), while the other fields are skipped when null.
        add(params, "card_type", String.valueOf(bindRequest.bankCard.cardType));
        add(params, "bank_name", bindRequest.bankCard.bankName);
        add(params, "bind_type", String.valueOf(bindRequest.bindType));
        add(params, "holder_name", bindRequest.holderName);
        add(params, "id_no", bindRequest.idNo);
        add(params, "mobile", bindRequest.phone);
        add(params, "cvv", bindRequest.cvv);
        add(params, "valid_date", bindRequest.validDate);
        add(params, "sms_code", bindRequest.smsCode);
        add(params, "sms_token", bindRequest.smsToken);
        return params;
    }

    /**
     * Skipping null values means a field the payer left unset is omitted rather than added with a
     * null value.
     */
    private static void add(List<NameValuePair> params, String name, String value) {
        if (value != null) {
            params.add(new BasicNameValuePair(name, value));
        }
    }

    /** The password typed twice on the set screen, encrypted for the server, which keeps it. */
    public static List<NameValuePair> withNewPassword() {
        List<NameValuePair> params = ofOrder();
        PasswordRequest pwdRequest = (PasswordRequest) PayContext.getInstance().get("key_pwd_request");
        // Unlike withPassword, the new password goes through SafePay.encrypt directly, and no seed
        // field is added.
        params.add(new BasicNameValuePair("new_pwd", SafePay.getInstance().encrypt(pwdRequest.newPassword)));
        return params;
    }
}
