package pay.util;

import android.os.Environment;

/**
 * Checks of typed card, phone and SMS-code values, and of the external storage.
 */
public final class InputValidator {

	public static boolean isSdCardAvailable() {
		// Only a writable mount counts; a read-only mount has a different state.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Three digits; the secure keyboard shows each typed one as '*'. */
	public static boolean isValidCvv(String cvv) {
		return cvv != null && cvv.matches("[\\d*]{3}");
	}

	public static boolean isValidPhone(String phone) {
		// Eleven digits starting with 1: "13812345678" passes, spaced input fails, so spaces must
		// be stripped first.
		return phone != null && phone.matches("1\\d{10}");
	}

	public static boolean isValidSmsCode(String code) {
		// Four to eight digits, so "12345" passes and "123" fails.
		return code != null && code.matches("\\d{4,8}");
	}
}
