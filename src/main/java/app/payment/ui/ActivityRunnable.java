/*
 * Runs the owning password-check screen's pending action when executed.
 */
package app.payment.ui;

class ActivityRunnable implements Runnable {
	final PwdCheckActivity owner;

	ActivityRunnable(
			PwdCheckActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.runPendingAction();
	}
}
