/*
 * An EditText that shows or hides the system input method for itself on request.
 */
package pay.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The hidden digit field of a PasswordInputView; it can bring up the system input method.
 */
public class InputEditText extends EditText {

	public InputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShowInputMethod(boolean show) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			// Focus comes first because the input method is shown for the focused view.
			requestFocus();
			imm.showSoftInput(this, 0);
		} else {
			// Hiding uses the window token, so it works whichever view holds focus.
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}
}
