/*
 * Eager singleton for the host's pay options; getPayOptions answers null while payOptions is
 * unset, so callers must allow for null.
 */
package app.wallet.payment.config;

import com.baidu.android.pay.PayOptions;

/**
 * The host's options for the pay screens; none unless the host gives them.
 */
public class PayOptionsHolder {

    private static final PayOptionsHolder INSTANCE = new PayOptionsHolder();

    private PayOptions payOptions;

    public static PayOptionsHolder getInstance() {
        return INSTANCE;
    }

    public PayOptions getPayOptions() {
        return payOptions;
    }
}
