/*
 * Signs text as the SHA-1 of its UTF-8 bytes in lower-case hex, and null as null.
 */
package payment.sdk.core.base.util;

import pay.util.HashUtil;

/**
 * The signature of a request's query string: its digest as lower-case hex.
 */
public final class SignUtil {

    public static String sign(String text) {
        return HashUtil.sha1(text);
    }
}
