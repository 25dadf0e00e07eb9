/*
 * Drives the wallet's bind-card and pay pages as a process-wide singleton. Each start method puts
 * a request into the shared PayContext, usually a BindCardRequest whose bindType selects the case,
 * and then starts the page, often finishing the caller. startOneKeyPay first runs PayManager's
 * password check and continues through PayCallbackAdapter. Result methods log statistics, store a
 * PayInfo in WalletState and open PayResultActivity. Finish and cancel methods notify a callback
 * and close every BaseActivity.
 */
package pay.flow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.pay.model.BindCardRequest;
import app.pay.model.PayRequest;
import app.payment.ui.BindCardActivity;
import app.payment.ui.BindPayActivity;
import app.payment.ui.OrderHomeActivity;
import app.payment.ui.PayResultActivity;
import app.payment.ui.PwdPayActivity;
import app.session.PaySession;
import app.wallet.base.core.BaseActivity;
import com.wallet.base.framework.beans.PayContext;
import com.wallet.base.core.model.BankCardInfo;
import com.wallet.pay.common.stat.StatisticsHelper;
import pay.util.EventReporter;
import pay.util.LogUtil;
import wallet.state.WalletState;

public final class BindPayFlow {
    private static BindPayFlow instance;
    private PaySession.Callback flowCallback;
    /**
     * Set by startFlow, then run once and cleared by completeFlow.
     */
    private FlowStep flowStep;

    /**
     * Run when completeFlow ends a flow that startFlow began.
     */
    public interface FlowStep {
        void onFinished();
    }

    private BindPayFlow() {
    }

