package app.payment.task;

import android.content.Context;

import com.pay.base.core.WalletContext;
import com.wallet.paysdk.beans.PayTaskParams;

import java.util.List;

import app.net.BaseRequest;
import app.pay.model.PayResult;

/**
 * Task 259: checks the typed pay password; the answer's message is the signature a password change needs.
 */
public class ModifyPwdTask extends BaseRequest {

    public ModifyPwdTask(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return WalletContext.getInstance(context).getBaseUrl() + "/pwd/check";
    }

    @Override
    public List buildRequestParams() {
        return PayTaskParams.withPassword();
    }

    public void execute() {
        sendRequest(PayResult.class);
    }
}
