/*
 * Reads the pending PayRequest from PayContext in onCreate and gives subclasses three exits: the
 * pay sheet or the bind flow, a checked continue, and a failure report.
 */
package app.payment.ui;

import android.os.Bundle;

import com.wallet.base.framework.beans.PayContext;

import app.pay.model.CalcPaymentHolder;
import app.pay.model.PayRequest;
import app.wallet.base.core.BaseActivity;
import app.wallet.payment.ErrorHandler;
import pay.flow.BindPayFlow;
import wallet.state.WalletState;

/**
 * Base of the screens before the pay sheet (welcome, order page): the order, and the way on to
 * the pay sheet.
 */
public class PayBaseOrderActivity extends BaseActivity {

    PayRequest payRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once; a missing entry leaves payRequest null.
        payRequest = (PayRequest) PayContext.getInstance().get("key_pay_request");
    }

    /** The pay sheet when the payer can pay with a card or the balance, else the bind-card flow. */
    final void showPayPage() {
        if (WalletState.getInstance().canPay(this)) {
            startPage(PwdPayActivity.class);
            // This screen closes only when the pay sheet opens; the bind-pay flow leaves it on the
            // stack.
            finishPage();
        } else {
            BindPayFlow.getInstance().startBindPay(this, getIntent());
        }
    }

    /** Goes on to the pay sheet after the order page. */
    final void continuePay(CalcPaymentHolder holder) {
        // A null holder or null payData ends the payment as an error, and no page opens.
        if (holder == null || holder.payData == null) {
            ErrorHandler.onPayError();
            return;
        }
        showPayPage();
    }

    /** Ends the payment with this code for the host. */
    final void finishWithCode(int code, String msg) {
        ErrorHandler.onPayFail(code, msg);
    }
}
