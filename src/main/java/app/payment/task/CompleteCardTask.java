/*
 * Posts the pay-password parameters from PayTaskParams.withPassword to /card/complete and binds
 * the answer as a PayResult. Nothing about the card is added here. execute starts it, and the
 * answer reaches the callback on the main thread.
 */
package app.payment.task;

import android.content.Context;

import com.pay.base.core.WalletContext;
import com.wallet.paysdk.beans.PayTaskParams;

import java.util.List;

import app.net.BaseRequest;
import app.pay.model.PayResult;

/**
 * Task 515: completes a card's details and sets the pay password.
 */
public class CompleteCardTask extends BaseRequest {

    public CompleteCardTask(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return WalletContext.getInstance(context).getBaseUrl() + "/card/complete";
    }

    @Override
    public List buildRequestParams() {
        return PayTaskParams.withPassword();
    }

    public void execute() {
        sendRequest(PayResult.class);
    }
}
