/*
 * Drives an on-screen KeyboardView for SecureEditText fields. show picks a letter layout or a
 * symbol layout whose ten digit keys are shuffled, and sendKey delivers key presses to the focused
 * field. In a field with a nonzero input mode the character goes to SafePay and the field shows
 * only asterisks; in mode 0 it is inserted as plain text. Layouts are built lazily and reused.
 * show resets shifted and primarySymbols, which the layout methods read.
 */
package pay.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.android.pay.SafePay;

import java.util.ArrayList;
import java.util.List;
import java.security.SecureRandom;

import pay.util.LogUtil;
import pay.util.ResourceUtil;

@SuppressLint("NewApi")
public class CustomKeyboard {
	private KeyLayout qwertyKeyboard;

	private KeyLayout currentKeyboard;
	
	

	private String specialChars = "~!@#$%^&*()+`-=[]\\{}|;_':\",./<>?";

	
	static final String TAG = "CustomKeyboard";
	private boolean shifted = false;
	boolean primarySymbols = true;



	private KeyboardView.OnKeyboardActionListener keyListener = new KeyActionListener(this);
	
	public interface KeyboardHost {
		Activity getActivity();
		Handler getHandler();
	}
	KeyboardHost host;

	public CustomKeyboard(KeyboardHost host, int keyboardViewId) {
		this.host = host;
		keyboardView = (KeyboardView) host.getActivity().findViewById(
				keyboardViewId);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(keyListener);
		
	}
	/**
	 * Only a focused view whose class is exactly SecureEditText is served, because getClass is
	 * compared and subclasses return early. In secure modes a refused character is dropped, and
	 * SafePay's returned count sets the number of asterisks.
	 */
	final void sendKey(int keyCode) {
		LogUtil.logInfo(TAG,"sendKey");
		View v = host.getActivity().getWindow().getCurrentFocus();
		if (v != null&&v.getClass()!=SecureEditText.class)
			return;
		SecureEditText edittext=(SecureEditText)v;
		if(edittext==null)
			return;
        Editable editable;
        
       

        int selection;
        editable = edittext.getText();
        selection = edittext.getSelectionStart();
        if (edittext.getInputMode() != 0)
        {

            if (edittext.isCharAllowed(keyCode))
            {
                edittext.setJniText(SafePay.getInstance().inputKeyboardChar(edittext.getInputMode(), (char)keyCode, edittext.getMaxLen()));
            }
        } else
        {
            // Inserts at the selection start. For example, 'a' typed with the cursor after "xy"
            // gives "xya".
            editable.insert(selection, Character.toString((char)keyCode));
        }
       
    
	}

	KeyLayout symbolsKeyboard;
	KeyLayout symbolsShiftKeyboard;

