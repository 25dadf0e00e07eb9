/*
 * Builds order numbers from the current time formatted down to milliseconds, giving a 17-digit
 * timestamp string per call.
 */
package com.first.prescriptionm.payment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OrderIdGenerator {
    static SimpleDateFormat timestampFormat =
            new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);
    public static String generateOrderId() {
        return timestampFormat.format(new Date());
    }
}
