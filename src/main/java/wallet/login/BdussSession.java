/*
 * Supplies login state from a stored, locally encrypted bduss cookie and starts web login on
 * request. isAvailable reads and decrypts the cookie, caches it as a session record and marks
 * WalletState logged in. The getters read only that cached record, so they return "" and -1 until
 * isAvailable has found a cookie. requestLogin clears the account store and passes the callback to
 * WebLoginActivity through its static field before opening it.
 */
package wallet.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.android.pay.SafePay;

import account.login.LoginCallback;
import account.login.LoginProvider;
import com.pay.base.data.bean.AccountStore;
import wallet.state.WalletState;

public class BdussSession implements LoginProvider {

	Context context;
	private SafePay safePay;
	private AccountStore.Record session = null;

	public BdussSession(Context context) {
		this.context = context;
		safePay = SafePay.getInstance();
	}

	@Override
	public boolean isAvailable() {
		SharedPreferences cookiePrefs = context.getSharedPreferences("cookie", Context.MODE_PRIVATE);
		String bduss = cookiePrefs.getString("bduss_cookie", "");
		if(!TextUtils.isEmpty(bduss)) {
			bduss = safePay.localDecrypt(bduss);
			session = AccountStore.getInstance(context).new Record(0, bduss);
			WalletState.getInstance().setLoggedIn(true);
		}
		// An empty cookie leaves any earlier session in place, so once a session is found this
		// keeps returning true.
		return session != null;
	}

	@Override
	public String getBduss() {
		return session == null ? "" : session.bduss;
	}

	@Override
	public int getLoginType() {
		return session == null ? -1 : session.loginType;
	}

	@Override
	public void requestLogin(LoginCallback callback) {
		AccountStore.getInstance(context).clear();
		WebLoginActivity.callback = callback;
		Intent intent = new Intent(context, WebLoginActivity.class);
		// NEW_TASK lets the activity start from a context that is not itself an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
