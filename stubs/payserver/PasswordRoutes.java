package payserver;

import com.baidu.android.pay.SafePay;

import org.json.JSONObject;

import java.io.IOException;

import pay.flow.PayManager;

/**
 * The pay password's requests on the stand-in pay server: a check answers the signature that a
 * change then needs, and after MAX_TRIES wrong ones in a row the password is locked until it is
 * set again; a set or a change keeps the new password (sent encrypted) in the WalletPayServer.
 */
class PasswordRoutes {

    static final int ERROR_LOCKED = 100018;

    static final int MAX_TRIES = 3;

    private final WalletPayServer wallet;

    private volatile int wrongTries;

    private volatile String signature;

    PasswordRoutes(WalletPayServer wallet, PayServer server) {
        this.wallet = wallet;
        server.handle("/pwd/check", this::check);
        server.handle("/pwd/modify", this::modify);
        server.handle("/pwd/set", this::set);
    }

    /** A locked password answers with no message: the SDK shows its own locked tip. */
    private synchronized PayServer.Response check(PayServer.Request request) throws IOException {
        if (wrongTries >= MAX_TRIES) {
            return WalletPayServer.answer(ERROR_LOCKED, "", new JSONObject());
        }
        if (wallet.passwordMatches(request.params)) {
            wrongTries = 0;
            signature = PayManager.generateRandomToken();
            return WalletPayServer.answer(0, signature, new JSONObject());
        }
        if (++wrongTries >= MAX_TRIES) {
            return WalletPayServer.answer(ERROR_LOCKED, "", new JSONObject());
        }
        return WalletPayServer.answer(WalletPayServer.ERROR_WRONG_PASSWORD, "The pay password is wrong.", new JSONObject());
    }

    private synchronized PayServer.Response modify(PayServer.Request request) throws IOException {
        if (signature == null || !signature.equals(request.params.get("signature"))) {
            return WalletPayServer.answer(WalletPayServer.ERROR_WRONG_PASSWORD, "Check the current pay password first.", new JSONObject());
        }
        signature = null;
        return set(request);
    }

    private synchronized PayServer.Response set(PayServer.Request request) throws IOException {
        wallet.setPassword(SafePay.a().localDecrypt(request.params.get("new_pwd")));
        wrongTries = 0;
        return WalletPayServer.answer(0, "", new JSONObject());
    }
}
