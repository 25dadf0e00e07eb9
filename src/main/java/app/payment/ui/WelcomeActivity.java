/*
 * onCreate builds the views, loads the PayRequest and starts CreateOrderTask with this activity as
 * its response callback, so the result arrives through onSuccess or onFailure. onSuccess rejects
 * unsuccessful or invalid holders, copies the returned goods name into the shared request, fills
 * charge amounts for pay_from_balance_charge requests, calls prepare, and then routes the holder
 * through handlePayOrder, which may run BindPayFlow before continuePay, or through startPay.
 * onFailure either clears the login cookie and asks for a new login, or reports the error. The
 * inherited payRequest field ties these steps together.
 */
package app.payment.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.Map;

import com.baidu.android.pay.PayOptions;

import com.wallet.base.framework.beans.PayContext;
import pay.util.EventReporter;
import pay.util.ResourceUtil;
import pay.util.Tracker;
import account.login.LoginSession;
import com.pay.base.data.bean.AccountStore;
import pay.flow.BindPayFlow;
import com.wallet.pay.common.stat.StatisticsHelper;
import app.wallet.payment.ErrorHandler;
import app.wallet.payment.config.PayOptionsHolder;
import app.pay.model.CalcPaymentHolder;
import app.pay.model.PayRequest;
import wallet.state.WalletState;
import app.wallet.payment.task.CreateOrderTask;

/**
 * Entry screen of a payment. It loads the request from PayContext, runs CreateOrderTask, and then
 * routes the result either to the bind flow or to the pay page.
 */
@SuppressLint({ "HandlerLeak" })
public class WelcomeActivity extends PayBaseOrderActivity {

    View titleBackView;

    // Requires payData, its payParams and userData; both branches end in continuePay, either
    // directly or through PayOkCallback once BindPayFlow finishes.
    private void handlePayOrder(CalcPaymentHolder rets) {
        if (rets == null || rets.payData == null || rets.payData.payParams == null
                || rets.userData == null) {
            ErrorHandler.onPayError();
            return;
        }
        if (WalletState.getInstance().checkPayActivityEnabled(this)) {
            BindPayFlow.getInstance().startFlow(this,
                    new PayOkCallback(this, rets));
        } else {
            continuePay(rets);
        }
    }

    private void initViews() {
        getActivity();
        setContentView(ResourceUtil.getLayoutId(this, "ebpay_activity_welcome"));
        getActivity();
        titleBackView = findViewById(ResourceUtil.getViewId(
                this, "title_back"));
        if (titleBackView != null) {
            titleBackView.setOnClickListener(new TitleBackClickListener(this));
        }

        // The welcome page is hidden when no PayOptions exist or when shouldHideWelcomePage
        // returns true, and it stays only when options exist and that call returns false. An
        // exception from that call, or a missing welcome_page view, reports a pay error.
        PayOptions payOptions = PayOptionsHolder.getInstance().getPayOptions();
        if (payOptions != null) {
            try {
                if (payOptions == null || !payOptions.shouldHideWelcomePage()) {
                    return;
                }
            } catch (Exception e) {
                ErrorHandler.onPayError();
                return;
            }
        }
        try {
            getActivity();
            findViewById(ResourceUtil.getViewId(
                    this, "welcome_page")).setVisibility(
                    View.GONE);
        } catch (Exception e) {
            ErrorHandler.onPayError();
        }
    }

    final void loadPayRequest() {
        payRequest = ((PayRequest) PayContext.getInstance().get("key_pay_request"));
        // A null or invalid request reports an error and no order task starts, so the callbacks
        // below only ever see a request that passed this check.
        if ((payRequest == null) || (!payRequest.isValid())) {
            ErrorHandler.onPayError();
            return;
        }

        getActivity();
        CreateOrderTask task = new CreateOrderTask(
                getApplicationContext());
        task.setResponseCallback(this);
        task.execute();
    }

    private void startPay(CalcPaymentHolder rets) {
        // Only payData is checked here; the userData and payParams requirements apply only on the
        // handlePayOrder path.
        if ((rets == null) || (rets.payData == null)) {
            ErrorHandler.onPayError();
            return;
        }

        showPayPage();
    }

