/*
 * A Keyboard page loaded from XML whose done key can be relabelled to match the field's IME
 * action.
 */
package pay.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import pay.util.ResourceUtil;

/**
 * A keyboard page whose done key is labelled after the field's IME action.
 */
public class KeyLayout extends Keyboard {

	private final Context context;

	public KeyLayout(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
		this.context = context;
	}

	void setImeOptions(Resources res, int imeOptions) {
		// Masking keeps only the action bits, so IME_ACTION_NEXT with flags added still counts as
		// next; every other action, including none, gets the done label.
		boolean next = (imeOptions & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT;
		for (Key key : getKeys()) {
			if (key.codes[0] == KEYCODE_DONE) {
				key.label = ResourceUtil.getString(context, next ? "ebpay_key_next" : "ebpay_key_done");
			}
		}
	}
}
