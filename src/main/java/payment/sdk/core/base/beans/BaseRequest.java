/*
 * Base of the requests a pay flow stores in the PayContext: each names its key and can read one
 * field of an order string.
 */
package payment.sdk.core.base.beans;

import pay.base.store.ContextEntry;

/**
 * A request of a pay flow, kept in the PayContext under its key.
 */
public abstract class BaseRequest implements ContextEntry {

    public abstract String getRequestKey();

    /** Runs before the request is stored under its key. */
    protected void init() {
    }

    /** The value of KEY in an order string "KEY=value&...", the key in any case; "" when absent. */
    public String extractParam(String order, String key) {
        for (String pair : order.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips pieces with no '=' or an empty key; the value is everything after the
            // first '=', so key "order_no" in "ORDER_NO=a=b" gives "a=b".
            if (eq > 0 && pair.substring(0, eq).trim().equalsIgnoreCase(key)) {
                return pair.substring(eq + 1);
            }
        }
        return "";
    }
}
