/*
 * Bound from the answer to a created order, it becomes WalletState's pay context through prepare,
 * and the pay screens read it there. The nested beans follow the answer's JSON objects, and every
 * one is Serializable so the whole holder can be serialized. Its getters turn an empty balance or
 * product type into "0". attach asks the server to price the order and hands the answer to the
 * calling activity.
 */
package app.pay.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.wallet.base.core.model.BankCardInfo;
import com.wallet.paysdk.beans.CalcPaymentTask;
import com.wallet.paysdk.beans.TaskFactory;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;

import app.net.PluginCallback;
import payment.sdk.core.base.beans.JsonResponseParser;
import wallet.state.WalletState;

/**
 * The server's answer to a created order: the order, the payer's balance, cards and bindings, and
 * the first price of the order. prepare makes it the WalletState's pay context.
 */
public class CalcPaymentHolder implements JsonResponseParser, Serializable {

    /** "1" when the order page with its discounts comes before the pay sheet. */
    public String orderNo;

    public boolean success;

    /** The merchant's name. */
    public String spName;

    /** The order's activity discount in cents. */
    public String activityAmount;

    public CalcResult calcResult;

    public PayData payData;

    public UserData userData;

    public OrderInfo orderInfo;

    public BalanceInfo balanceInfo;

    public TextValue channel;

    public TextValue agreement;

    public BankCardInfo[] bankCards;

    public BankCardInfo[] discountCards;

    public boolean accountBound;

    public boolean phoneBound;

    public boolean securityInfo;

    public String userName;

    public String phone;

    public String email;

    public String channelId;

    public String sessionId;

    /**
     * isSuccess needs both the flag and data, so success true with no data still counts as a
     * failure.
     */
    public static class CalcResult implements Serializable {
        public boolean success;
        public CalcPaymentResponse data;

        public boolean isSuccess() {
            return success && data != null;
        }
    }

    public static class PayData implements Serializable {
        /** The merchant lets the payer pay with the order's own offer. */
        public boolean selfPay;
        public PayParams payParams;
        public PaymentDetail paymentDetail;
        public Values params;
        public Values extras;

        public boolean isSelfPay() {
            return selfPay;
        }
    }

    public static class PayParams implements Serializable {
        public Map params;

        /**
         * Checks only that the map exists; an empty map passes.
         */
        public boolean validate() {
            return params != null;
        }
    }

    /** Points: the product type is the points the order costs, description the points held. */
    public static class PaymentDetail implements Serializable {
        public String productType;
        public String description;
        public String amount;
        public String currency;

        public String getProductType() {
            // An empty or null product type reads as "0" points.
            return TextUtils.isEmpty(productType) ? "0" : productType;
        }
    }

    public static class Values implements Serializable {
        public Map<String, String> values;
    }

    public static class UserData implements Serializable {
        public String userId;

        public boolean validate() {
            // A null or empty user id fails.
            return !TextUtils.isEmpty(userId);
        }
    }

    public static class OrderInfo implements Serializable {
        public String goodsName;
    }

    public static class BalanceInfo implements Serializable {
        public boolean hasPassword;
        /** The wallet balance in cents. */
        public String balance;
        public Switch listener;
        public TextValue detail;
        public String cardNo;
        public String cardNumber;

        public boolean hasPayPassword() {
            return hasPassword;
        }

        /** Whether the balance covers the amount (cents). */
        public boolean isEnough(String amount) {
            // Compares exact decimals: a balance of "1000" covers "1000" but not "1000.5". An
            // empty balance counts as 0, and a null or non-numeric amount throws.
            return new BigDecimal(getBalance()).compareTo(new BigDecimal(amount)) >= 0;
        }

        public String getBalance() {
            return TextUtils.isEmpty(balance) ? "0" : balance;
        }

        public void reset() {
            // After this getBalance reads "0", so isEnough then holds only for amounts of 0 or
            // less.
            balance = null;
        }
    }

    public static class Switch implements Serializable {
        public boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class TextValue implements Serializable {
        public String value;

        public String getValue() {
            return value;
        }
    }

    public boolean isSuccess() {
        // The holder's own flag, separate from the one in calcResult.
        return success;
    }

    @Override
    public boolean isValid() {
        // Order, user and card fields may still be missing; only payData and balanceInfo are
        // required.
        return payData != null && balanceInfo != null;
    }

    @Override
    public void prepare(Context context) {
        // When BaseRequest binds this answer, prepare runs on its pool thread before the callback,
        // so the pay context is set by the time onSuccess is heard.
        WalletState.getInstance().setPayContext(this);
    }

    /** Asks the server for the order's price with its discounts; the answer (task 16) goes to the activity. */
    public void attach(Activity activity) {
        CalcPaymentTask task = (CalcPaymentTask) TaskFactory.getInstance().create(activity, 16, activity.getClass().getSimpleName());
        // The activity must also implement PluginCallback, or this cast throws ClassCastException.
        task.setResponseCallback((PluginCallback) activity);
        task.calculate(null, false, false);
        task.execute();
    }

    public BankCardInfo[] getBankCards() {
        return bankCards;
    }

    public BankCardInfo[] getDiscountCards() {
        return discountCards;
    }

    public boolean isAccountBound() {
        return accountBound;
    }

    public boolean isPhoneBound() {
        return phoneBound;
    }

    public boolean hasSecurityInfo() {
        return securityInfo;
    }

    public boolean hasBoundCard() {
        // False for both a null and an empty card array.
        return bankCards != null && bankCards.length > 0;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
