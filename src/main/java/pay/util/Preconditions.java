/*
 * Throws IllegalArgumentException for a null reference and returns the value otherwise.
 */
package pay.util;

/**
 * Argument checks.
 */
public final class Preconditions {

	public static <T> T checkNotNull(T reference, String message) {
		if (reference == null) {
			throw new IllegalArgumentException(message);
		}
		return reference;
	}
}
