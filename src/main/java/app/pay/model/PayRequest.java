/*
 * Holds one payment order. parseOrder or parseAmount fill the merchant, order and amount fields.
 * setDetail attaches a CalcPaymentResponse whose amount overrides accountAmount and whose selected
 * channels and banks decide hasChannels. buildPaymentPlan combines these amounts with WalletState
 * figures in BigDecimal and fills a single reused PaymentPlan that says how much the wallet
 * balance covers and what remains. payType selects the two direct modes, transfer and balance
 * charge, while resolved and payResult carry the outcome until clearPayResult resets both.
 */
package app.pay.model;

import android.content.Context;
import android.text.TextUtils;

import payment.sdk.core.base.beans.BaseRequest;
import payment.sdk.core.base.util.CharsetUtil;
import pay.util.LogUtil;
import pay.util.ResourceUtil;
import pay.util.StringUtil;
import payment.sdk.core.data.model.BankOption;
import payment.sdk.core.data.model.ChannelOption;
import payment.sdk.core.data.model.PayOption;
import wallet.state.WalletState;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;

public class PayRequest extends BaseRequest implements Serializable {

    /**
     * 商户号
     */
    public String spNo;

    /**
     * 订单号
     */
    public String orderNo;

    /**
     * Raw order string as passed to parseOrder, before any GBK decoding; isCashdeskRequest
     * searches this field for cashdesk_code.
     */
    public String orderString;

    /**
     * 商品名称
     */
    public String goodsName;

    public String balanceAmount;

    private String discountId;

    /**
     * 订单总金额
     */
    private String totalAmount;

    /**
     * Set only by setDetail from the response amount; when channels or banks are selected,
     * buildPaymentPlan uses it in place of totalAmount.
     */
    private String accountAmount;

    private String voucherAmount;

    private String discountAmount;

    public String scoreAmount;

    public String memo;

    /**
     * Read from CASHIER_TYPE in parseOrder; the value "1" switches payType to transfer.
     */
    private String cashierType;

    /**
     * 支付类型，默认空字符串
     */
    public String payType = "";

    /**
     * 设置支付类型
     *
     * @param paymentType 输入参数
     */
    public void setPayType(String paymentType) {
        this.payType = paymentType;
    }

    /**
     * @param balance 输入参数
     */
    public void setBalanceAmount(String balance) {
        this.balanceAmount = balance;
    }

    /**
     * @param discount 输入参数
     */
    public void setDiscountAmount(String discount) {
        this.discountAmount = discount;
    }

    /**
     * @param discount 输入参数
     */
    public void setDiscountId(String discount) {
        this.discountId = discount;
    }

    /**
     * @param voucher 输入参数
     */
    public void setVoucherAmount(String voucher) {
        this.voucherAmount = voucher;
    }

    /**
     * @param score 输入参数
     */
    public void setScoreAmount(String score) {
        this.scoreAmount = score;
    }

    /**
     * A balance charge needs only totalAmount, because parseAmount sets no merchant or order
     * number; every other pay type also needs spNo and orderNo.
     */
    public boolean isValid() {
        if ("pay_from_balance_charge".equals(payType)) {
            return !TextUtils.isEmpty(totalAmount);
        } else {
            return !(TextUtils.isEmpty(spNo) || TextUtils.isEmpty(orderNo) || TextUtils.isEmpty(totalAmount));
        }
    }

    /**
     * Resets resolved and payResult together, so a later attempt does not start with the previous
     * outcome.
     */
    public void clearPayResult() {
        this.resolved = false;
        this.payResult = null;
    }

    /**
     * 内部使用的的计算金额结构
     */
    public static class PaymentPlan implements Serializable, Cloneable {

        /**
         * Amount to take from the wallet balance, as a decimal string; reset sets it to "0".
         */
        public String deductAmount;

        /**
         * Amount left after the deduction, as a decimal string; several paths add the activity
         * amount back into it.
         */
        public String remainingAmount;

        /**
         * The points branch always sets this to true; otherwise it is true unless checkScorePay
         * fails.
         */
        public boolean sufficient;

        public String message;

        public boolean usesBalance;

        public String hint;

        public String easypayAmount;

        public String scoreBalance;

        public String easypayLimit;

