/*
 * Tags the owner's view with its type, queues it, and starts showing if it is alone.
 */
package pay.keyboard;

class EnqueueToastTask implements Runnable {
	final ToastManager owner;

	EnqueueToastTask(ToastManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.view.setTag(owner.type);
		ToastManager.pending.add(owner.view);
		if (ToastManager.pending.size() == 1)
			owner.showNext();
	}
}
