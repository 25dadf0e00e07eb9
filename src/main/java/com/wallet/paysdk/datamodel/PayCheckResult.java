/*
 * Holds the fields of a pay-result answer; being Serializable, it can be put in an Intent or
 * Bundle, and it counts as valid only when orderId is present.
 */
package com.wallet.paysdk.datamodel;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;

import payment.sdk.core.base.beans.JsonResponseParser;

/**
 * The answer to a paid order: its id, the payee and the benefit the payment earned.
 */
public class PayCheckResult implements JsonResponseParser, Serializable {

    public String orderId;

    public String payeeName;

    public String benefitTitle;

    public String benefitContent;

    /**
     * Nothing is derived after binding.
     */
    @Override
    public void prepare(Context context) {
    }

    @Override
    public boolean isValid() {
        // Null and "" both fail; the payee and benefit fields may be missing.
        return !TextUtils.isEmpty(orderId);
    }
}
