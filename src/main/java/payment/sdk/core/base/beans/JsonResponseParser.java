/*
 * Contract for response beans: prepare finishes a bound bean, and isValid accepts or rejects it.
 */
package payment.sdk.core.base.beans;

import android.content.Context;

/**
 * A response bean that the JSON of a server answer is bound to; prepare runs after binding.
 */
public interface JsonResponseParser {

    void prepare(Context context);

    boolean isValid();
}