    /**
     * A null extras bundle is skipped rather than attached.
     */
    private void startActivityWith(Context context, Bundle extras, Class<?> targetClass) {
        Intent intent = new Intent(context, targetClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    /**
     * Same as startActivityWith, but starts the page from a BaseActivity.
     */
    private void openPageWith(BaseActivity activity, Bundle extras, Class<?> targetClass) {
        Intent intent = new Intent(activity, targetClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    public static BindPayFlow getInstance() {
        if (instance == null) {
            instance = new BindPayFlow();
        }
        return instance;
    }

    public void startBindCard(Context context, Intent params, boolean isFirst) {
        // getExtras() can itself return null, hence the second check below.
        Bundle extras = params != null ? params.getExtras() : new Bundle();
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putBoolean("bind_is_first", isFirst);
        // Any BindCardRequest already in PayContext is reused, so fields other than bindType carry
        // over from it.
        BindCardRequest request = (BindCardRequest) PayContext.getInstance().get("key_bind_card_request");
        if (request == null) {
            request = new BindCardRequest();
        }
        request.bindType = 0;
        // The request is stored before the page starts, so it is already in PayContext when the
        // page opens.
        PayContext.getInstance().put(request.getRequestKey(), request);
        startActivityWith(context, extras, BindCardActivity.class);
        // Only a first bind started from a BaseActivity closes the calling page.
        if (isFirst && (context instanceof BaseActivity)) {
            ((BaseActivity) context).finishPage();
        }
    }

    public void resetPayState(String payToken) {
        PaySession.getInstance().clear();
    }

    public void finishPayFlow() {
        // The callback is read before clear() so it can still be told of the cancel. Then every
        // BaseActivity is finished.
        PaySession.Callback callback = PaySession.getInstance().getCallback();
        if (callback != null) {
            callback.onCancel();
        }
        PaySession.getInstance().clear();
        BaseActivity.finishAll();
    }

    public void startBindPay(Context context, Intent params) {
        if (context == null || params == null) {
            return;
        }
        Bundle extras = params.getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putBoolean("bind_is_first", true);
        BindCardRequest request = (BindCardRequest) PayContext.getInstance().get("key_bind_card_request");
        if (request == null) {
            request = new BindCardRequest();
        }
        // bindType is 6 when the wallet already has a pay password and 2 otherwise.
        request.bindType = WalletState.getInstance().hasPayPassword() ? 6 : 2;
        PayContext.getInstance().put(request.getRequestKey(), request);
        startActivityWith(context, extras, BindPayActivity.class);
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).finishPage();
        }
    }

    /**
     * The password check runs first. On success PayCallbackAdapter opens the bind-pay page for
     * action 0 or the bind-card page for action 1.
     */
    public void startOneKeyPay(int action, Context context, Intent params) {
        PayManager.getInstance().startPay(context, new PayCallbackAdapter(this, action, context, params));
    }

    public void startVerifyCard(Context context, BankCardInfo bankCard) {
        // Unlike the other starters, this one always builds a fresh request, carrying the given
        // card and bindType 2, and starts the page with no extras.
        BindCardRequest request = new BindCardRequest();
        request.bindType = 2;
        request.bankCard = bankCard;
        PayContext.getInstance().put(request.getRequestKey(), request);
        context.startActivity(new Intent(context, BindCardActivity.class));
    }

    public void cancelFlow() {
        // The callback is notified at most once, because it is cleared right after.
        PaySession.Callback callback = this.flowCallback;
        if (callback != null) {
            callback.onCancel();
        }
        this.flowCallback = null;
        BaseActivity.finishAll();
    }

    public void startFlow(BaseActivity activity, FlowStep step) {
        if (activity == null || step == null) {
            return;
        }
        // The step is kept until completeFlow runs it.
        this.flowStep = step;
        Intent intent = new Intent(activity, OrderHomeActivity.class);
        // FLAG_ACTIVITY_NEW_TASK starts the order page in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /** A card was bound with the new pay password (task 513): the flow is over. */
    public void onBindPaySuccess() {
        finishPayFlow();
    }

    /** A bound card's details were completed (task 515): the flow is over. */
    public void onCompleteCardSuccess() {
        cancelFlow();
    }

    public void completeFlow() {
        // The step runs once and is then dropped, so a second completeFlow does nothing.
        FlowStep step = this.flowStep;
        if (step != null) {
            step.onFinished();
            this.flowStep = null;
        }
    }

    public void showPayFailure(BaseActivity activity, PayResultActivity.PayInfo payInfo, int errorCode, Boolean isBind) {
        // spNo and orderNo fall back to "" when PayContext holds no pay request.
        PayRequest request = (PayRequest) PayContext.getInstance().get("key_pay_request");
        String spno = "";
        String order = "";
        if (request != null) {
            spno = request.spNo;
            order = request.orderNo;
        }
        StatisticsHelper.onEventEnd(activity, "timePay", spno);
        EventReporter.dismissDialog(activity, 0);
        // Failure events are logged only when isBind is non-null. For example, isBind false with
        // errorCode 5 logs onekeyPayFail "5", then onekeyPayFailDetail with "5", spNo, orderNo and
        // environment info joined.
        if (isBind != null) {
            StatisticsHelper.onEvent(activity, isBind ? "bindPayFail" : "onekeyPayFail", "" + errorCode);
            String eventKey = isBind ? "bindPayFailDetail" : "onekeyPayFailDetail";
            String detail = StatisticsHelper.joinValues("" + errorCode, spno, order, StatisticsHelper.getEnvInfo(activity));
            StatisticsHelper.onEvent(activity, eventKey, detail);
        }
        if (payInfo != null) {
            payInfo.paySuccess = false;
        }
        // The PayInfo is stored in WalletState before PayResultActivity opens.
        WalletState.getInstance().setPayInfo(payInfo);
        activity.startPage(PayResultActivity.class);
    }

    public void showPaySuccess(BaseActivity activity, PayResultActivity.PayInfo payInfo, boolean isBind) {
        PayRequest request = (PayRequest) PayContext.getInstance().get("key_pay_request");
        String spno = "";
        if (request != null) {
            spno = request.spNo;
        }
        StatisticsHelper.onEventEnd(activity, "timePay", spno);
        LogUtil.logNewline();
        EventReporter.dismissDialog(activity, 0);
        // The success event takes spNo as its value and picks the bind or one-key name from
        // isBind.
        StatisticsHelper.onEvent(activity, isBind ? "bindPaySuccess" : "onekeyPaySuccess", spno);
        if (payInfo != null) {
            payInfo.paySuccess = true;
        }
        WalletState.getInstance().setPayInfo(payInfo);
        activity.startPage(PayResultActivity.class);
    }

    public void openPayPage(BaseActivity activity, Intent params) {
        // Null params give an empty bundle. Non-null params can still yield null extras, which
        // openPageWith accepts.
        Bundle extras = params != null ? params.getExtras() : new Bundle();
        openPageWith(activity, extras, PwdPayActivity.class);
        activity.finishPage();
    }

    /**
     * Same steps as startBindPay, except that bindType is always 2 whatever the password state.
     */
    public void startBindPayNow(Context context, Intent params) {
        if (context == null || params == null) {
            return;
        }
        Bundle extras = params.getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putBoolean("bind_is_first", true);
        BindCardRequest request = (BindCardRequest) PayContext.getInstance().get("key_bind_card_request");
        if (request == null) {
            request = new BindCardRequest();
        }
        request.bindType = 2;
        PayContext.getInstance().put(request.getRequestKey(), request);
        startActivityWith(context, extras, BindPayActivity.class);
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).finishPage();
        }
    }
}
