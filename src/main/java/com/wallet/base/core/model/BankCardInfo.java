/*
 * Carries one card's details from the server to the screens. Because it is Serializable, it can
 * travel in an Intent extra or a Bundle.
 */
package com.wallet.base.core.model;

import java.io.Serializable;

/**
 * A bank card bound to the wallet, as the server lists it.
 */
public class BankCardInfo implements Serializable {

    public String bankName;

    /** The card number as shown (the server masks all but the last digits). */
    public String cardNumber;

    /** 1 is a credit card, otherwise a debit card. */
    public int cardType;

    public String mobile;

    /** A card being completed: what the payer gave for it before. */
    public String cvv;

    public String validDate;

    public String idNo;

    public String discountInfo;

    public boolean enabled;

    /** The card needs an SMS code for each payment. */
    public boolean safeHandle;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean needSafeHandle() {
        return safeHandle;
    }
}
