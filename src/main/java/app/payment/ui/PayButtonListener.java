package app.payment.ui;

import android.view.View;

import app.pay.model.PayRequest;
import com.wallet.app.task.SendSmsTask;
import com.wallet.paysdk.beans.TaskFactory;
import com.wallet.base.framework.beans.PayContext;
import pay.util.EventReporter;

class PayButtonListener implements View.OnClickListener {

    final BaseCardActivity owner;

    PayButtonListener(BaseCardActivity owner) {
        this.owner = owner;
    }

    /**
     * Does nothing until smsResult has a result. Task 5 is created once, and the pay request in
     * PayContext must exist; it is marked resolved and given the result before the task runs.
     */
    @Override
    public void onClick(View v) {
        if (owner.smsResult == null || owner.smsResult.result == null) {
            return;
        }
        if (owner.sendSmsTask == null) {
            owner.sendSmsTask = (SendSmsTask) TaskFactory.getInstance().create(
                    owner, 5, BaseCardActivity.TAG);
        }
        PayRequest request = (PayRequest) PayContext.getInstance().get("key_pay_request");
        request.resolved = true;
        request.payResult = owner.smsResult.result;
        owner.sendSmsTask.setResponseCallback(owner);
        owner.sendSmsTask.execute();
        EventReporter.showDialog(owner, -2, "");
        EventReporter.dismissDialog(owner, 35);
    }
}
