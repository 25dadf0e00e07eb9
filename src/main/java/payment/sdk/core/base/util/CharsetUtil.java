/*
 * Encodes to UTF-8 and decodes back; only unpaired surrogates change, each becoming '?'.
 */
package payment.sdk.core.base.util;

import java.nio.charset.StandardCharsets;

/**
 * Text as the UTF-8 the server expects.
 */
public final class CharsetUtil {

    public static String toUtf8(String text) {
        return new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }
}
