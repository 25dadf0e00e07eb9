/*
 * Extends the base prompt with its negative button shown, and lets callers set each button's label
 * and click action from a string or a resource id. A button starts with a DismissClickListener and
 * gets a new one whenever it is set with a null listener.
 */
package pay.keyboard;

import android.content.Context;
import android.view.View;

/**
 * A message with a positive and a negative button; a button without a listener closes the dialog.
 */
public class ConfirmDialog extends BaseDialog {

	public ConfirmDialog(Context context) {
		super(context);
		negativeButton.setOnClickListener(new DismissClickListener(this));
		showBothButtons();
	}

	public void setMessage(CharSequence message) {
		messageView.setText(message);
	}

	public void setMessageResource(int resId) {
		messageView.setText(resId);
	}

	public void setPositiveButton(int textId, View.OnClickListener listener) {
		// The resource id is turned into text with context.getString, then handled by the String
		// overload.
		setPositiveButton(context.getString(textId), listener);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		setButton(positiveButton, text, listener);
	}

	public void setNegativeButton(int textId, View.OnClickListener listener) {
		setNegativeButton(context.getString(textId), listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		setButton(negativeButton, text, listener);
	}

	/**
	 * A null text keeps the current label; the listener replaces the one set before, so only the
	 * last call counts.
	 */
	private void setButton(android.widget.Button button, String text, View.OnClickListener listener) {
		if (text != null) {
			button.setText(text);
		}
		button.setOnClickListener(listener != null ? listener : new DismissClickListener(this));
	}

	public void hideNegativeButton() {
		negativeButton.setVisibility(View.GONE);
	}

	public void showBothButtons() {
		negativeButton.setVisibility(View.VISIBLE);
	}

	/** Lays the dialog out again after its texts were changed while it was showing. */
	public void refresh() {
		view.requestLayout();
	}
}
