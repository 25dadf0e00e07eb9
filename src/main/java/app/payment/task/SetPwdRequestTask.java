/*
 * Posts the new-password parameters to /pwd/change along with the current password, which
 * PayManager encrypts with a fresh random seed; the seed is sent too as its own parameter. The
 * PasswordRequest must be in PayContext when execute runs.
 */
package app.payment.task;

import android.content.Context;

import com.pay.base.core.WalletContext;
import com.wallet.base.framework.beans.PayContext;
import com.wallet.paysdk.beans.PayTaskParams;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

import app.net.BaseRequest;
import app.pay.model.PasswordRequest;
import app.pay.model.PayResult;
import pay.flow.PayManager;

/**
 * Task 262: sets a new pay password with the current one (the request's currentPassword, typed on
 * SetPasswordActivity); a wrong current password answers 100045, a locked one 100048.
 */
public class SetPwdRequestTask extends BaseRequest {

    public SetPwdRequestTask(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return WalletContext.getInstance(context).getBaseUrl() + "/pwd/change";
    }

    @Override
    public List buildRequestParams() {
        List<NameValuePair> params = PayTaskParams.withNewPassword();
        PasswordRequest pwdRequest = (PasswordRequest) PayContext.getInstance().get("key_pwd_request");
        // One seed per request, made when sendRequest reads the parameters on the caller's thread;
        // retries reuse the same list, so they send the same seed.
        String seed = PayManager.generateRandomToken();
        params.add(new BasicNameValuePair("seed", seed));
        params.add(new BasicNameValuePair("pwd", PayManager.encryptPwdWithSalt(pwdRequest.currentPassword, seed)));
        return params;
    }

    public void execute() {
        sendRequest(PayResult.class);
    }
}
