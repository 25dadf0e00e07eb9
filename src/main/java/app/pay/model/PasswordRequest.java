/*
 * Request carrying the payment password fields, a version and type, a signature and a session id,
 * identified by a fixed request key.
 */
package app.pay.model;

import android.text.TextUtils;

import payment.sdk.core.base.beans.BaseRequest;

import java.io.Serializable;

public class PasswordRequest extends BaseRequest implements Serializable {

    /**
     * 用户输入的支付密码
     */
    public String password;

    /**
     * Both pwdVersion and pwdType default to 1, so isPasswordRequired returns true until pwdType
     * is set to 3.
     */
    public int pwdVersion = 1;

    public int pwdType = 1;

    public String currentPassword;

    public String newPassword;

    public String signature;

    public String sessionId;

    // pwdType 为 3 时要求密码非空，其他类型总是通过
    public boolean isPasswordRequired() {
        if (pwdType == 3) {
            return !TextUtils.isEmpty(password);
        }
        return true;
    }

    /**
     * Returns the fixed key for this request; unlike PayRequest and QueryRequest, it does not call
     * init first.
     */
    public String getRequestKey() {
        return "key_pwd_request";
    }
}
