/*
 * Holds process-wide payment state in a lazily created singleton: the login flag, source, result
 * info and, above all, the CalcPaymentHolder given to setPayContext. Almost every query reads
 * through that holder and returns false, "0", "" or null while it or a nested part is missing, so
 * callers get defaults rather than exceptions before payment data arrives. The check methods
 * combine the holder with the PayRequest kept in PayContext under "key_pay_request" and return a
 * Result whose message is a localized reason string. The can methods build yes/no decisions on top
 * of those checks.
 */
package wallet.state;

import android.content.Context;
import android.text.TextUtils;

import com.wallet.base.framework.beans.PayContext;
import pay.util.ResourceUtil;
import com.wallet.base.core.model.BankCardInfo;
import app.pay.model.CalcPaymentHolder;
import app.pay.model.CalcPaymentResponse;
import app.pay.model.PayRequest;
import app.payment.ui.PayResultActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class WalletState {

	private String source;

	private boolean loggedIn;

	private PayResultActivity.PayInfo payInfo;

	private CalcPaymentHolder payContext;

	private static WalletState instance;

	private WalletState() {
	}

	/**
	 * Creates the instance on first call; nothing in this class clears it, so its state lasts as
	 * long as the process.
	 */
	public static WalletState getInstance() {
		if (instance == null) {
			instance = new WalletState();
		}
		return instance;
	}

	public boolean isAccountBound() {
		return payContext != null ? payContext.isAccountBound() : false;
	}

	public boolean isPhoneBound() {
		return payContext != null ? payContext.isPhoneBound() : false;
	}

	public boolean hasSecurityInfo() {
		return payContext != null ? payContext.hasSecurityInfo() : false;
	}

	public boolean hasPayPassword() {
		return payContext != null && payContext.balanceInfo != null ? payContext.balanceInfo
				.hasPayPassword() : false;
	}

	/**
	 * balanceInfo.isEnough does the comparison; without a holder or balance info the amount always
	 * counts as not enough.
	 */
	public boolean isBalanceEnough(String amount) {
		return payContext != null && payContext.balanceInfo != null ? payContext.balanceInfo
				.isEnough(amount) : false;
	}

	/**
	 * The rules run in a fixed order: a balance charge is rejected before a transfer, and both
	 * before payData is looked at, so the message names the first rule that fails. A null context
	 * fails with an empty message because no string resource can be loaded without it.
	 */
	public Result checkSelfPay(Context context) {
		if (context == null)
			return new Result(false, "");
		PayRequest pr = (PayRequest) PayContext.getInstance().get("key_pay_request");
		if (pr != null) {
			if (pr.isBalanceCharge()) {
				return new Result(false, ResourceUtil.getString(context,
						"ebpay_noactivity_balance"));
			}

			if (pr.isTransfer()) {
				return new Result(false, ResourceUtil.getString(context,
						"ebpay_noactivity_zhuanzhang"));
			}
		}
		// Passes only when payData reports isSelfPay; a missing holder or payData counts as not
		// self pay.
		return payContext != null && payContext.payData != null
				&& payContext.payData.isSelfPay() ? new Result(true, "")
				: new Result(false, ResourceUtil.getString(context,
						"ebpay_noactivity_self"));
	}

	/**
	 * The rules run in order. A pay password is required first. The request must then be neither a
	 * balance charge nor carry channels. After that, an enabled balance listener allows the
	 * payment; without one, the payment is allowed only if extra params exist.
	 */
	public Result checkBalancePay(Context context) {
		if (context == null)
			return new Result(false, "");
		if (!hasPayPassword()) {
			return new Result(false, ResourceUtil.getString(context,
					"ebpay_nobalance_pwd"));
		}

		PayRequest pr = (PayRequest) PayContext.getInstance().get("key_pay_request");
		if (pr != null) {
			if (pr.isBalanceCharge()) {
				return new Result(false, ResourceUtil.getString(context,
						"ebpay_nobalance_balance"));
			}

			if (pr.hasChannels()) {
				return new Result(false, ResourceUtil.getString(context,
						"ebpay_nobalance_activity"));
			}
		}

		if (payContext != null && payContext.balanceInfo != null
				&& payContext.balanceInfo.listener != null
				&& payContext.balanceInfo.listener.isEnabled()) {
			return new Result(true, "");
		} else if (!hasExtraParams()) {
			return new Result(false, ResourceUtil.getString(context,
					"ebpay_nobalance_sp"));
		} else {
			return new Result(true, "");
		}
	}

	public Result checkScorePay(Context context) {
		if (!hasPayPassword()) {
			return new Result(false, ResourceUtil.getString(
					context, "ebpay_noscroe_pwd"));
		}		
		PayRequest pr = (PayRequest) PayContext.getInstance().get("key_pay_request");
		if (pr != null) {
			if (pr.isBalanceCharge()) {
				return new Result(false, ResourceUtil.getString(context, "ebpay_noscroe_balance"));
			}
			if(pr.isTransfer()) {
				return new Result(false, ResourceUtil.getString(context, "ebpay_noscroe_zhuanzhang"));
			}
			// A request with a detail uses its account amount, and one without uses the total; an
			// empty value counts as "0". A non-numeric string makes the BigDecimal constructor
			// throw NumberFormatException.
			String amtStr = pr.getDetail() != null ? pr.getAccountAmount() : pr.getTotalAmount();
			amtStr = TextUtils.isEmpty(amtStr) ? "0" : amtStr;
			BigDecimal orderAmount = new BigDecimal(amtStr);
			BigDecimal productType = new BigDecimal(getProductType());
			// Rejects when the order amount minus getProductType() is zero or less. Example:
			// amount "1" with the default product type "1" gives 0, so the result is
			// ebpay_noscroe_order0; amount "5" gives 4 and the checks continue.
			if (orderAmount.subtract(productType).compareTo(BigDecimal.ZERO) <= 0)
				return new Result(
						false,
						ResourceUtil.getString(context, "ebpay_noscroe_order0"));
		}
		if (payContext != null && payContext.payData != null
				&& payContext.payData.paymentDetail != null) {
			String score = getScoreBalance();
			String amt = getAmount();
			// A score of zero or below fails first, and an empty score skips that test; otherwise
			// only a positive amount passes. Example: score "0" fails whatever the amount, while
			// score "" with amount "10" passes.
			if (!TextUtils.isEmpty(score)
					&& BigDecimal.ZERO.compareTo(new BigDecimal(score)) >= 0) {
				return new Result(false, ResourceUtil.getString(context,
						"ebpay_noscroe_self"));
			} else if (!TextUtils.isEmpty(amt)
					&& new BigDecimal(amt).compareTo(BigDecimal.ZERO) > 0) {
				return new Result(true, "");
			} else {
				return new Result(false, ResourceUtil.getString(context,
						"ebpay_noscroe_order0"));
			}
		}
		// Without payment detail there is no score or amount to test, so the check fails with the
		// order0 message.
		return new Result(false,
				ResourceUtil.getString(context, "ebpay_noscroe_order0"));
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Uses the same null chain as getRequestParams; it is true even when the map is empty.
	 */
	public boolean hasExtraParams() {
		return payContext != null && payContext.payData != null
				&& payContext.payData.params != null
				&& payContext.payData.params.values != null;
	}

	/**
	 * Both checkBalancePay and the balance comparison against the request's total amount must
	 * pass. With no stored PayRequest the result is false, even though the check itself can pass
	 * in that case.
	 */
	public boolean canPayByBalance(Context context) {
		Result result = checkBalancePay(context);
		// success is typed Object, so it is cast and unboxed; every Result built in this class
		// holds a Boolean there.
		if (result == null || !(Boolean) result.success)
			return false;
		PayRequest pr = (PayRequest) PayContext.getInstance().get("key_pay_request");
		if (pr != null && isBalanceEnough(pr.getTotalAmount())) {
			return true;
		}
		return false;
	}

	/**
	 * Tries balance first; checkScorePay runs only when the balance check fails.
	 */
	public boolean canPayWithAny(Context context) {
		Result result = checkBalancePay(context);
		if (result != null && (Boolean) result.success) {
			return true;
		}
		
		result = checkScorePay(context);
		
		if (result != null && (Boolean) result.success) {
			return true;
		}
		
		return false;
	}

	/**
	 * A pay password and a stored PayRequest are required. A direct pay then also needs a bound
	 * account and security info; any other request needs a bound card and a bound phone. The
	 * getInstance calls return this same object.
	 */
	public boolean canQuickPay() {
		if(WalletState.getInstance().hasPayPassword()) {
			PayRequest pr = (PayRequest) PayContext.getInstance().get("key_pay_request");
			if(pr == null) {
				return false;
				
			} else {
				if(pr.isDirectPay()) {
					if(	WalletState.getInstance().isAccountBound()
							&& WalletState.getInstance().hasSecurityInfo()){
						return true;
					}
				} else {
					if(	WalletState.getInstance().hasBoundCard()
							&& WalletState.getInstance().isPhoneBound()){
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	public boolean checkPayActivityEnabled(Context context) {
		Result result = checkSelfPay(context);
		if (result != null && (Boolean) result.success) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tries quick pay first, then balance pay; unlike canPayWithAny, score pay is never
	 * considered.
	 */
	public boolean canPay(Context context) {

		if (canQuickPay()) {
			return true;
		}

		if (canPayByBalance(context)) {
			return true;
		}

		return false;
	}

	/**
	 * Only the balance info is reset; the holder stays set.
	 */
	public void resetPayState() {
		if (payContext != null && payContext.balanceInfo != null) {
			payContext.balanceInfo.reset();
		}
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public void setReserved(boolean reserved) {
	}

	public void setPayInfo(PayResultActivity.PayInfo payInfo) {
		this.payInfo = payInfo;
	}

	public void setPayContext(CalcPaymentHolder payContext) {
		this.payContext = payContext;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Falls back to "1" when there is no payment detail, and checkScorePay subtracts this value
	 * from the order amount.
	 */
	public String getProductType() {
		return payContext != null && payContext.payData != null
				&& payContext.payData.paymentDetail != null ? payContext.payData.paymentDetail
				.getProductType() : "1";
	}

	/**
	 * Copies payData.params.values into name/value pairs in the map's iteration order. It returns
	 * an empty list, never null, when any link in the chain is missing.
	 */
	public List getRequestParams() {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		if (payContext != null && payContext.payData != null
				&& payContext.payData.params != null
				&& payContext.payData.params.values != null) {
			Map<String, String> tmp = payContext.payData.params.values;
			Iterator<Entry<String, String>> iter = tmp.entrySet().iterator();
			Entry<String, String> entry;
			while (iter.hasNext()) {
				entry = iter.next();
				values.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			}
		}
		return values;
	}

	/**
	 * Returns null rather than an empty array when there is no holder, as getBankCards does.
	 */
	public BankCardInfo[] getPayMethods() {
		return payContext != null ? payContext.getBankCards() : null;
	}

	public String getBalance() {

		return payContext != null && payContext.balanceInfo != null ? payContext.balanceInfo
				.getBalance() : "0";
	}


	/**
	 * Reads the same balanceInfo.getBalance() as getBalance, with the same "0" default.
	 */
	public String getEasypayAmount() {
		return payContext != null && payContext.balanceInfo != null ? payContext.balanceInfo
				.getBalance() : "0";
	}

	public String getOrderNo() {
		return payContext != null && payContext.orderNo != null ? payContext.orderNo
				: "";
	}

	public BankCardInfo[] getBankCards() {
		return payContext != null ? payContext.getBankCards() : null;
	}

	/**
	 * With a pay password the card number is returned whole; without one, only its last character
	 * is returned after "*". Example: "6222001234" gives "*4". A null or empty number is returned
	 * unchanged.
	 */
	public String getMaskedAccount() {
		String cardNumber = getCardNumber();
		if (hasPayPassword()) {
			return cardNumber;
		} else {
			if (!TextUtils.isEmpty(cardNumber)) {
				return "*" + cardNumber.charAt(cardNumber.length() - 1);
			}
			return cardNumber;
		}
	}

	public String getPayCode() {
		return payContext != null && payContext.channel != null ? payContext.channel
				.getValue() : "";
	}

	/**
	 * Does the same conversion as getRequestParams but reads from payData.extras.
	 */
	public List getExtraParams() {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		if (payContext != null && payContext.payData != null
				&& payContext.payData.extras != null
				&& payContext.payData.extras.values != null) {
			Map<String, String> tmp = payContext.payData.extras.values;
			Iterator<Entry<String, String>> iter = tmp.entrySet().iterator();
			Entry<String, String> entry;
			while (iter.hasNext()) {
				entry = iter.next();
				values.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			}
		}
		return values;
	}

	public CalcPaymentHolder getPayContext() {
		return payContext;
	}

	public PayResultActivity.PayInfo getPayInfo() {
		return payInfo;
	}

	public String getTradeName() {
		return payContext != null && payContext.agreement != null ? payContext.agreement
				.getValue() : "";
	}

	public String getUserName() {
		return payContext != null ? payContext.getUserName() : "";
	}

	public String getPhone() {
		return payContext != null ? payContext.getPhone() : "";
	}

	public String getEmail() {
		return payContext != null ? payContext.getEmail() : "";
	}

	/**
	 * A null or empty source is replaced by "1" and stored, so later calls return "1" until
	 * setSource changes it.
	 */
	public String getSource() {
		if(TextUtils.isEmpty(source)) {
			source = "1";
		}
		return source;
	}

	public String getChannelId() {
		return payContext != null ? payContext.getChannelId() : "";
	}

	public String getSessionId() {
		return payContext != null ? payContext.getSessionId() : "";
	}

	/**
	 * Prefers balanceInfo.detail.value, then paymentDetail.description; a null from either is
	 * treated as empty by checkScorePay.
	 */
	public String getScoreBalance() {
		if (payContext != null && payContext.balanceInfo != null
				&& payContext.balanceInfo.detail != null) {
			return payContext.balanceInfo.detail.value;
		}

		if (payContext != null && payContext.payData != null
				&& payContext.payData.paymentDetail != null) {
			return payContext.payData.paymentDetail.description;
		}

		String description = "";
		return description;
	}

	/**
	 * The stored PayRequest's detail takes precedence over the holder's paymentDetail, and "" is
	 * returned when neither exists; getCurrency follows the same order.
	 */
	public String getAmount() {
		PayRequest order = (PayRequest) PayContext.getInstance().get("key_pay_request");
		if(order != null) {
			CalcPaymentResponse detail = order.getDetail();
			if(detail != null){
				return detail.amount;
			}
		}
		
		if (payContext != null && payContext.payData != null
				&& payContext.payData.paymentDetail != null) {
			return payContext.payData.paymentDetail.amount;
		}
		
			return "";
	}

	public String getCurrency() {
		PayRequest order = (PayRequest) PayContext.getInstance().get("key_pay_request");
		if(order != null) {
			CalcPaymentResponse detail = order.getDetail();
			if(detail != null){
				return detail.currency;
			}
		}
		
		if (payContext != null && payContext.payData != null
				&& payContext.payData.paymentDetail != null) {
			return payContext.payData.paymentDetail.currency;
		}
		
			return "";
	}

	/**
	 * Returns balanceInfo.cardNo as it is; the "" default applies only when the holder or its
	 * balance info is missing.
	 */
	public String getIdNo() {
		if (payContext != null && payContext.balanceInfo != null) {
			return payContext.balanceInfo.cardNo;
		} else
			return "";
	}

	public String getCardNumber() {
		if (payContext != null && payContext.balanceInfo != null) {
			return payContext.balanceInfo.cardNumber;
		} else
			return "";
	}

	/** "0": the SDK runs its own pay screens (a bind may pay with a bound card, type 6). */
	public String getSdkMode() {
		return "0";
	}

	public String getSpName() {
		return payContext != null && payContext.spName != null ? payContext.spName : "";
	}

	/** The order's activity discount in cents, "0" when there is none. */
	public String getActivityAmount() {
		return payContext != null && !TextUtils.isEmpty(payContext.activityAmount) ? payContext.activityAmount : "0";
	}

	public boolean hasBoundCard() {
		return payContext != null ? payContext.hasBoundCard() : false;
	}

	/**
	 * Both fields are typed Object: callers here cast success to Boolean, and message holds a
	 * resource string, or "" when the check passes or has no context.
	 */
	public static class Result {
		public final Object success;
		public final Object message;

		public Result(Object success, Object message) {
			this.success = success;
			this.message = message;
		}
	}
	
}
