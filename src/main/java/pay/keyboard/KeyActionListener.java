/*
 * Receives the custom keyboard's key presses and acts on the shared CustomKeyboard: delete, shift,
 * page switch and done or cancel are handled here, and any other code is passed on as a typed key.
 * Only onKey does anything.
 */
package pay.keyboard;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.android.pay.SafePay;

/**
 * Turns the custom keyboard's keys into typed characters, deletes, page switches and hiding.
 */
class KeyActionListener implements KeyboardView.OnKeyboardActionListener {

	private final CustomKeyboard keyboard;

	KeyActionListener(CustomKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		switch (primaryCode) {
		case Keyboard.KEYCODE_DELETE:
			View v = keyboard.host.getActivity().getWindow().getCurrentFocus();
			// A SecureEditText with a nonzero input mode keeps its text through SafePay, so the
			// delete is passed as '\b' with the mode and maximum length and the returned text
			// replaces the field's; any other field gets a plain delete key event.
			if (v instanceof SecureEditText && ((SecureEditText) v).getInputMode() != 0) {
				SecureEditText edit = (SecureEditText) v;
				edit.setJniText(SafePay.getInstance().inputKeyboardChar(edit.getInputMode(), '\b', edit.getMaxLen()));
			} else {
				keyboard.sendKeyEvent(KeyEvent.KEYCODE_DEL);
			}
			break;
		case Keyboard.KEYCODE_SHIFT:
			keyboard.toggleShift();
			break;
		case Keyboard.KEYCODE_MODE_CHANGE:
			Keyboard current = keyboard.keyboardView.getKeyboard();
			// From either symbols page the key returns to letters; from any other page it goes to
			// symbols.
			if (current == keyboard.symbolsKeyboard || current == keyboard.symbolsShiftKeyboard) {
				keyboard.showQwerty();
			} else {
				keyboard.primarySymbols = true;
				keyboard.showSymbols();
			}
			break;
		case Keyboard.KEYCODE_DONE:
		case Keyboard.KEYCODE_CANCEL:
			keyboard.hide();
			break;
		default:
			keyboard.sendKey(primaryCode);
		}
	}

	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}
}
