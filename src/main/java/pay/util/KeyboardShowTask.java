/*
 * A Runnable that, when run, asks the input method service to show the soft keyboard for the
 * stored view, with no flags. It uses the context and view it was constructed with.
 */
package pay.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class KeyboardShowTask implements Runnable{
	final Context context;
	final View view;
	KeyboardShowTask(Context context,View v){
		this.context = context;
		this.view = v;
	}
	@Override
	public void run() {
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, 0);
	}
}