        public String unionpayLimit;

        public String channelHint;

        /**
         * The constructor runs reset, so a new plan reads the current WalletState values at once.
         */
        public PaymentPlan() {
            reset();
        }

        @Override
        public PaymentPlan clone() {
            // Shallow copy through Object.clone; every field is a String or a boolean, so a copy
            // shares no mutable state with the original.
            PaymentPlan o = null;
            try {
                o = (PaymentPlan) super.clone();
            } catch (CloneNotSupportedException e) {
            }
            return o;
        }

        /**
         * 对所有字段进行重置和构建
         */
        public void reset() {
            sufficient = false;
            message = "";
            usesBalance = false;
            hint = "";
            deductAmount = "0";
            remainingAmount = "0";
            channelHint = "";
            // These four fields are reloaded from the WalletState singleton on every reset, so a
            // reused plan always reflects the current wallet state.
            easypayAmount = WalletState.getInstance().getEasypayAmount();
            scoreBalance = WalletState.getInstance().getScoreBalance();
            easypayLimit = WalletState.getInstance().getAmount();
            unionpayLimit = WalletState.getInstance().getCurrency();
        }
    }

    /*
     * 构建整个金额组成
     */
    public PayRequest.PaymentPlan buildPaymentPlan(Context context, boolean usesPoints, boolean usesMoney) {
        LogUtil.logInfo("xl", "score=" + usesPoints + "& balance=" + usesMoney);
        // With selected channels or banks the amount comes from the calculation response,
        // otherwise from the order total; an empty value becomes "0" so the BigDecimal parse below
        // gets a number.
        String money = hasChannels() ? accountAmount : totalAmount;
        if (TextUtils.isEmpty(money)) {
            money = "0";
        }

        // One plan per request is created lazily, then reset and refilled on each call, so a plan
        // returned earlier changes along with this one.
        if (this.plan == null) {
            this.plan = new PaymentPlan();
        } else {
            this.plan.reset();
        }

        // The activity amount is parsed with no empty check, so WalletState must return a numeric
        // string here.
        String balanceAsString = WalletState.getInstance().getActivityAmount();
        BigDecimal balance = new BigDecimal(balanceAsString);
        BigDecimal payableValue = new BigDecimal(money);

        // 使用积分或存在支付通道时，先扣除该金额，最后再加回
        boolean turn = false;
        // Example: money 100 and activity amount 30 give payableValue 70 with turn set to true.
        if (usesPoints || hasChannels()) {
            payableValue = payableValue.subtract(balance);
            turn = true;
        }

        // Points branch: the WalletState currency value, with empty read as 0, is subtracted from
        // the payable, sufficient is forced to true, and the channel hint is always the score
        // text.
        if (usesPoints) {
            String score = WalletState.getInstance().getCurrency();
            String scoreText = TextUtils.isEmpty(score) ? "0" : score;
            BigDecimal scoreValue = new BigDecimal(scoreText);
            BigDecimal easypayValue = payableValue;
            BigDecimal totalScoreValue = easypayValue.subtract(scoreValue);
            this.plan.sufficient = true;
            this.plan.message = "";
            this.plan.channelHint = ResourceUtil.getString(context, "ebpay_musteasypay_score");
            // When points cover everything (70 - 80 = -10, at most zero), nothing is deducted and
            // remainingAmount is only the activity amount; the hint is the failed balance check's
            // message, or else a fixed no-balance text.
            if (totalScoreValue.compareTo(BigDecimal.ZERO) <= 0) {
                final WalletState.Result check = WalletState.getInstance().checkBalancePay(context);
                if (check != null && !(Boolean) check.success) {
                    this.plan.usesBalance = false;
                    this.plan.hint = (String) check.message;
                } else {
                    this.plan.usesBalance = false;
                    this.plan.hint = ResourceUtil.getString(context, "ebpay_nobalance_score");
                }
                this.plan.deductAmount = "0";
                this.plan.remainingAmount = balanceAsString;
            } else {
                // easypayValue now holds what is left after points, e.g. 70 - 20 = 50.
                easypayValue = easypayValue.subtract(scoreValue);
                // With usesMoney the balance is applied without calling checkBalancePay; this path
                // returns the same plan object early.
                if (usesMoney) {
                    this.plan.usesBalance = true;
                    this.plan.hint = "";
                    // When isBalanceEnough accepts the full amount it is deducted whole. Otherwise
                    // the wallet balance (empty means "0") is deducted and the rest plus
                    // balance remains. Example: 50 - 20 + 30 = 80.
                    if (WalletState.getInstance().isBalanceEnough(easypayValue.toString())) {
                        this.plan.deductAmount = easypayValue.toString();
                        this.plan.remainingAmount = balanceAsString;
                    } else {
                        this.plan.deductAmount = WalletState.getInstance().getBalance();
                        if (TextUtils.isEmpty(plan.deductAmount)) {
                            plan.deductAmount = "0";
                        }
                        BigDecimal remainBalance = easypayValue.subtract(new BigDecimal(plan.deductAmount));
                        remainBalance = remainBalance.add(balance);
                        this.plan.remainingAmount = remainBalance.toString();
                    }
                    return this.plan;
                } else {
                    // Without usesMoney the balance check decides: a failed check keeps
                    // deductAmount at "0" and uses its message as the hint.
                    final WalletState.Result check = WalletState.getInstance().checkBalancePay(context);

                    if (check != null && !(Boolean) check.success) {
                        this.plan.usesBalance = false;
                        this.plan.hint = (String) check.message;
                        this.plan.deductAmount = "0";
                    } else {
                        this.plan.usesBalance = true;
                        this.plan.hint = "";
                        if (WalletState.getInstance().isBalanceEnough(easypayValue.toString())) {
                            this.plan.deductAmount = easypayValue.toString();
                        } else {
                            this.plan.deductAmount = WalletState.getInstance().getBalance();
                        }
                    }
                    // The activity amount is added back to the post-points amount whatever was
                    // deducted, e.g. 50 + 30 = 80.
                    BigDecimal remainBalance = easypayValue.add(balance);
                    this.plan.remainingAmount = remainBalance.toString();
                }
            }
        } else {
            // Non-points branch: a failed checkScorePay marks the plan insufficient with its
            // message; the balance decision below runs regardless.
            final WalletState.Result check = WalletState.getInstance().checkScorePay(context);
            if (check != null && !(Boolean) check.success) {
                this.plan.sufficient = false;
                this.plan.message = (String) check.message;
            } else {
                this.plan.sufficient = true;
                this.plan.hint = "";
            }

            // usesMoney applies the balance without checkBalancePay; isBalanceEnough then chooses
            // between deducting the whole payable and deducting the wallet balance.
            if (usesMoney) {
                this.plan.usesBalance = true;
                this.plan.hint = "";
                if (WalletState.getInstance().isBalanceEnough(payableValue.toString())) {
                    this.plan.deductAmount = payableValue.toString();

                    // turn means the activity amount was subtracted above, so only it remains and
                    // the activity hint is shown; otherwise nothing remains, e.g. payable 70 fully
                    // deducted leaves 30 or 0.
                    if (turn) {
                        this.plan.remainingAmount = balance.toString();
                        this.plan.channelHint = ResourceUtil.getString(context, "ebpay_musteasypay_activity");
                    } else {
                        this.plan.remainingAmount = "0";
                        this.plan.channelHint = ResourceUtil.getString(context, "ebpay_noeasypay_balance");
                    }
                } else {
                    // getBalance must return a numeric string here, since it is parsed with no
                    // empty check.
                    String scoreValue = WalletState.getInstance().getBalance();
                    // Partial deduction. Example: payable 70, wallet balance "50" leaves 20,
                    // plus balance 30 when turn is set, so 50.
                    BigDecimal deltaValue = payableValue.subtract(new BigDecimal(scoreValue));
                    if (turn) {
                        this.plan.deductAmount = scoreValue.toString();
                        this.plan.remainingAmount = deltaValue.add(balance).toString();
                        this.plan.channelHint = ResourceUtil.getString(context, "ebpay_musteasypay_activity");
                    } else {
                        this.plan.deductAmount = scoreValue.toString();
                        this.plan.remainingAmount = deltaValue.toString();
                        this.plan.channelHint = ResourceUtil.getString(context, "ebpay_musteasypay_other");
                    }
                }
            } else {
                // Without usesMoney the remaining amount is the full payable, with the activity
                // amount restored when turn is set (e.g. 70 + 30 = 100); only the deduction
                // depends on the balance check.
                if (turn) {
                    this.plan.remainingAmount = payableValue.add(balance).toString();
                    this.plan.channelHint = ResourceUtil.getString(context, "ebpay_musteasypay_activity");
                } else {
                    this.plan.remainingAmount = payableValue.toString();
                    this.plan.channelHint = ResourceUtil.getString(context, "ebpay_musteasypay_other");
                }
                final WalletState.Result balanceCheck = WalletState.getInstance().checkBalancePay(context);
                if (balanceCheck != null && !(Boolean) balanceCheck.success) {
                    this.plan.usesBalance = false;
                    this.plan.hint = (String) balanceCheck.message;
                    this.plan.deductAmount = "0";
                } else {
                    this.plan.usesBalance = true;
                    this.plan.hint = "";
                    if (WalletState.getInstance().isBalanceEnough(payableValue.toString())) {
                        // isBalanceEnough is asked about payableValue alone, but with turn set the
                        // deduction adds the activity amount back, e.g. 70 + 30 = 100.
                        this.plan.deductAmount = turn ? payableValue.add(balance).toString() : payableValue.toString();
                    } else {
                        this.plan.deductAmount = WalletState.getInstance().getBalance();
                    }
                }
            }
        }

        return this.plan;
    }

