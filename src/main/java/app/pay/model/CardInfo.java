/*
 * Holds card details parsed from a JSON response. prepare does nothing, and a card counts as valid
 * only when its card number is non-empty.
 */
package app.pay.model;

import android.content.Context;
import android.text.TextUtils;

import payment.sdk.core.base.beans.JsonResponseParser;

public class CardInfo implements JsonResponseParser {

    public String cardNo;

    public String cardType;

    public String bankCode;

    public String region;

    public String holderName;

    public String mobile;

    @Override
    public void prepare(Context context) {
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(cardNo);
    }
}
