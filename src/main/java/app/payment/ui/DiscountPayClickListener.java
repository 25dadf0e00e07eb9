/*
 * Pay button handler for OrderHomeActivity. It ignores clicks while isLoading reports a
 * calculation in progress; otherwise it logs the click, completes the bind-pay flow and closes the
 * page without a transition animation.
 */
package app.payment.ui;

import android.view.View;

import pay.flow.BindPayFlow;
import com.wallet.pay.common.stat.StatisticsHelper;

class DiscountPayClickListener implements View.OnClickListener {

    final OrderHomeActivity owner;

    DiscountPayClickListener(OrderHomeActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.isLoading()) {
            return;
        }
        StatisticsHelper.onEvent(owner, "discountToPayClick", owner.payRequest.spNo);
        BindPayFlow.getInstance().completeFlow();
        owner.finishPage();
        owner.overridePendingTransition(0,0);
    }
}
