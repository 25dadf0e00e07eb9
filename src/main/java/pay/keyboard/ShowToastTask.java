/*
 * Wraps a call to the owner's showNext so it can run as a Runnable.
 */
package pay.keyboard;

class ShowToastTask implements Runnable {
	final ToastManager owner;

	ShowToastTask(ToastManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.showNext();
	}
}
