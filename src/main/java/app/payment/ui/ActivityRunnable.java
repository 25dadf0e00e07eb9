package app.payment.ui;

/**
 * Calls runPendingAction on the given activity whenever it is run.
 */
class ActivityRunnable implements Runnable {
	final PwdCheckActivity PwdCheckActivity;

	ActivityRunnable(
			PwdCheckActivity nativeOnWindowFocusChanged) {
		PwdCheckActivity = nativeOnWindowFocusChanged;
	}

	@Override
	public void run() {
		PwdCheckActivity.runPendingAction();
	}
}
