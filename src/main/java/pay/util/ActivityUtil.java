/*
 * Ends the pay screens by handing the work to the static BaseActivity.finishAll.
 */
package pay.util;

import android.content.Context;

import app.wallet.base.core.BaseActivity;

/**
 * Leaves the pay screens that are open.
 */
public final class ActivityUtil {

	public static void exitPay(Context context) {
		BaseActivity.finishAll();
	}
}
