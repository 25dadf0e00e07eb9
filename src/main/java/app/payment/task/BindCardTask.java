/*
 * Posts the card and new-password parameters that PayTaskParams builds to /card/bind on the
 * WalletContext base URL, and binds the answer as a PayResult; execute starts it.
 */
package app.payment.task;

import android.content.Context;

import com.pay.base.core.WalletContext;
import com.wallet.paysdk.beans.PayTaskParams;

import java.util.List;

import app.net.BaseRequest;
import app.pay.model.PayResult;

/**
 * Task 513: binds a card and sets the pay password.
 */
public class BindCardTask extends BaseRequest {

    public BindCardTask(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return WalletContext.getInstance(context).getBaseUrl() + "/card/bind";
    }

    @Override
    public List buildRequestParams() {
        return PayTaskParams.withCard(PayTaskParams.withNewPassword());
    }

    public void execute() {
        sendRequest(PayResult.class);
    }
}
