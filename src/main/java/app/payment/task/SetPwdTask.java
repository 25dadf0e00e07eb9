/*
 * Posts the new-password parameters from PayTaskParams.withNewPassword to /pwd/set and binds the
 * answer as a PayResult; unlike SetPwdRequestTask, it sends no current password.
 */
package app.payment.task;

import android.content.Context;

import com.pay.base.core.WalletContext;
import com.wallet.paysdk.beans.PayTaskParams;

import java.util.List;

import app.net.BaseRequest;
import app.pay.model.PayResult;

/**
 * Task 260: sets a new pay password after a forgotten one, the payer's phone or card checked.
 */
public class SetPwdTask extends BaseRequest {

    public SetPwdTask(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return WalletContext.getInstance(context).getBaseUrl() + "/pwd/set";
    }

    @Override
    public List buildRequestParams() {
        return PayTaskParams.withNewPassword();
    }

    public void execute() {
        sendRequest(PayResult.class);
    }
}
