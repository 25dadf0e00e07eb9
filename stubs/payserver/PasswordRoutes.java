package payserver;

import com.baidu.android.pay.SafePay;

import org.json.JSONObject;

import java.io.IOException;

import pay.flow.PayManager;

/**
 * The pay password's requests on the stand-in pay server: a check answers the signature that a
 * change then needs, and after MAX_TRIES wrong ones in a row the password is locked until it is
 * set again; a set, or a change under that signature or with the current password, keeps the new
 * password (sent encrypted) in the WalletPayServer.
 */
class PasswordRoutes {

    static final int ERROR_LOCKED = 100018;

    static final int ERROR_CURRENT_WRONG = 100045;

    static final int ERROR_CURRENT_LOCKED = 100048;

    static final int MAX_TRIES = 3;

    private final WalletPayServer wallet;

    private volatile int wrongTries;

    private volatile String signature;

    PasswordRoutes(WalletPayServer wallet, PayServer server) {
        this.wallet = wallet;
        server.handle("/pwd/check", this::check);
        server.handle("/pwd/modify", this::modify);
        server.handle("/pwd/set", this::set);
        server.handle("/pwd/change", this::change);
    }

    private synchronized PayServer.Response check(PayServer.Request request) throws IOException {
        PayServer.Response refused = refuse(request, WalletPayServer.ERROR_WRONG_PASSWORD, ERROR_LOCKED);
        if (refused != null) {
            return refused;
        }
        signature = PayManager.generateRandomToken();
        return WalletPayServer.answer(0, signature, new JSONObject());
    }

    /** A change with the current password (pwd, seed) rather than a check's signature. */
    private synchronized PayServer.Response change(PayServer.Request request) throws IOException {
        PayServer.Response refused = refuse(request, ERROR_CURRENT_WRONG, ERROR_CURRENT_LOCKED);
        return refused != null ? refused : set(request);
    }

    /** The answer to a wrong or locked current password, or null when it is right. */
    private PayServer.Response refuse(PayServer.Request request, int wrongCode, int lockedCode) throws IOException {
        if (wrongTries < MAX_TRIES && wallet.passwordMatches(request.params)) {
            wrongTries = 0;
            return null;
        }
        if (wrongTries >= MAX_TRIES || ++wrongTries >= MAX_TRIES) {
            return WalletPayServer.answer(lockedCode, "Too many wrong tries: the pay password is locked.", new JSONObject());
        }
        return WalletPayServer.answer(wrongCode, "The pay password is wrong.", new JSONObject());
    }

    private synchronized PayServer.Response modify(PayServer.Request request) throws IOException {
        if (signature == null || !signature.equals(request.params.get("signature"))) {
            return WalletPayServer.answer(WalletPayServer.ERROR_WRONG_PASSWORD, "Check the current pay password first.", new JSONObject());
        }
        signature = null;
        return set(request);
    }

    private synchronized PayServer.Response set(PayServer.Request request) throws IOException {
        wallet.setPassword(SafePay.getInstance().localDecrypt(request.params.get("new_pwd")));
        wrongTries = 0;
        return WalletPayServer.answer(0, "", new JSONObject());
    }
}
