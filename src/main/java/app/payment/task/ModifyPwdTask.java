/*
 * Reads the PasswordRequest in PayContext to choose one of two calls. pwdType 3 posts the new
 * password and the request's signature to /pwd/modify; any other type posts the typed password to
 * /pwd/check. Both answers bind as a PayResult.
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

/**
 * Task 259: checks the typed pay password, and the answer's message is the signature a password
 * change needs; with pwdType 3 it changes the password under that signature.
 */
public class ModifyPwdTask extends BaseRequest {

    public ModifyPwdTask(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return WalletContext.getInstance(context).getBaseUrl() + (isModify() ? "/pwd/modify" : "/pwd/check");
    }

    @Override
    public List buildRequestParams() {
        if (!isModify()) {
            return PayTaskParams.withPassword();
        }
        List<NameValuePair> params = PayTaskParams.withNewPassword();
        params.add(new BasicNameValuePair("signature", pwdRequest().signature));
        return params;
    }

    /**
     * getUrl and buildRequestParams both read this when sendRequest starts. So the PasswordRequest
     * must be stored first (a missing one throws NullPointerException), and its type must not
     * change between the two calls.
     */
    private boolean isModify() {
        return pwdRequest().pwdType == 3;
    }

    private static PasswordRequest pwdRequest() {
        return (PasswordRequest) PayContext.getInstance().get("key_pwd_request");
    }

    public void execute() {
        sendRequest(PayResult.class);
    }
}
