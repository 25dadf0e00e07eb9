/*
 * Collects device identity and hardware details: a device ID that falls back to a generated one
 * persisted in shared preferences, the subscriber ID, the Wi-Fi MAC, CPU fields parsed once from
 * /proc/cpuinfo and cached statically, and a user-agent string built from package, screen and
 * build data. getImsi and getWifiMac return an empty string when a service or lookup fails.
 */
package pay.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Random;

public final class DeviceInfo {


	/**
	 * 创建一个15位的IMEI，开头固定为“ACME”，其后为当前时间十六进制的末6位（倒序），不足15位以随机数字补齐
	 * 
	 * @param context
	 */
	private static String createImei(Context context) {
		// A stored value is returned first, which keeps the generated identity stable across calls
		// until the preferences are cleared.
		String imei = (String) PrefsUtil.getPref(context, "_pay.preferences", "imei", "");
		if (!TextUtils.isEmpty(imei))
			return imei;

		// The result is the fixed prefix, then the last six hex digits of the time reversed, then
		// random digits up to 15 characters. A hex time ending in ABCDEF gives ACMEFEDCBA followed
		// by five random digits.
		StringBuffer sb = new StringBuffer();
		sb.append("ACME");

		long millis = System.currentTimeMillis();
		String hex = Long.toHexString(millis).toUpperCase();
		int count = hex.length();
		int minLength = 7;
		Random random = new Random(millis);
		if (count < minLength) {
			while (count < minLength) {
				hex += (char) ('0' | random.nextInt(10));
				count += 1;
			}
			random = null;
		}
		int end = hex.length() - 1;
		int begin = end - 5; 
		for (int i = end; i >= begin; i--) {
			sb.append(hex.charAt(i));
		}
		count = sb.length();
		minLength = 15;
		while (count < minLength) {
			// '0' | n maps n from 0 to 9 onto the characters '0' to '9'.
			sb.append((char) ('0' | random.nextInt(10)));
			count += 1;
		}
		imei = sb.toString();

		PrefsUtil.putPref(context, "_pay.preferences", "imei", imei);
		return imei;
	}

	/**
	 * 获取手机IMEI，如果有则返回真实IMEI，如果没有则返回一个随机的15位IMEI。
	 * 
	 * @param context
	 */
	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;
		if (tm != null) {
			imei = tm.getDeviceId();
			// IDs shorter than two characters, or made of one repeated character such as all
			// zeros, are rejected. The loop stops at the first character that differs from the
			// first one.
			if (imei != null && imei.length() >= 2) {
				int len = imei.length();
				char first = imei.charAt(0);
				int i = 1;
				while (i < len) {
					if (first != imei.charAt(i))
						break;
					i++;
				}

				if (i < len)
					return imei;
			}
		}
		imei = createImei(context);
		return imei;
	}

	public static String getImsi(Context context) {
		TelephonyManager tm;
		String imsi = "";

		tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// The condition assigns the subscriber ID; null or empty gives an empty string.
		if (tm != null && (!TextUtils.isEmpty(imsi = tm.getSubscriberId()))) {
			return imsi;
		} else {
			return "";
		}
	}
	

	/**
	 * 获取WIFI网卡MAC
	 * 
	 * @param context
	 */
	public static String getWifiMac(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				WifiInfo info = wifi.getConnectionInfo();
				// An exception here, including one from a null connection info, yields an empty
				// string.
				return info.getMacAddress();
			}
			return "";
		} catch (Exception e) {
			return "";
		}
	}
	

	public static CpuInfo getCpuInfo() {
		// The first call parses and caches its result, even an empty one when reading fails; later
		// calls return the same object.
		if (cachedCpuInfo != null)
			return cachedCpuInfo;

		CpuInfo cpuInfo = new CpuInfo();
		try {
			FileReader fileReader = new FileReader("/proc/cpuinfo");
			BufferedReader reader = new BufferedReader(fileReader);
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim().toLowerCase();
				// Lines are lowercased, so "Processor" also matches. Values are joined with "__",
				// so core lines numbered 0 to 2 give "0__1__2".
				if (line.startsWith("processor") && line.indexOf(":", 9) != -1) { // 9=processor.length()
					if (cpuInfo.processors.length() > 0)
						cpuInfo.processors += "__";
					cpuInfo.processors += line.split(":")[1].trim();
				} else if (line.startsWith("features") && line.indexOf(":", 8) != -1) { // 8=features.length()
					if (cpuInfo.features.length() > 0)
						cpuInfo.features += "__";
					cpuInfo.features += line.split(":")[1].trim();
				}
			}
			reader.close();
			fileReader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		cachedCpuInfo = cpuInfo;
		return cpuInfo;
	}

	private static CpuInfo cachedCpuInfo;

	public static class CpuInfo {
		/**
		 * see /proc/cpuinfo 的说明
		 */
		public String processors = "";
		public String features = "";

		public String getDescription() {
			return processors + " " + features;
		}

		public String getAbi() {
			// The ABI is chosen by the start of processors: "armv7 processor rev 1 (v7l)" gives
			// "armeabi-v7a" and other "armv" values give "armeabi". Exactly "intel" or "mips"
			// gives x86 or mips, and anything else, such as "0__1", gives an empty string.
			return processors.startsWith("armv7") ? "armeabi-v7a"
					: (processors.startsWith("armv") ? "armeabi"
							: (processors.equals("intel") ? "x86"
									: (processors.equals("mips") ? "mips"
											: "")));
		}
	}

	public static String buildUserAgent(Context context) {
		final String SDK_VERSION = "4.2.0.0";

		String versionName = "";
		String versionCode = "";
		String moduleName = "";
		try {
			PackageManager pm = context.getPackageManager();
			if (pm != null) {
				PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
				if (info != null) {
					versionName = info.versionName;
					versionCode = versionCode + info.versionCode;
					moduleName = moduleName + info.applicationInfo.loadLabel(pm).toString();
				}
			}
		} catch (Exception e) {
			if (versionName == null)
				versionName = "";
		}

		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		// 构建UserAgent规则：
		// “AcmePay-[SDK版本]-Android-fastpay_[应用名]_[宽]_[高]_[“型号-设备”]_[SDK版本]_[发布版本]_[应用版本名]_[应用版本号]”
		StringBuilder builder = new StringBuilder();
		builder.append("AcmePay-");
		builder.append(SDK_VERSION);
		builder.append("-Android");
		builder.append("-");
		builder.append("fastpay");
		builder.append("_");
		builder.append(moduleName);
		builder.append("_");
		builder.append(dm.widthPixels);
		builder.append("_");
		builder.append(dm.heightPixels);
		builder.append("_");
		String model = Build.MODEL;
		String dev = Build.DEVICE;
		// Spaces and underscores become hyphens so this field cannot break the underscore
		// separators: "Pixel 5" and "redfin" give "Pixel-5-redfin".
		builder.append((model + "-" + dev).replace(' ', '-').replace('_', '-'));
		builder.append("_");
		builder.append(Build.VERSION.SDK);
		builder.append("_");
		builder.append(Build.VERSION.RELEASE);
		builder.append("_");
		builder.append(versionName);
		builder.append("_");
		builder.append(versionCode);

		return builder.toString();
	}

}
