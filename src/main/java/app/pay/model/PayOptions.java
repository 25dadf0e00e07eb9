/*
 * Payment options parsed from a JSON response as two SplitItem arrays, channels and banks;
 * validation always passes and prepare does nothing.
 */
package app.pay.model;

import android.content.Context;

import payment.sdk.core.base.beans.JsonResponseParser;

/**
 * all payment options
 */
public class PayOptions implements JsonResponseParser {

    /**
     * 渠道数组
     */
    public SplitItem[] channels;

    /**
     * 银行卡数组
     */
    public SplitItem[] banks;

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void prepare(Context context) {

    }
}
