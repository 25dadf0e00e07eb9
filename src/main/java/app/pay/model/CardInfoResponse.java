/*
 * Bound from the card-number answer that CardInfoTask requests, and held by
 * BindCardRequest.cardInfo, whose getRequired reads detail.required. prepare does nothing, so the
 * bound fields are all it carries.
 */
package app.pay.model;

import android.content.Context;

import payment.sdk.core.base.beans.JsonResponseParser;

import java.io.Serializable;

/**
 * Response bean read through JsonResponseParser. It is Serializable, so every nested bean type
 * must also be Serializable or serializing the object fails.
 */
public class CardInfoResponse implements JsonResponseParser, Serializable {

    public Balance balance;

    // 支付明细
    public PayDetail detail;

    // 订单明细
    public OrderDetail order;

    public StatusInfo status;

    @Override
    public void prepare(Context context) {
    }

    @Override
    public boolean isValid() {
        // Valid only when balance and detail are present. order and status may still be null.
        return balance != null && detail != null;
    }

    public static class OrderDetail implements Serializable {
        public String spNo;

        public String orderNo;

        public String total;

        public OrderItem[] items;
    }

    public static class OrderItem implements Serializable {
        public String name;

        public String value;
    }

    public static class PayDetail implements Serializable {

        public String title;

        public AccountInfo account;

        /** What the server already knows of the card's holder ("1" on). */
        public Required required;
    }

    public static class Required implements Serializable {
        /**
         * Flags are strings, not booleans; BaseCardActivity keeps the on value "1" as FLAG_ON.
         */
        public String tipFlag;

        public String extraFlag;

        public String cardNoFlag;

        public String idNoFlag;
    }

    public static class AccountInfo implements Serializable {

        public String bankName;

        public String accountNo;

        public String holder;

        public String type;
    }

    public static class Balance implements Serializable {
        /**
         * The only numeric field here; the amounts beside it stay strings as sent.
         */
        public int type;

        public String label;

        public String available;

        public String frozen;

        public String limit;

        public String ceiling;

        public String updated;
    }

    public static class StatusInfo implements Serializable {
        public int code;

        public String message;
    }
}