    /**
     * An empty or null accountAmount reads as "0".
     */
    public String getAccountAmount() {
        return TextUtils.isEmpty(this.accountAmount) ? "0" : this.accountAmount;
    }

    public CalcPaymentResponse getDetail() {
        return detail;
    }

    /**
     * 获取支付的金额
     */
    public String getPayableAmount() {
        // Priority order: discountAmount, then voucherAmount, then accountAmount; the fallback
        // totalAmount may itself be null or empty.
        if (!TextUtils.isEmpty(discountAmount)) {
            return discountAmount;
        }
        if (!TextUtils.isEmpty(voucherAmount)) {
            return voucherAmount;
        }
        if (!TextUtils.isEmpty(accountAmount)) {
            return accountAmount;
        }
        return totalAmount;
    }

    /**
     * 获取需要支付的总共金额
     */
    public String getTotalAmount() {
        return totalAmount;
    }

    /**
     * Replaces a null payType with an empty string in place, so callers can compare the result
     * without a null check.
     */
    public String getPayType() {
        if (payType == null) {
            payType = "";
        }
        return payType;
    }

    /**
     * Calls the inherited init before returning the fixed key, so that setup runs every time the
     * key is requested.
     */
    public String getRequestKey() {
        init();
        return "key_pay_request";
    }

