/*
 * Posts the order parameters, with the card's fields added by PayTaskParams.withCard, to
 * /card/verify and binds the answer as a PayResult. execute starts it, and the callback hears the
 * outcome on the main thread.
 */
package app.payment.task;

import android.content.Context;

import com.pay.base.core.WalletContext;
import com.wallet.paysdk.beans.PayTaskParams;

import java.util.List;

import app.net.BaseRequest;
import app.pay.model.PayResult;

/**
 * Task 11: the server checks the SMS code of the card being bound before the pay password is set.
 */
public class SafeVerifyTask extends BaseRequest {

    public SafeVerifyTask(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return WalletContext.getInstance(context).getBaseUrl() + "/card/verify";
    }

    @Override
    public List buildRequestParams() {
        return PayTaskParams.withCard(PayTaskParams.ofOrder());
    }

    public void execute() {
        sendRequest(PayResult.class);
    }
}
