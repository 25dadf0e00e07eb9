/*
 * Shared integer constants: defaultType and wechatType are row positions in the channel list, and
 * the rest name paid-period states.
 */
package com.first.prescriptionm.payment;

public class PaymentTypes {
    public static int defaultType = 0;
    public static int wechatType = 1;

    public static int typeTwo = 2;
    public static int typeThree = 3;

    // States of the paid period (UserUtil.getPeriodStatus); defaultType is the free state.
    public static int TYPE_PERIOD_PAYED = 1;
    public static int TYPE_NEVER_PAYED = 2;
    public static int TYPE_OUT_OF_DATE_PAYED = 3;
}
