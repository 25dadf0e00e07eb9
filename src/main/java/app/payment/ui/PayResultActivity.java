/*
 * Shows the outcome of a payment and offers the ways out of the result page. onCreate takes
 * PayInfo and PayRequest from the saved Bundle on re-creation, or else from WalletState and
 * PayContext, and reports a pay error if either is missing. On success it builds a tip whose
 * wording and colored spans depend on payType and, for transfers, on the TransferRequest in
 * PayContext, highlights the first number in the amount text and may show a benefit box. On
 * failure it shows a fail icon and message. Clicks hand off to ErrorHandler or finish the
 * activity.
 */
package app.payment.ui;

import android.graphics.Color;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;

import app.wallet.base.core.BaseActivity;
import com.wallet.base.framework.beans.PayContext;
import app.wallet.base.core.event.EventDispatcher;
import pay.util.ResourceUtil;
import app.wallet.base.sdk.beans.TransferRequest;
import com.wallet.pay.common.stat.StatisticsHelper;
import pay.keyboard.ActionBarView;
import app.wallet.payment.ErrorHandler;
import app.pay.model.PayRequest;
import wallet.state.WalletState;

public class PayResultActivity extends BaseActivity implements OnClickListener {
    /**
     * Result data; paySuccess picks the success or failure layout in onCreate, and orderId is
     * passed to ErrorHandler.onPaySuccess.
     */
    private PayInfo payModel;
    /**
     * Originating request; payType selects the tip wording and decides whether a click on
     * otherTipView counts. It is non-null once onCreate passes its guard.
     */
    private PayRequest payRequest;
    /**
     * cancelButton and selectPayTypeButton are shown only after a failure and successButton only
     * after a success; onCreate sets these visibilities.
     */
    private Button cancelButton;

    private Button selectPayTypeButton;

    private Button successButton;

    /**
     * Secondary tip line holding the success details or failTip; a click on it counts as success
     * only after a successful pay_from_huafei or pay_from_zhuanzhang payment.
     */
    private TextView otherTipView;

    /**
     * Shows amountText with its first digit run colored; its visibility changes only when that
     * text is non-empty and has no '$'.
     */
    private TextView baizhuanfenTipView;

    private TextView resultTipView;

    /**
     * The benefit views are looked up only when benefitTitle is non-empty, so they stay null
     * otherwise.
     */
    private TextView benefitTitleView;
    private TextView benefitContentView;
    private View benefitLayout;

    /**
     * titleName is a string resource name that ResourceUtil resolves to an id, not the text
     * shown.
     */
    private void initTitleBar(String titleName) {
        getActivity();
        ActionBarView actionBar = (ActionBarView) findViewById(ResourceUtil
                .getViewId(this, "bdactionbar"));

        // A layout without the bdactionbar view leaves the title unset instead of failing.
        if (actionBar != null) {
            getActivity();
            actionBar.setBackgroundResource(ResourceUtil
                    .getDrawableId(this, "wallet_base_tab_bar_bg"));
            getActivity();
            actionBar.setTitle(ResourceUtil.getStringId(this, titleName));
            actionBar.setTitleAlignment(1);
            actionBar.setTitleColor(Color.WHITE);
            actionBar.updateTitle();
        }
    }

    /** Back to the pay sheet beneath, to pay another way. */
    private void backToPayTypeSelection() {
        finish();
    }

