package app.wallet.base.sdk.beans;

import android.content.Context;

import wallet.state.WalletState;

/**
 * The payer's account in the SDK.
 */
public class AccountManager {

    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance(Context context) {
        return INSTANCE;
    }

    /** The payer is signed out until signing in again. */
    public void logout() {
        WalletState.getInstance().setLoggedIn(false);
    }
}
