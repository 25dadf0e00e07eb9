/*
 * Queries the connectivity service about the active network: one check asks only that it be
 * available, the other that it be connected and of Wi-Fi type. A missing service gives false.
 */
package pay.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类，用于并判断当前网络状态
 * 
 */
public final class NetworkUtil {

	/**
	 * 判断是否存在可用的网络连接
	 * 
	 * @param context
	 * @return boolean 是否存在
	 */
	public static boolean isNetworkAvailable(Context context) {
		final ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mgr == null)
			return false;
		final NetworkInfo activeNetwork = mgr.getActiveNetworkInfo();
		// No active network means false; being available does not require being connected.
		return activeNetwork != null && activeNetwork.isAvailable();
	}

	/**
	 * 判断是否为WIFI连接
	 * 
	 * @param context
	 * @return boolean 是否为WIFI连接
	 */
	public static boolean isWifiConnected(Context context) {
		final ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mgr == null)
			return false;
		final NetworkInfo activeNetwork = mgr.getActiveNetworkInfo();
		// The null test comes first, so a missing network returns false before its state or type
		// is read.
		return activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
