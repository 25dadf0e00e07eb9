/*
 * Listener declares no members and both methods have empty bodies.
 */
package pay.util;

public final class Tracker {
	public static interface Listener{
	}
	

	public static void recordTime() {
	}

	public static void setListener(Listener listener) {
	}
}
