/*
 * Stores the payer's account in the "account" preferences file. write puts the login type in plain
 * form and the bduss value encrypted with SafePay's localEncrypt. clear wipes the whole file and
 * marks WalletState as logged out. Instances keep only the application context, so every instance
 * reads and writes the same file.
 */
package com.pay.base.data.bean;

import android.content.Context;

import com.baidu.android.pay.SafePay;

import wallet.state.WalletState;

/**
 * The payer's signed-in account: its login type and its sign-in cookie, the cookie kept encrypted
 * in the SDK's preferences. clear() signs the payer out.
 */
public class AccountStore {

    private static final String PREFS = "account";

    private final Context context;

    private AccountStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AccountStore getInstance(Context context) {
        return new AccountStore(context);
    }

    public static AccountStore open(Context context, Record record) {
        return getInstance(context);
    }

    public void write(Record record) {
        // commit writes synchronously, so the record is on disk when write returns.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("login_type", record.loginType)
                .putString("bduss", SafePay.getInstance().localEncrypt(record.bduss)).commit();
    }

    public void clear() {
        // Removes every key in the file, not just the two that write puts, and the logged-out flag
        // is set only after the wipe.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        WalletState.getInstance().setLoggedIn(false);
    }

    /**
     * Record is an inner class, so it is created through a store instance, as store.new
     * Record(type, bduss).
     */
    public class Record {
        public final int loginType;

        public final String bduss;

        public Record(int loginType, String bduss) {
            this.loginType = loginType;
            this.bduss = bduss;
        }
    }
}