    /**
     * Overriding without calling super swallows the back key, so the page is left only through the
     * click handlers below.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by identity against the stored views; a view matching none of them falls
        // through with no effect.
        if (v == this.successButton) {
            ErrorHandler.onPaySuccess(this.payModel.orderId);
            return;
        }

        if (v == this.selectPayTypeButton) {
            backToPayTypeSelection();
            return;
        }

        if (v == this.cancelButton) {
            ErrorHandler.onPayCancel();
            return;
        }

        // otherTipView gets this listener only when the transfer's receiverType is not "3" (see
        // the end of onCreate).
        if (v == this.otherTipView) {
            if (!this.payModel.paySuccess) {
                return;
            }
            if (this.payRequest == null
                    || !("pay_from_huafei".equals(this.payRequest.payType) || "pay_from_zhuanzhang"
                    .equals(this.payRequest.payType))) {
                return;
            }
            ErrorHandler.onPaySuccess(this.payModel.orderId);
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Portrait is requested before super.onCreate and ahead of any layout work.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        initWindow();

        getActivity();
        setContentView(ResourceUtil.getLayoutId(this, "ebpay_activity_pay_result"));
        initTitleBar("ebpay_bd_my_wallet");

        // A saved Bundle takes precedence over the shared singletons, so a re-created activity
        // shows the same result even if WalletState or PayContext have changed since.
        if (savedInstanceState != null) {
            this.payModel = ((PayInfo) savedInstanceState.getSerializable("mPayModle"));
            this.payRequest = ((PayRequest) savedInstanceState
                    .getSerializable("mPayRequest"));
        } else {
            this.payModel = WalletState.getInstance().getPayInfo();
            this.payRequest = ((PayRequest) PayContext.getInstance().get(
                    "key_pay_request"));
        }
        // The transfer-finished event is posted before the null check below, so it fires each time
        // onCreate runs for a pay_from_zhuanzhang request, including re-creation and a missing
        // payModel.
        if (this.payRequest != null
                && "pay_from_zhuanzhang".equals(this.payRequest.payType)) {
            EventDispatcher dispatcher = EventDispatcher.getInstance();
            dispatcher.post(dispatcher.new Event("event_key_transfer_finished",
                    null));
        }
        // Every later step dereferences both models, so a missing one ends setup here with no
        // views bound or listeners set.
        if ((this.payModel == null) || (this.payRequest == null)) {
            ErrorHandler.onPayError();
            return;
        }

        getActivity();
        this.resultTipView = ((TextView) findViewById(ResourceUtil.getViewId(this,
                "ebpay_result_tip")));

        getActivity();
        this.otherTipView = ((TextView) findViewById(ResourceUtil.getViewId(this,
                "ebpay_other_tip")));

        getActivity();
        this.baizhuanfenTipView = ((TextView) findViewById(ResourceUtil.getViewId(this,
                "ebpay_baizhuanfen_tip")));

        getActivity();
        this.selectPayTypeButton = ((Button) findViewById(ResourceUtil.getViewId(this,
                "select_paytype_bt")));

        getActivity();
        this.cancelButton = ((Button) findViewById(ResourceUtil.getViewId(this,
                "pay_cancel")));

        getActivity();
        this.successButton = ((Button) findViewById(ResourceUtil.getViewId(this,
                "pay_success_bt")));

        if (this.payModel.paySuccess) {
            String payeeName = this.payModel.payeeName;
            getActivity();
            this.resultTipView.setText(ResourceUtil.getString(this,
                    "ebpay_pay_success"));
            SpannableString tipText;

            // The text is ebpay_payresult_huifei, then payeeName and a comma when present, then
            // ebpay_payresult_jiaoyi; both spans are set on that assembled text.
            if ((this.payRequest != null)
                    && ("pay_from_huafei".equals(this.payRequest.payType))) {

                StringBuilder text = new StringBuilder();
                getActivity();
                text.append(ResourceUtil.getString(this,
                        "ebpay_payresult_huifei"));

                if (!TextUtils.isEmpty(payeeName)) {
                    text.append(payeeName);
                    text.append(',');
                }
                getActivity();
                text.append(ResourceUtil
                        .getString(this, "ebpay_payresult_jiaoyi"));
                tipText = new SpannableString(
                        text.toString());
                getActivity();
                // The blue span covers the last 4 characters and the red span covers indices 2 to
                // 4. The text must be at least 5 characters long, or setSpan throws.
                tipText.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(this,
                                "ebpay_text_blue")),
                        -4 + tipText.length(),
                        tipText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                getActivity();
                tipText.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(this,
                                "ebpay_text_red")), 2, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if ((this.payRequest != null)
                    && (this.payRequest.isCashierTypeOne())) {

                // Goods name first, then a comma and the payee: goodsName "Tea" with payeeName
                // "Shop" gives "Tea,Shop", and an empty payee leaves just "Tea".
                StringBuilder text = new StringBuilder();
                text.append(this.payRequest.goodsName);
                if (!TextUtils.isEmpty(payeeName)) {
                    text.append(',');
                    text.append(payeeName);
                }
                tipText = new SpannableString(
                        text.toString());

            } else if ("pay_from_zhuanzhang".equals(this.payRequest.payType)) {

                // Transfer details come from PayContext rather than from payRequest; a missing
                // entry falls through to the blank tip.
                TransferRequest transfer = (TransferRequest) PayContext
                        .getInstance().get("request_id_transfer");

                if ((transfer != null) && (transfer.transferType == 1)) {

                    // transferType 1 repeats the pay_from_huafei layout with
                    // ebpay_payresult_transfer as the prefix, so the same span bounds and minimum
                    // length apply.
                    StringBuilder text = new StringBuilder();
                    getActivity();
                    text.append(ResourceUtil.getString(this,
                            "ebpay_payresult_transfer"));

                    if (!TextUtils.isEmpty(payeeName)) {
                        text.append(payeeName);
                        text.append(',');
                    }
                    getActivity();
                    text.append(ResourceUtil.getString(this, "ebpay_payresult_jiaoyi"));
                    tipText = new SpannableString(text.toString());
                    getActivity();
                    tipText.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(this, "ebpay_text_blue")),
                            -4 + tipText.length(),
                            tipText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    getActivity();
                    tipText.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(this, "ebpay_text_red")), 2, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if ((transfer != null) && (transfer.transferType == 2)) {
                    // transferType 2 shows a fixed string; only the non-"3" variant gets the blue
                    // span, which needs the text to be at least 4 characters long.
                    if ("3".equals(transfer.receiverType)) {
                        getActivity();
                        tipText = new SpannableString(ResourceUtil.getString(this, "ebpay_none_passid_tips"));
                    } else {
                        getActivity();
                        tipText = new SpannableString(ResourceUtil.getString(this, "ebpay_pass_tips"));
                        getActivity();
                        tipText.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(this, "ebpay_text_blue")), -4
                                + tipText.length(), tipText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    // Any other transferType, or no transfer at all, leaves the tip blank.
                    tipText = new SpannableString("");
                }
            } else {
                // Same goodsName-then-payee format as the isCashierTypeOne branch, but a null
                // goodsName gives a blank tip here.
                if ((this.payRequest != null) && (this.payRequest.goodsName != null)) {
                    StringBuilder text = new StringBuilder();
                    text.append(this.payRequest.goodsName);
                    if (!TextUtils.isEmpty(payeeName)) {
                        text.append(',');
                        text.append(payeeName);
                    }
                    tipText = new SpannableString(text.toString());
                } else {
                    tipText = new SpannableString("");
                }
            }

            this.otherTipView.setText(tipText);

            // Only a non-empty amount text without '$' is highlighted and shown; otherwise
            // baizhuanfenTipView keeps the visibility the layout gives it.
            if ((!TextUtils.isEmpty(this.payModel.amountText))
                    && (!this.payModel.amountText.contains("$"))) {
                SpannableString amount = new SpannableString(this.payModel.amountText);
                int i = amount.length();
                // j marks the start of the first digit run (-1 until one is found) and k its
                // exclusive end. Example: for "Saved 12 yuan", j=6 and k=8, so "12" is
                // highlighted, as is "12" of "12 yuan saved". With no digits, the span
                // is empty at 0. A run that reaches the end gives k equal to the length.
                int j = -1;
                int k = 0;
                // find the first run of digits to highlight
                while (true) {
                    if (k >= i) {
                        k = j >= 0 ? i : 0;
                        break;
                    }
                    if (j < 0 && amount.charAt(k) >= '0' && amount.charAt(k) <= '9') {
                        j = k;
                    } else if (j >= 0 && (amount.charAt(k) < '0' || amount.charAt(k) > '9')){
                        break;
                    }
                    k++;
                }
                int orange = Color.rgb(255, 120, 0);
                amount.setSpan(new ForegroundColorSpan(orange), Math.max(j, 0), k, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.baizhuanfenTipView.setVisibility(View.VISIBLE);
                this.baizhuanfenTipView.setText(amount);
            }
            // A success shows only the success button; the select and cancel buttons are hidden.
            this.successButton.setVisibility(View.VISIBLE);
            this.selectPayTypeButton.setVisibility(View.GONE);
            this.cancelButton.setVisibility(View.GONE);

            if ((this.payModel != null) && (!TextUtils.isEmpty(this.payModel.benefitTitle))) {

                getActivity();
                this.benefitLayout = findViewById(ResourceUtil.getViewId(
                        this, "hongbao_layout"));

                getActivity();
                this.benefitTitleView = ((TextView) findViewById(ResourceUtil.getViewId(
                        this, "pay_success_benifit_title")));

                getActivity();
                this.benefitContentView = ((TextView) findViewById(ResourceUtil
                        .getViewId(this, "pay_success_benefit_content")));

                this.benefitTitleView.setText(this.payModel.benefitTitle);
                this.benefitContentView.setText(this.payModel.benefitContent);

                // benefitContent is set even when empty; only benefitTitle decides whether the box
                // appears.
                this.benefitLayout.setVisibility(View.VISIBLE);
            }
        } else {

            getActivity();
            // On failure the result icon is swapped for wallet_base_result_fail and the message is
            // chosen by payType.
            ImageView resultIcon = (ImageView) findViewById(ResourceUtil
                    .getViewId(this, "ebpay_result_icon"));
            getActivity();
            resultIcon.setImageResource(ResourceUtil.getDrawableId(this,
                    "wallet_base_result_fail"));
            String failText = "";
            if ((this.payRequest != null)
                    && ("pay_from_huafei".equals(this.payRequest.payType))) {
                getActivity();
                failText = ResourceUtil.getString(this, "ebpay_pay_error_huafei");
            } else if ((this.payRequest != null)
                    && ("pay_from_zhuanzhang".equals(this.payRequest.payType))) {
                getActivity();
                failText = ResourceUtil.getString(this, "ebpay_pay_error_zhuanzhuang");
            } else if (this.payRequest != null) {

                getActivity();
                failText = ResourceUtil.getString(this, "ebpay_pay_fail");
            }

            this.resultTipView.setText(failText);

            // An empty failTip hides the tip line instead of leaving a blank row.
            if (TextUtils.isEmpty(this.payModel.failTip)) {
                this.otherTipView.setVisibility(View.GONE);
            } else {
                this.otherTipView.setText(this.payModel.failTip);
            }

            this.successButton.setVisibility(View.GONE);
            this.selectPayTypeButton.setVisibility(View.VISIBLE);
            this.cancelButton.setVisibility(View.VISIBLE);
        }
        // Listeners are attached after both branches, so hidden buttons keep them too; their GONE
        // visibility is what stops them from being pressed.
        this.successButton.setOnClickListener(this);
        this.selectPayTypeButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        // PayContext is read again here, outside the success branch, so even a failed transfer
        // with receiverType "3" leaves otherTipView without a listener.
        TransferRequest transfer = (TransferRequest) PayContext
                .getInstance().get("request_id_transfer");
        if ((transfer == null) || (!"3".equals(transfer.receiverType)))
            this.otherTipView.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The page name must match the one passed to onPageStart in onResume, or the timing pair
        // does not line up.
        getActivity();
        StatisticsHelper
                .onPageEnd(this, "PayResultActivity");
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity();
        StatisticsHelper
                .onPageStart(this, "PayResultActivity");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onCreate reads back; both objects are stored as
        // Serializable.
        outState.putSerializable("mPayModle", this.payModel);
        outState.putSerializable("mPayRequest", this.payRequest);
        super.onSaveInstanceState(outState);
    }

    /**
     * Serializable so it can travel through the saved-instance Bundle; onCreate reads paySuccess
     * to pick the layout, payeeName and amountText for the success tips, failTip on failure, and
     * the benefit fields for the benefit box.
     */
    public static class PayInfo implements Serializable {
        public String amountText;

        public String benefitContent;

        public String benefitTitle;
        public String failTip;
        public String orderId;
        public boolean paySuccess;
        public String payeeName;
    }
}
