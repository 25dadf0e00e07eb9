package com.first.prescriptionm.payment;

public class PaymentTypes {
    public static int defaultType = 0;
    public static int wechatType = 1;

    public static int typeTwo = 2;
    public static int typeThree = 3;
}
