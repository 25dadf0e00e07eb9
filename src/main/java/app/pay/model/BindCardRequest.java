/*
 * Holds one card bind's state across screens and requests. It is kept in PayContext under its
 * request key, where CardInfoTask and BaseCardActivity look it up, and its setters fill in what
 * the holder types and what the server returns. isPayRequired tells apart a bind that ends in a
 * payment, and needSafeVerify one that needs a server SMS check.
 */
package app.pay.model;

import android.text.TextUtils;

import com.wallet.base.core.model.BankCardInfo;

import payment.sdk.core.base.beans.BaseRequest;

/**
 * A card bind and what it is for: bindType 0 pay, 1 bind, 2 complete a card, 3 forgotten
 * password, 5 complete only, 6 pay with a bound card and the password. It carries the card
 * (bankCard, typed or to complete), its holder's details, the server's answer on the card and
 * the SMS code's data.
 */
public class BindCardRequest extends BaseRequest {

    public int bindType;

    /**
     * Null until a card is typed or chosen; isValid tests it, and CardInfoTask reads its
     * cardNumber without a check.
     */
    public BankCardInfo bankCard;

    /** "1": the payer set a pay password during this bind. */
    public String pwdFlag;

    /** The card the server knows of the holder. */
    public String cardNo;

    public String holderName;

    public String idNo;

    public String phone;

    public String cvv;

    public String validDate;

    public String smsCode;

    public String smsToken;

    public String smsStyle;

    public String smsLength;

    public String deliverId;

    public String verifySign;

    public String verifyExtra;

    /** The server's answer on the typed card number. */
    public CardInfoResponse cardInfo;

    /**
     * This is the lookup key in PayContext; CardInfoTask and BaseCardActivity use the same
     * literal, so changing it here breaks both.
     */
    @Override
    public String getRequestKey() {
        return "key_bind_card_request";
    }

    public int getBindType() {
        return bindType;
    }

    /** The bind ends in a payment. */
    public boolean isPayRequired() {
        // Only 0, 2 and 6 count; 1, 3, 5 or any other value, e.g. 4, means no payment follows the
        // bind.
        return bindType == 0 || bindType == 2 || bindType == 6;
    }

    /** A card was typed, or a bound card is being completed. */
    public boolean isValid() {
        return bankCard != null;
    }

    /** The SMS code is checked on the server (task 11) before the pay password is set. */
    public boolean needSafeVerify() {
        // A non-empty verifySign alone turns it on; null or an empty string leaves the check off.
        return !TextUtils.isEmpty(verifySign);
    }

    public String getSmsSender() {
        return deliverId;
    }

    public String getSmsStyle() {
        return smsStyle;
    }

    public String getSmsLength() {
        return smsLength;
    }

    public CardInfoResponse getCardInfo() {
        return cardInfo;
    }

    /** The server's flags on what the holder must type, or null when it sent none. */
    public CardInfoResponse.Required getRequired() {
        // Also null while cardInfo or its detail is missing, so callers must check before reading
        // any flag.
        return cardInfo != null && cardInfo.detail != null ? cardInfo.detail.required : null;
    }

    public BankCardInfo getBankCardInfo() {
        return bankCard;
    }

    public void setSmsToken(String smsToken) {
        this.smsToken = smsToken;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public void setVerifySign(String verifySign) {
        this.verifySign = verifySign;
    }

    public void setDeliverId(String deliverId) {
        this.deliverId = deliverId;
    }

    public void setSmsLength(String smsLength) {
        this.smsLength = smsLength;
    }

    public void setVerifyExtra(String verifyExtra) {
        this.verifyExtra = verifyExtra;
    }
}