    /**
     * Comma-joined ids of the selected channels in the attached response; empty when no response
     * is attached or nothing is selected.
     */
    public String getChannelList() {
        return (detail == null) ? "" : joinChannels(detail.channels);
    }

    /**
     * Appends only options whose isSelected is true, with commas between ids and none at either
     * end; e.g. selected a and c out of a, b, c gives "a,c". A null array gives an empty string.
     */
    public String joinChannels(ChannelOption[] channels) {
        if (channels == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (PayOption channel : channels) {
            if (channel.isSelected()) {
                if (first) {
                    first = false;
                } else {
                    sb.append(',');
                }
                sb.append(channel.id);
            }
        }
        return sb.toString();
    }

    public String getBankList() {
        return detail == null ? "" : joinBanks(detail.banks);

    }

    /**
     * Uses the same joining rule as joinChannels, applied to bank options.
     */
    public String joinBanks(BankOption[] banks) {
        if (banks == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (PayOption bank : banks) {
            if (bank.isSelected()) {
                if (first) {
                    first = false;
                } else {
                    sb.append(',');
                }
                sb.append(bank.id);
            }
        }
        return sb.toString();
    }

    public String getDiscountId() {
        return this.discountId;
    }

    /**
     * 较验是否拉起收银台
     */
    public boolean isCashdeskRequest() {
        // True only when orderString is non-empty and contains the text cashdesk_code anywhere in
        // it.
        if (TextUtils.isEmpty(orderString)) {
            return false;
        } else {
            if (orderString.contains("cashdesk_code")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Top-up entry point: sets a fixed goods name and converts the input with
     * StringUtil.yuanToCents; any exception leaves totalAmount at "0" instead of propagating.
     */
    public void parseAmount(String amountString) {
        this.goodsName = "余额充值";
        try {
            this.totalAmount = StringUtil.yuanToCents(amountString);
        } catch (Exception e) {
            this.totalAmount = "0";
        }
    }

    /**
     * 根据orderString解析出相应的参数
     *
     * @param order 输入参数
     */
    public void parseOrder(String order) {
        // The raw string is stored first, so orderString keeps the undecoded form even when the
        // fields below are parsed from the decoded text.
        this.orderString = order;
        String decodeString = "";
        // The marker input_charset=1 triggers URL-decoding as GBK and conversion with
        // CharsetUtil.toUtf8; if decoding throws or yields empty, the original string is parsed
        // instead.
        if (order.contains("input_charset=1")) {
            LogUtil.logInfo("PayRequest", "订单为gbk编码");
            try {
                String gbkParams = URLDecoder.decode(order, "gbk");
                LogUtil.logInfo("PayRequest", "gbkParams=" + gbkParams);
                decodeString = CharsetUtil.toUtf8(gbkParams);
                LogUtil.logInfo("PayRequest", "转 utf8 tmpParam=" + decodeString);
            } catch (UnsupportedEncodingException e) {
            }
            if (!TextUtils.isEmpty(decodeString)) {
                order = decodeString;
            }
        } else {
            LogUtil.logInfo("PayRequest", "订单为utf-8编码");
        }
        // Each field is extracted by its upper-case parameter name and overwrites any earlier
        // value, including totalAmount from a previous parseAmount.
        this.spNo = extractParam(order, "SP_NO");
        this.orderNo = extractParam(order, "ORDER_NO");
        this.totalAmount = extractParam(order, "TOTAL_AMOUNT");
        // 商品名有部分上传的是goods_name,有部分是goods_desc
        this.goodsName = extractParam(order, "GOODS_NAME");
        if (TextUtils.isEmpty(this.goodsName)) {
            this.goodsName = extractParam(order, "GOODS_DESC");
        }
        this.cashierType = extractParam(order, "CASHIER_TYPE");
        // CASHIER_TYPE "1" overrides payType to transfer; any other value leaves payType
        // unchanged.
        if (isCashierTypeOne()) {
            this.payType = "pay_from_zhuanzhang";
        }
    }

    /**
     * 是否使用零钱充值
     */
    public boolean isBalanceCharge() {
        return "pay_from_balance_charge".equals(this.payType);
    }

    /**
     * 是否直接支付（转账或零钱充值）
     */
    public boolean isDirectPay() {
        return isTransfer() || isBalanceCharge();
    }

    /**
     * 判断支付通道是否存在
     */
    public boolean hasChannels() {
        // True when either the selected channel list or the selected bank list is non-empty;
        // without an attached response both are empty, so the result is false.
        String easypays = getChannelList();
        String banks = getBankList();
        if (!TextUtils.isEmpty(easypays)) {
            return true;
        }
        if (!TextUtils.isEmpty(banks)) {
            return true;
        }
        return false;
    }

    /**
     * 是否转账
     */
    public boolean isTransfer() {
        return "pay_from_zhuanzhang".equals(this.payType);
    }

    /**
     * 判断CASHIER_TYPE是否为1
     */
    public boolean isCashierTypeOne() {
        // Compares exactly against "1"; null, empty or any other value returns false.
        if (!TextUtils.isEmpty(this.cashierType)) {
            if ("1".equals(this.cashierType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A response with a non-null amount replaces accountAmount; a null response clears detail but
     * keeps the previous accountAmount.
     */
    public void setDetail(CalcPaymentResponse v) {
        detail = v;
        if (detail != null && detail.amount != null) {
            this.accountAmount = detail.amount;
        }
    }

    private CalcPaymentResponse detail;

    // 内部使用的的计算金额结构
    private PaymentPlan plan;

    /**
     * Outcome state paired with payResult; clearPayResult resets both.
     */
    public boolean resolved = false;

    public PayResult.Info payResult;
}
