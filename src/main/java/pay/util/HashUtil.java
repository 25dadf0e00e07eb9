/*
 * Hashes a string with SHA-1 after encoding it in one of three charsets, so the same text gives a
 * different digest per charset; characters a charset cannot encode become '?'.
 */
package pay.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digests as lower-case hex, of a string's UTF-8, Latin-1 ("raw") or UCS-2 bytes.
 */
public final class HashUtil {

	public static String sha1(String input) {
		return digest(input, "UTF-8");
	}

	public static String sha1Raw(String input) {
		return digest(input, "ISO-8859-1");
	}

	public static String sha1Ucs2(String input) {
		return digest(input, "UTF-16LE");
	}

	private static String digest(String input, String charset) {
		if (input == null) {
			return null;
		}
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(input.getBytes(Charset.forName(charset)));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				// Masking with 0xff turns byte -1 into 255, printed "ff"; %02x pads 5 to "05", so
				// 20 bytes always make 40 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
