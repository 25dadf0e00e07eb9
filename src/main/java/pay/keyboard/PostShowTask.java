/*
 * Makes the custom keyboard's view visible and enabled, reading the CustomKeyboard's view field
 * when it runs.
 */
package pay.keyboard;

import android.view.View;

/**
 * Shows the custom keyboard once the system input method has gone.
 */
class PostShowTask implements Runnable {

	private final CustomKeyboard keyboard;

	PostShowTask(CustomKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public void run() {
		keyboard.keyboardView.setVisibility(View.VISIBLE);
		keyboard.keyboardView.setEnabled(true);
	}
}
