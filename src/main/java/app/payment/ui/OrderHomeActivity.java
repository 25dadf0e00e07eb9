package app.payment.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.pay.model.CalcPaymentHolder;
import app.pay.model.CalcPaymentResponse;
import wallet.state.WalletState;
import pay.util.EventReporter;
import pay.util.ResourceUtil;
import pay.util.StringUtil;
import pay.flow.BindPayFlow;

/**
 * Order confirmation screen that shows goods, price, merchant and order number from payRequest.
 * Without a valid calc payment holder it hands off to the pay flow and closes.
 */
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

    private CalcPaymentHolder calcPaymentHolder;
    private CalcPaymentResponse calcPaymentResponse;

    private void initViews() {
        checkState();
        setContentView(ResourceUtil.getLayoutId(this, "ebpay_activity_order_home"));
        setTitleRes("ebpay_order_confirm");

        checkState();
        goodsNameView = (TextView) findViewById(ResourceUtil.getViewId(this, "ebpay_goods_name"));
        goodsNameView.setText(payRequest.goodsName);

        checkState();
        originPriceView = (TextView) findViewById(ResourceUtil.getViewId(this, "ebpay_origin_price"));
        checkState();
        originPriceView.setText(String.format(ResourceUtil.getString(this, "ebpay_yuan"), StringUtil.formatAmount(payRequest.getTotalAmount())));

        checkState();
        spNameView = (TextView) findViewById(ResourceUtil.getViewId(this, "ebpay_sp_name"));
        spNameView.setText(WalletState.getInstance().getSpName());
        checkState();
        orderNoView = (TextView) findViewById(ResourceUtil.getViewId(this, "ebpay_order_no"));
        orderNoView.setText(payRequest.orderNo);

        checkState();
        discountLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "ebpay_discount_layout"));
        checkState();
        finalPriceTip = (TextView) findViewById(ResourceUtil.getViewId(this, "ebpay_final_price_tip"));
        checkState();
        loadingProgress = (ProgressBar) findViewById(ResourceUtil.getViewId(this, "loading_progress"));

        checkState();
        saveTipView = (TextView) findViewById(ResourceUtil.getViewId(this, "ebpay_save_tip"));
        checkState();
        payButton = (Button) findViewById(ResourceUtil.getViewId(this, "ebpay_to_pay"));
        payButton.setOnClickListener(new DiscountPayClickListener(this));
    }

    /**
     * Also shows the loading toast, so callers only need to return.
     */
    final boolean isLoading() {
        if (loadingProgress.getVisibility() == View.VISIBLE) {
            checkState();
            checkState();
            EventReporter.showToast(this, ResourceUtil.getString(this, "ebpay_calc_payment_loading"));
            return true;
        }
        return false;
    }

    /**
     * Clears the previous discount rows before rebuilding. It returns early if the views were
     * never created.
     */
    private void refreshDiscountLayout() {
        if (discountLayout == null) {
            return;
        }
        if (discountLayout.getChildCount() > 0) {
            discountLayout.removeAllViews();
        }
        calcPaymentHolder.calcResult.isSuccess();
        throw null;
    }

    @Override
    public void onTaskError(int taskId, int errCode, String errMsg) {
        super.onTaskError(taskId, errCode, errMsg);
        refreshDiscountLayout();
    }

    /**
     * Only task 16 is handled here, and other results are not passed to super.
     */
    @Override
    public void onTaskResult(int taskId, Object resultObj, String errorMessage) {
        if (taskId == 16) {
            calcPaymentResponse = (CalcPaymentResponse) resultObj;
            refreshDiscountLayout();
        }
    }

    /**
     * Back closes the screen with code 4 and an empty message.
     */
    @Override
    public void onBackPressed() {
        finishWithCode(4, "");
    }

    /**
     * A fresh start copies the holder's calc result into payRequest, while a restore reads only
     * the saved response. If the holder or payRequest is invalid, the screen continues the pay
     * flow and finishes before any views are built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        calcPaymentHolder = WalletState.getInstance().getCalcPaymentHolder();
        if (calcPaymentHolder != null && calcPaymentHolder.isValid()) {
            checkState();
            calcPaymentHolder.attach(this);
            if (savedInstanceState != null) {
                calcPaymentResponse = (CalcPaymentResponse) savedInstanceState.getSerializable("mCalcPaymentResponse");
            } else {
                calcPaymentResponse = calcPaymentHolder.calcResult.data;
                payRequest.setDetail(calcPaymentResponse);
            }
            if (payRequest == null || !payRequest.isValid()) {
                BindPayFlow.getInstance().continuePay();
                finish();
                return;
            }
        } else {
            BindPayFlow.getInstance().continuePay();
            finish();
            return;
        }
        initViews();
        refreshDiscountLayout();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("mCalcPaymentResponse", calcPaymentResponse);
        super.onSaveInstanceState(outState);
    }

}
