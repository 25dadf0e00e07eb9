/*
 * Holds a single message parsed from a JSON response; it needs no preparation, and isValid always
 * accepts it.
 */
package app.pay.model;

import android.content.Context;

import payment.sdk.core.base.beans.JsonResponseParser;

public class ConfirmInfo implements JsonResponseParser {

    public String message;

    @Override
    public void prepare(Context context) {
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