	/**
	 * primarySymbols picks the plain or the shifted symbol layout. Every call reshuffles the
	 * digits.
	 */
	final void showSymbols() {
		if (primarySymbols) {
			if(symbolsKeyboard==null){
				symbolsKeyboard = new KeyLayout(host
						.getActivity(), ResourceUtil.getXmlId(host.getActivity(),
						"ebpay_symbols"));
			}
			symbolsKeyboard.setShifted(false);
			currentKeyboard = symbolsKeyboard;
		} else {
			if(symbolsShiftKeyboard==null){
				symbolsShiftKeyboard = new KeyLayout(host
						.getActivity(), ResourceUtil.getXmlId(host.getActivity(),
						"ebpay_symbols_shift"));
			}
			symbolsShiftKeyboard.setShifted(true);
			currentKeyboard = symbolsShiftKeyboard;

		}
		// the first ten keys get the digits in shuffled order
		List<Keyboard.Key> keys = currentKeyboard.getKeys();
		int[] values=shuffledDigits();
		for (int i = 0; i < keys.size(); i++) {
			if(i<10){
			// Digit 7 gives label "7" and code 55 ('7'). Keys after the tenth keep their layout
			// codes.
			keys.get(i).label = ""+values[i];
			keys.get(i).codes[0]=values[i]+'0';
			}
		}
		keyboardView.setKeyboard(currentKeyboard);
		LogUtil.logInfo(TAG, "key with="+keys.get(0).width+"#"+keyboardView.getMeasuredWidth());
	}
	final void sendKeyEvent(int keycode) {
		try{
		// Sends a down and then an up event to the activity; any exception is swallowed.
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keycode), up = new KeyEvent(KeyEvent.ACTION_UP, keycode);
		host.getActivity().dispatchKeyEvent(down);
		host.getActivity().dispatchKeyEvent(up);
		}catch(Exception e){}

	}

	/**
	 * Fills slots from the last one down, each with a random digit taken out of the remaining
	 * pool, so each digit appears exactly once. For example, i=10 with pos=3 puts 3 into digits[9]
	 * and leaves nine digits; at i=1 the last digit fills digits[0].
	 */
	private int[] shuffledDigits() {
		int[] digits = new int[10];
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < 10; i++) {
			list.add(Integer.valueOf(i));
		}
		SecureRandom random=new SecureRandom();
		int pos;
		int right;
		for (int i = 10; i > 0; i--) {
			pos=random.nextInt(i);
			right=i-1;
			LogUtil.logWarn("key", "i="+i+"#"+pos+"#ran len="+list.size());
			digits[right] = list.get(pos);
			list.remove(pos);
		}
		return digits;
	}
	

	
	final void showQwerty() {
		if(qwertyKeyboard==null){
		qwertyKeyboard = new KeyLayout(host
				.getActivity(), ResourceUtil.getXmlId(host.getActivity(),
				"ebpay_qwerty"));
		}
		currentKeyboard = qwertyKeyboard;
		keyboardView.setShifted(shifted);
		keyboardView.setKeyboard(currentKeyboard);
		LogUtil.logInfo(TAG, "key with="+currentKeyboard.getKeys().get(0).width+"#"+keyboardView.getMeasuredWidth());
	}

	final void toggleShift() {
		if (keyboardView == null)
			return;
		Keyboard current = keyboardView.getKeyboard();
		// With shifted false, as show leaves it, this flips the view's shift state.
		if (qwertyKeyboard == current)
			keyboardView.setShifted(!shifted && (keyboardView.isShifted()) ? false
					: true);
		else if (current == symbolsKeyboard) {
			// On a symbol layout, shift swaps to the other symbol layout and reshuffles the
			// digits.
			primarySymbols = false;
			this.showSymbols();
		} else if (current == symbolsShiftKeyboard) {
			primarySymbols = true;
			this.showSymbols();
		}
	}
	public void hide() {
		LogUtil.logWarn("key", "hideCustomKeyboard");
		keyboardView.setVisibility(View.GONE);
		keyboardView.setEnabled(false);
	}

	public boolean isVisible() {
		LogUtil.logWarn("key", "isCustomKeyboardVisible="+(keyboardView.getVisibility() == View.VISIBLE ));
		return keyboardView.getVisibility() == View.VISIBLE;
	}
	
	KeyboardView keyboardView;

	public boolean isSpecialChar(int ch) {
		return specialChars.contains(String.valueOf((char) ch));
	}

	/**
	 * Number, phone and datetime fields get the shuffled symbol layout; every other input class
	 * gets the letter layout. The system input method is hidden first, and PostShowTask is posted
	 * to the host's handler 200 ms later.
	 */
	public void show(final SecureEditText editText) {
		LogUtil.logInfo(TAG, "showCustomKeyboard1111");
		if (editText == null)
			return;
		((InputMethodManager)host.getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
		int inputType = editText.getInputType();
		shifted = false;
		primarySymbols=true;
		int inputClass = inputType & InputType.TYPE_MASK_CLASS;
        LogUtil.logInfo(TAG, "inputtype="+inputType+"#"+inputClass);
        if (inputClass == InputType.TYPE_CLASS_TEXT || inputClass != InputType.TYPE_CLASS_NUMBER && inputClass != InputType.TYPE_CLASS_PHONE && inputClass != InputType.TYPE_CLASS_DATETIME) {
            showQwerty();
        } else {
            showSymbols();
        }
        currentKeyboard.setImeOptions(host.getActivity().getResources(), editText.getImeOptions());
        host.getHandler().postDelayed(new PostShowTask(this), 200L);
	}
}
