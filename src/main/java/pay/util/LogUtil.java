/*
 * Every method except logMessage has an empty body, and logMessage only forwards to logInfo under
 * the tag "LogUtil", so no call produces output.
 */
package pay.util;

public final class LogUtil {

	public static void logMessage(String message) {
		logInfo("LogUtil", message);
	}

	public static void logVerbose(String tag, String message) {
	}

	public static void logDebug(String tag, String message) {
	}

	public static void logInfo(String tag, String message) {
	}

	public static void logWarn(String tag, String message) {
	}

	public static void logError(String tag, String message, Throwable tr) {
	}

	public static void logPrint(String pattern) {
		
	}
	public static void logNewline() {
		
	}

}
