/*
 * Starts the wallet's password pages (pay check, modify, forget, set) and keeps one pending
 * PayCallback per kind until the page reports back through the matching notify method. Each start
 * stores a request in PayContext under its request key and opens the page with
 * FLAG_ACTIVITY_NEW_TASK, so a non-activity Context can start it. Each notify delivers to the
 * stored callback and drops it, so a repeated notify is ignored. Static helpers hash input with
 * repeated SHA-1, uppercase it, mix in a salt, and pass the result to SafePay for encryption.
 */
package pay.flow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pay.SafePay;

import app.pay.model.BindCardRequest;
import app.pay.model.PasswordRequest;
import app.payment.ui.BindCardActivity;
import app.payment.ui.BindPayActivity;
import app.payment.ui.PwdCheckActivity;
import app.payment.ui.PwdSetAndConfirmActivity;
import app.session.PaySession;
import pay.base.store.ContextEntry;
import com.wallet.base.framework.beans.PayContext;
import com.wallet.pay.common.stat.StatisticsHelper;
import pay.util.ActivityUtil;
import pay.util.HashUtil;
import pay.util.LogUtil;
import wallet.state.WalletState;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class PayManager {
    private static PayManager instance;
    private PayCallback setPwdCallback;
    private PayCallback modifyPwdCallback;
    private PayCallback forgetPwdCallback;
    private PaySession.Callback verifyCallback;
    private PayCallback payCallback;

    public interface PayCallback {
        void onFailed(int errorCode, String errorMsg);

        void onSuccess(String result);
    }

    private PayManager() {
    }

    @SuppressLint("DefaultLocale")
    private static String sha1Upper(String input) {
        String result = HashUtil.sha1(input);
        // A null hash passes through as null instead of throwing.
        return result != null ? result.toUpperCase() : result;
    }

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public static String generateRandomToken() {
        // Gives 64 random bits as a non-negative decimal string, anywhere from 0 to 2^64-1.
        return new BigInteger(64, new SecureRandom()).toString();
    }

    public static String encryptPwdWithSalt(String pwd, String salt) {
        // First sha1Raw of the password, then sha1Ucs2 of that result, then sha1Ucs2 of it with
        // the salt appended, each uppercased. Only the last hash is encrypted.
        String firstTrue = hashPassword(pwd, true);
        String firstFalse = hashPassword(firstTrue, false);
        return SafePay.getInstance().encrypt(hashPassword(firstFalse + salt, false));
    }

    public static String encryptWithSalt(String data, String salt) {
        // Same shape with plain SHA-1: hash, hash again, append the salt, hash once more, then
        // encrypt.
        String firstUpper = sha1Upper(data);
        String second = sha1Upper(firstUpper);
        return SafePay.getInstance().encrypt(sha1Upper(second + salt));
    }

    public static String encryptDoubleHash(String data) {
        // Unlike the other helpers, these hashes are not uppercased.
        String firstUpper = HashUtil.sha1(data);
        return SafePay.getInstance().encrypt(HashUtil.sha1(firstUpper));
    }

    public static String hashUpper(String input) {
        // Two uppercased SHA-1 rounds, with no salt and no encryption.
        String firstUpper = sha1Upper(input);
        return sha1Upper(firstUpper);
    }

    @SuppressLint("DefaultLocale")
    private static String hashPassword(String pwd, boolean raw) {
        String result;
        LogUtil.logMessage("handlePcPwd. MD5UCS2.");
        // raw true selects sha1Raw and false selects sha1Ucs2. A null hash stays null.
        if (raw) {
            result = HashUtil.sha1Raw(pwd);
        } else {
            result = HashUtil.sha1Ucs2(pwd);
        }
        return result != null ? result.toUpperCase() : result;
    }

    public void startPay(Context context, PayCallback callback) {
        // Replaces any pending pay callback, so only the latest caller hears the result.
        this.payCallback = callback;
        PasswordRequest request = new PasswordRequest();
        // pwdVersion 1 with pwdType 2 marks the pay check, while modify uses version 2 and a new
        // set request uses 0.
        request.pwdVersion = 1;
        request.pwdType = 2;
        PayContext.getInstance().put(request.getRequestKey(), request);
        Intent intent = new Intent(context, PwdCheckActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // exitPay runs only after the check page has been started.
        ActivityUtil.exitPay(context);
    }

    public void notifyPayFailed(int errorCode, String errorMsg) {
        PayCallback callback = this.payCallback;
        if (callback != null) {
            callback.onFailed(errorCode, errorMsg);
            // The callback is cleared after delivery, so later pay notifications are ignored.
            this.payCallback = null;
        }
    }

    public void notifyPaySuccess(String result) {
        PayCallback callback = this.payCallback;
        if (callback != null) {
            callback.onSuccess(result);
            // The callback is cleared after delivery, so later pay notifications are ignored.
            this.payCallback = null;
        }
    }

    /**
     * Changes the pay password: the current one is checked, then the new one is set under the
     * check's signature. The result comes back through notifyModifyPwdSuccess/Failed.
     */
    public void startModifyPwd(Context context, PayCallback callback) {
        // Replaces any pending modify callback.
        this.modifyPwdCallback = callback;
        PasswordRequest request = new PasswordRequest();
        request.pwdVersion = 2;
        PayContext.getInstance().put(request.getRequestKey(), request);
        Intent intent = new Intent(context, PwdCheckActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void notifyModifyPwdFailed(int errorCode, String errorMsg) {
        PayCallback callback = this.modifyPwdCallback;
        if (callback != null) {
            callback.onFailed(errorCode, errorMsg);
            // The callback is cleared after delivery, so later modify notifications are ignored.
            this.modifyPwdCallback = null;
        }
    }

    public void notifyModifyPwdSuccess(String result) {
        PayCallback callback = this.modifyPwdCallback;
        if (callback != null) {
            callback.onSuccess(result);
            // The callback is cleared after delivery, so later modify notifications are ignored.
            this.modifyPwdCallback = null;
        }
    }

    public void startForgetPwd(Context context, PayCallback callback) {
        // The forgetPWD event is logged even when the call returns early below.
        StatisticsHelper.onEvent(context, "forgetPWD", "");
        if (callback == null) {
            return;
        }
        // A null context fails at once with -1 and "" and stores nothing.
        if (context == null) {
            callback.onFailed(-1, "");
            return;
        }
        this.forgetPwdCallback = callback;
        BindCardRequest request = new BindCardRequest();
        request.bindType = 3;
        PayContext.getInstance().put(request.getRequestKey(), request);
        // A bound phone leads to the bind-pay page, otherwise to the bind-card page. Either way
        // bindType is 3.
        Intent intent = WalletState.getInstance().isPhoneBound() ? new Intent(context, BindPayActivity.class) : new Intent(context, BindCardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void notifyForgetPwdSuccess(String result) {
        PayCallback callback = this.forgetPwdCallback;
        if (callback != null) {
            callback.onSuccess(result);
        }
        // Cleared even when no callback was pending.
        this.forgetPwdCallback = null;
    }

    public void cancelVerify(String result) {
        PaySession.Callback callback = this.verifyCallback;
        if (callback != null) {
            // Only a cancel is signalled; the result string is not passed on.
            callback.onCancel();
            this.verifyCallback = null;
        }
    }

    public void startSetPwd(Context context, boolean reuse, PayCallback callback) {
        // A null callback keeps whatever set-password callback was already pending.
        if (callback != null) {
            this.setPwdCallback = callback;
        }
        ContextEntry request = PayContext.getInstance().get("key_pwd_request");
        PasswordRequest passwordRequest;
        // With reuse true and a PasswordRequest already under key_pwd_request, that request keeps
        // its own pwdVersion. Otherwise a new request gets pwdVersion 0.
        if (reuse && request != null && (request instanceof PasswordRequest)) {
            passwordRequest = (PasswordRequest) request;
        } else {
            passwordRequest = new PasswordRequest();
            passwordRequest.pwdVersion = 0;
        }
        PayContext.getInstance().put(passwordRequest.getRequestKey(), passwordRequest);
        Intent intent = new Intent(context, PwdSetAndConfirmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void notifySetPwdFailed(int errorCode, String errorMsg) {
        PayCallback callback = this.setPwdCallback;
        if (callback != null) {
            callback.onFailed(errorCode, errorMsg);
            // The callback is cleared after delivery, so later set-password notifications are
            // ignored.
            this.setPwdCallback = null;
        }
    }

    public void notifySetPwdSuccess(String result) {
        PayCallback callback = this.setPwdCallback;
        if (callback != null) {
            callback.onSuccess(result);
            // The callback is cleared after delivery, so later set-password notifications are
            // ignored.
            this.setPwdCallback = null;
        }
    }
}
