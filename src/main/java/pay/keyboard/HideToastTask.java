/*
 * Timer task that calls its owner's hideNext when the scheduled delay ends.
 */
package pay.keyboard;

import java.util.TimerTask;

class HideToastTask extends TimerTask {
	final ToastManager owner;

	HideToastTask(ToastManager owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.hideNext();
	}
}
