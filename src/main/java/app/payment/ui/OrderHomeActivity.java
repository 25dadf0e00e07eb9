/*
 * Shows an order confirmation with goods, merchant, order number, original price, an optional
 * discount row and the final price. onCreate takes the calc-payment holder from WalletState and
 * attaches this page. It picks the calculation response from saved state or the holder and
 * requires a valid pay request, or it completes the flow and finishes. Task 16 success stores a
 * new response and redraws the discount area; any failure redraws it after the base handling. The
 * progress bar's visibility is the loading flag that the pay button's listener checks through
 * isLoading.
 */
package app.payment.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.wallet.payment.ErrorHandler;
import app.pay.model.CalcPaymentHolder;
import app.pay.model.CalcPaymentResponse;
import wallet.state.WalletState;
import pay.util.EventReporter;
import pay.util.ResourceUtil;
import pay.util.StringUtil;
import pay.flow.BindPayFlow;

public class OrderHomeActivity extends PayBaseOrderActivity {
    private Button payButton;
    private TextView goodsNameView;
    private TextView originPriceView;
    private TextView spNameView;
    private TextView orderNoView;
    private TextView saveTipView;
    private LinearLayout discountLayout;
    private TextView finalPriceTip;
    private ProgressBar loadingProgress;

    /**
     * Valid and attached in onCreate before any view is built; onCreate finishes the page
     * otherwise.
     */
    private CalcPaymentHolder calcPaymentHolder;
    /**
     * Either restored from the saved bundle or taken from the holder's result; it can be null, and
     * refreshDiscountLayout checks for that.
     */
    private CalcPaymentResponse calcPaymentResponse;

    /**
     * Needs a non-null payRequest, which onCreate has checked before calling this.
     */
    private void initViews() {
        setContentView(ResourceUtil.getLayoutId(this, "ebpay_activity_order_home"));
        initActionBar("ebpay_order_confirm");

        goodsNameView = (TextView) findViewById(ResourceUtil.getViewId(this, "ebpay_goods_name"));
        goodsNameView.setText(payRequest.goodsName);

        originPriceView = (TextView) findViewById(ResourceUtil.getViewId(this, "ebpay_origin_price"));
        // The total amount goes through StringUtil.centsToYuan and the ebpay_yuan format.
        originPriceView.setText(String.format(ResourceUtil.getString(this, "ebpay_yuan"), StringUtil.centsToYuan(payRequest.getTotalAmount())));

        spNameView = (TextView) findViewById(ResourceUtil.getViewId(this, "ebpay_sp_name"));
        spNameView.setText(WalletState.getInstance().getSpName());
        orderNoView = (TextView) findViewById(ResourceUtil.getViewId(this, "ebpay_order_no"));
        orderNoView.setText(payRequest.orderNo);

        discountLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "ebpay_discount_layout"));
        finalPriceTip = (TextView) findViewById(ResourceUtil.getViewId(this, "ebpay_final_price_tip"));
        loadingProgress = (ProgressBar) findViewById(ResourceUtil.getViewId(this, "loading_progress"));

        saveTipView = (TextView) findViewById(ResourceUtil.getViewId(this, "ebpay_save_tip"));
        payButton = (Button) findViewById(ResourceUtil.getViewId(this, "ebpay_to_pay"));
        payButton.setOnClickListener(new DiscountPayClickListener(this));
    }

    /**
     * A visible progress bar means the calculation has not finished. It shows a toast and returns
     * true, so the caller should skip its action.
     */
    final boolean isLoading() {
        if (loadingProgress.getVisibility() == View.VISIBLE) {
            EventReporter.showToast(this, ResourceUtil.getString(this, "ebpay_calc_payment_loading"));
            return true;
        }
        return false;
    }

    private void refreshDiscountLayout() {
        // Returns when the views are not built yet, for example when a callback arrives before
        // initViews.
        if (discountLayout == null) {
            return;
        }
        // Removes old rows so repeated refreshes do not stack discount lines.
        if (discountLayout.getChildCount() > 0) {
            discountLayout.removeAllViews();
        }
        loadingProgress.setVisibility(View.GONE);
        // A row is added only when the calculation succeeded and the response has non-empty
        // discount text.
        if (calcPaymentHolder.calcResult.isSuccess() && calcPaymentResponse != null
                && !TextUtils.isEmpty(calcPaymentResponse.discountText)) {
            TextView discountRow = new TextView(this);
            discountRow.setText(calcPaymentResponse.discountText);
            discountLayout.addView(discountRow);
        }
        // The final price uses the payable amount rather than the total.
        finalPriceTip.setText(String.format(ResourceUtil.getString(this, "ebpay_yuan"), StringUtil.centsToYuan(payRequest.getPayableAmount())));
    }

    @Override
    public void onFailure(int taskId, int errCode, String errMsg) {
        // The base handling runs first, then the area is redrawn so the progress bar is hidden
        // even on failure.
        super.onFailure(taskId, errCode, errMsg);
        refreshDiscountLayout();
    }

    @Override
    public void onSuccess(int taskId, Object resultObj, String msg) {
        // Only task 16 is handled here. Other ids are ignored and are not passed to the base
        // class.
        if (taskId == 16) {
            calcPaymentResponse = (CalcPaymentResponse) resultObj;
            refreshDiscountLayout();
        }
    }

    @Override
    public void onBackPressed() {
        // Back cancels the payment with PAY_CANCEL and an empty message.
        finishWithCode(ErrorHandler.PAY_CANCEL, "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        calcPaymentHolder = WalletState.getInstance().getPayContext();
        if (calcPaymentHolder != null && calcPaymentHolder.isValid()) {
            calcPaymentHolder.attach(this);
            // A recreated page uses its own saved response instead of the holder's current one.
            if (savedInstanceState != null) {
                calcPaymentResponse = (CalcPaymentResponse) savedInstanceState.getSerializable("mCalcPaymentResponse");
            } else {
                calcPaymentResponse = calcPaymentHolder.calcResult.data;
            }
            if (payRequest == null || !payRequest.isValid()) {
                BindPayFlow.getInstance().completeFlow();
                finish();
                return;
            }
            // The response is applied to the pay request only on first creation, not when the page
            // is restored.
            if (savedInstanceState == null) {
                payRequest.setDetail(calcPaymentResponse);
            }
        } else {
            BindPayFlow.getInstance().completeFlow();
            finish();
            return;
        }
        initViews();
        refreshDiscountLayout();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key matches the one read in onCreate.
        outState.putSerializable("mCalcPaymentResponse", calcPaymentResponse);
        super.onSaveInstanceState(outState);
    }

}
