/*
 * Relays choices from PwdPayActivity's payment-method picker back into that activity. onConfirm
 * stores the chosen state and price plan and fills the pay request. For no card or an enabled
 * card, it then returns to password entry; for a disabled card, it keeps the card and shows dialog
 * 15. onRecalculate forwards to startCalculate. onNewCard drops the discount and either starts
 * PayManager's pay flow when a password exists or starts card binding.
 */
package app.payment.ui;

import android.view.View;

import app.pay.model.PayRequest;
import wallet.state.WalletState;
import pay.util.EventReporter;
import pay.flow.BindPayFlow;
import pay.flow.PayManager;

class PayMethodSelectListener implements PwdPayActivity.PaymentListener {
    final PwdPayActivity activity;

    PayMethodSelectListener(PwdPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(PwdPayActivity.PaymentState state, PayRequest.PaymentPlan price) {
        // A missing state or plan leaves the activity unchanged.
        if (state == null || price == null) {
            return;
        }
        activity.payment = state;
        activity.payPrice = price;
        activity.fillPayRequest();
        // cardIndex -1 means no card is chosen. The short-circuit keeps -1 from being used as an
        // index into bankCards.
        if (activity.payment.cardIndex == -1 ||activity.bankCards[activity.payment.cardIndex].isEnabled()) {
            EventReporter.dismissDialog(activity, 33);
            activity.focusPwdInput();
            if (activity.payment.cardIndex == -1){
                activity.pwdPayContainer.setVisibility(View.VISIBLE);
            }else {
                activity.pwdPayContainer.setVisibility(View.VISIBLE);
                // The chosen enabled card becomes the bond request's card, before updatePayInfo
                // refreshes the page.
                activity.bondRequest.bankCard = activity.bankCards[activity.payment.cardIndex];
            }
            activity.updatePayInfo();
        } else {
            // A disabled card is stored, and dialog 15 is shown instead of the password input.
            activity.bankCard = activity.bankCards[activity.payment.cardIndex];
            EventReporter.showDialog(activity, 15, "");
        }
    }

    @Override
    public void onRecalculate(boolean useBalance, boolean useScore, int cardIndex, PwdPayActivity.PayResultListener resultListener) {
        activity.startCalculate(useBalance, useScore, cardIndex, resultListener);
    }

    @Override
    public void onNewCard(PwdPayActivity.PaymentState state, PayRequest.PaymentPlan price) {
        activity.payment = state;
        // The discount is cleared because a new card starts without one.
        activity.payment.discountId = null;
        activity.payPrice = price;
        activity.fillPayRequest();
        if (WalletState.getInstance().hasPayPassword()) {
            PayManager.getInstance().startPay(
                    activity.context,
                    new NewCardBindCallback(this));
        } else {
            BindPayFlow.getInstance().startBindCard(activity.context, activity.getIntent(), false);
        }
    }
}
