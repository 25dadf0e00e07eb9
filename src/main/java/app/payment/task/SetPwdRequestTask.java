package app.payment.task;

import android.content.Context;

import com.pay.base.core.WalletContext;
import com.wallet.paysdk.beans.PayTaskParams;

import java.util.List;

import app.net.BaseRequest;
import app.pay.model.PayResult;

/**
 * Task 262: changes the pay password with the signature of the checked one.
 */
public class SetPwdRequestTask extends BaseRequest {

    public SetPwdRequestTask(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return WalletContext.getInstance(context).getBaseUrl() + "/pwd/modify";
    }

    @Override
    public List buildRequestParams() {
        return PayTaskParams.withPassword();
    }

    public void execute() {
        sendRequest(PayResult.class);
    }
}
