package com.baidu.android.pay;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native security library (no registry serves it): the secure keyboard's input
 * buffers, local encryption of stored values and the encryption of values sent to the pay server,
 * in plain Java.
 */
public class SafePay {

    private static final SafePay INSTANCE = new SafePay();

    private final StringBuilder[] buffers = { new StringBuilder(), new StringBuilder(), new StringBuilder() };

    public static SafePay getInstance() {
        return INSTANCE;
    }

    /** Appends a typed character to the buffer of the input mode ('\b' deletes the last one) and returns its length. */
    public synchronized int inputKeyboardChar(int mode, char c, int maxLen) {
        StringBuilder buffer = buffers[mode];
        if (c == '\b') {
            if (buffer.length() > 0) {
                buffer.setLength(buffer.length() - 1);
            }
        } else if (buffer.length() < maxLen) {
            buffer.append(c);
        }
        return buffer.length();
    }

    public synchronized void clearKeyboard(int mode) {
        buffers[mode].setLength(0);
    }

    public String localEncrypt(String plain) {
        return plain == null ? null : Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, plain.getBytes()), Base64.NO_WRAP);
    }

    public String localDecrypt(String encrypted) {
        return encrypted == null ? null : new String(crypt(Cipher.DECRYPT_MODE, Base64.decode(encrypted, Base64.NO_WRAP)));
    }

    public String encrypt(String plain) {
        return localEncrypt(plain);
    }

    private static byte[] crypt(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec("SafePayLocalKey!".getBytes(), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
