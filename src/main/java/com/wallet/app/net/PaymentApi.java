/*
 * Starts a payment. pay keeps the host's callback and token on the singleton, installs a
 * BdussSession login provider and parses the order string into a PayRequest stored in PayContext.
 * It then opens the pay session with a cancel handler and launches WelcomeActivity. pay returns at
 * once, and the flow's screens read the callback and token back through the getters. A second pay
 * replaces the stored callback and token.
 */
package com.wallet.app.net;

import android.app.Activity;
import android.content.Intent;

import com.wallet.base.framework.beans.PayContext;

import java.util.Map;

import account.login.LoginSession;
import app.pay.model.PayRequest;
import app.payment.ui.WelcomeActivity;
import app.session.PaySession;
import app.wallet.payment.ErrorHandler;
import pay.flow.PayManager;
import wallet.login.BdussSession;

/**
 * The SDK's entry for its host: pay an order string. The result comes back to the callback:
 * onSuccess with the order id, or onFailed with the server's error code, ErrorHandler.PAY_ERROR,
 * or ErrorHandler.PAY_CANCEL when the payer gave up.
 */
public class PaymentApi {

    private static PaymentApi instance;

    private PayManager.PayCallback payCallback;

    private Map<String, String> userToken;

    /**
     * Creation is synchronized, so concurrent first calls share one instance.
     */
    public static synchronized PaymentApi getInstance() {
        if (instance == null) {
            instance = new PaymentApi();
        }
        return instance;
    }

    /** userToken: the payer's sign-in ("userType", "tokenValue"), or null. */
    public void pay(Activity activity, String orderString, PayManager.PayCallback callback, Map<String, String> userToken) {
        this.payCallback = callback;
        this.userToken = userToken;
        // The provider is set before the flow starts, so the screens it opens find a session bound
        // to the application context.
        LoginSession.getInstance().setProvider(new BdussSession(activity.getApplicationContext()));
        PayRequest payRequest = new PayRequest();
        payRequest.parseOrder(orderString);
        // Stored under the request's own key, so later steps of the flow can fetch the parsed
        // order from PayContext.
        PayContext.getInstance().put(payRequest.getRequestKey(), payRequest);
        PaySession.getInstance().start(new PaySession.Callback() {
            @Override
            public void onCancel() {
                ErrorHandler.onPayCancel();
            }
        });
        // Started from the caller's activity; the result reaches the callback later, never through
        // this method.
        activity.startActivity(new Intent(activity, WelcomeActivity.class));
    }

    public PayManager.PayCallback getPayCallback() {
        return payCallback;
    }

    public Map<String, String> getUserToken() {
        return userToken;
    }
}