    @Override
    public void onFailure(int taskId, int status, String msg) {
        // For these three statuses the stored cookie and the account store are cleared, a fresh
        // login is requested through ReLoginListener, and no pay failure is reported.
        if ((status == 100035) || (status == 100036) || (status == 5003)) {
            SharedPreferences.Editor editor = getSharedPreferences("cookie",
                    MODE_PRIVATE).edit();
            editor.putString("bduss_cookie", "");
            editor.commit();
            AccountStore.getInstance(this).clear();

            LoginSession.getInstance().requestLogin(
                    new ReLoginListener(this));

            return;
        }

        else {
            getActivity();
            EventReporter.showToast(this, msg);

            getActivity();
            // Two createOrderError events are sent: the bare status code, then the status, spNo,
            // orderNo and environment joined by StatisticsHelper.
            String envInfo = StatisticsHelper.getEnvInfo(this);
            String errorCode = "" + status;
            String spNo = this.payRequest.spNo;
            String orderNo = this.payRequest.orderNo;
            String info = StatisticsHelper.joinValues(new String[] { errorCode, spNo,
                    orderNo, envInfo });

            getActivity();
            StatisticsHelper.onEvent(this, "createOrderError",
                    errorCode);

            getActivity();
            StatisticsHelper.onEvent(this, "createOrderError",
                    info);

            ErrorHandler.onPayFail(status, msg);

            return;
        }
    }

    @Override
    public void onSuccess(int taskId, Object result, String msg) {

        getActivity();
        StatisticsHelper.onEvent(this, "createOrder", payRequest.spNo);

        CalcPaymentHolder holder = (CalcPaymentHolder) result;

        if (!holder.isSuccess()) {
            ErrorHandler.onPayError();
            return;
        }

        // userData and payParams are validated only when present; absent ones pass here, and
        // handlePayOrder rejects them while startPay does not check them.
        if (holder.userData != null
                && !holder.userData.validate()) {
            ErrorHandler.onPayError();
            return;
        }

        if ((holder.payData != null)
                && (holder.payData.payParams != null)
                && !holder.payData.payParams.validate()) {
            ErrorHandler.onPayError();
            return;
        }

        // The server's goods name overrides the one in the shared request, and PayResultActivity
        // later shows that name for some pay types.
        if ((holder.orderInfo != null)
                && (!TextUtils
                .isEmpty(holder.orderInfo.goodsName))) {
            PayRequest request = (PayRequest) PayContext.getInstance().get("key_pay_request");

            request.goodsName = holder.orderInfo.goodsName;
        }

        Map paramsMap;
        // For pay_from_balance_charge, both amount and deposit_amount are set to the request's
        // total and count is fixed at "1"; a null params map is left as it is.
        if ("pay_from_balance_charge".equals(payRequest.payType)) {
            paramsMap = holder.payData.payParams.params;
            if (paramsMap != null) {
                paramsMap.put("amount",
                        payRequest.getTotalAmount());
                paramsMap.put("deposit_amount", payRequest.getTotalAmount());
                paramsMap.put("count", "1");
            }
        }
        getActivity();
        holder.prepare(this);

        // An order number of exactly "1" in WalletState routes through handlePayOrder; any other
        // value, including null, goes to startPay.
        if ("1".equals(WalletState.getInstance().getOrderNo())) {
            handlePayOrder(holder);
        } else {
            startPay(holder);
        }
    }

    // The back key is swallowed while the order is being created.
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        initViews();
        Tracker.recordTime();

        loadPayRequest();

        getActivity();
        // loadPayRequest may have failed and left payRequest null, so an empty spNo is logged in
        // that case.
        StatisticsHelper.onEventStart(this, "timeAllPay",
                (this.payRequest != null ? this.payRequest.spNo : ""));

        getActivity();
        getActivity();
        StatisticsHelper.onEvent(this, "paystart",
                StatisticsHelper.getEnvInfo(this));
    }

}
