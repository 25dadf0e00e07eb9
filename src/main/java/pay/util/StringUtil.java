/*
 * Converts money amounts between yuan and cents as decimal strings with BigDecimal. It also offers
 * small string helpers for emptiness, a leading byte-order mark and delimiter splitting.
 */
package pay.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

public abstract class StringUtil {


	

	
	
	/**
	 * Divides by 100, then fixes two decimals without a rounding mode. "12345" gives "123.45" and
	 * empty gives "0.00", while a fractional input such as "1.5" throws ArithmeticException.
	 */
	public static String centsToYuan(String cents) {
		int scale = 2;
		int centsPerYuan = 100;
		if (TextUtils.isEmpty(cents))
			cents = "0";

		return new BigDecimal(cents).divide(
				BigDecimal.valueOf(centsPerYuan)).setScale(scale).toString();
	}

	public static BigDecimal yuanFromCents(String cents) {
		int scale = 2;
		int centsPerYuan = 100;
		if (TextUtils.isEmpty(cents))
			cents = "0";

		return new BigDecimal(cents).divide(
				BigDecimal.valueOf(centsPerYuan)).setScale(scale);
	}



	public static boolean isNotEmpty(CharSequence str) {
		return str != null && str.length() > 0;
	}

	public static boolean hasContent(String input) {
		return isNotEmpty(input);
	}

	public static String stripBom(String input) {
		if (!TextUtils.isEmpty(input))
			if (input != null)
				if (input.startsWith("\uFEFF"))
					return input.substring(1);
		return input;
	}

	public static String[] toStringArray(Collection collection) {
		return (collection == null) ? null : (String[]) collection.toArray(new String[collection.size()]);
	}

	public static String[] split(String string, String delimiter) {
		return splitTokens(string, delimiter, true, true);
	}

	/**
	 * Each character of delimiters is a separator. Trimming can leave empty tokens, which are then
	 * dropped, so split("a, ,b", ",") gives ["a","b"].
	 */
	public static String[] splitTokens(String string, String delimiters, boolean trimTokens, boolean deleteEmptyTokens) {
		if (string == null) {
			return null;
		}

		StringTokenizer st = new StringTokenizer(string, delimiters);
		List tokens = new ArrayList();
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (trimTokens) {
				token = token.trim();
			}
			if (!deleteEmptyTokens || token.length() > 0) {
				tokens.add(token);
			}
		}
		return toStringArray(tokens);
	}

	

	

	
	public static String yuanToCents(String yuan) {
		String cents = "0";
		int centsPerYuan = 100;
		if (TextUtils.isEmpty(yuan))
			yuan = "0";
		try {
			// Setting scale 0 without rounding throws for "1.234", and that case, like unparsable
			// input, returns "0". "12.34" gives "1234".
			cents = String.valueOf(new BigDecimal(yuan).multiply(new BigDecimal(String.valueOf(centsPerYuan))).setScale(0));
		} catch (Exception e) {
		}
		return cents;
	}

}
