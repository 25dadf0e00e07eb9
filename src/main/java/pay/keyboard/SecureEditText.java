/*
 * Text field paired with CustomKeyboard: focus and touch show or hide that keyboard instead of the
 * system input method. In a nonzero input mode, typed characters go to SafePay and the field shows
 * one asterisk per character, through setJniText. In mode 0 the field holds plain text. configure
 * sets the mode and length limit and clears SafePay's keyboard for that mode.
 */
package pay.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.baidu.android.pay.SafePay;

import pay.util.LogUtil;

@SuppressLint("NewApi")
public class SecureEditText extends EditText {
	
    private int inputMode;
    private CustomKeyboard keyboard;
    private int maxLength;
    private final static String TAG=SecureEditText.class.getSimpleName();
    public SecureEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    private void hideKeyboard() {
    	if (this.keyboard!=null&&this.keyboard.isVisible()) {
    		this.keyboard.hide();
        }
    }
    private void showKeyboard() {
    	LogUtil.logInfo(TAG,"showkeyboard ="+(this.keyboard==null));
    	if (this.keyboard!=null&&!this.keyboard.isVisible()) {
    		this.keyboard.show(this);
        }
    }
    int getInputMode() {
        return this.inputMode;
    }
    /**
     * Mode 2 accepts only '0' to '9', mode 1 any code below 128, and other modes everything. For
     * example, 'a' (97) passes mode 1 but fails mode 2.
     */
    boolean isCharAllowed(int ch) {
        boolean allowed;
        if(inputMode==2){
        	allowed = ch >= '0' && ch <= '9';
        }else if(this.inputMode==1){
        	allowed = ch<128;
        }else{
        	allowed=true;
        }
      
		return allowed;
    }
    public void clear() {
        setText("");
        SafePay.getInstance().clearKeyboard(getInputMode());
    }
    public void configure(int mode, int maxLen) {
        inputMode = mode;
        maxLength = maxLen;
        setFilters(new InputFilter[] {
            new android.text.InputFilter.LengthFilter(maxLength)
        });
        SafePay.getInstance().clearKeyboard(inputMode);
    }
    public int getMaxLen() {
        return maxLength;
    }
    /**
     * Focus gain shows the attached keyboard and focus loss hides it; both do nothing without a
     * keyboard.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        LogUtil.logInfo(TAG,"onFocusChanged="+focused);
        if (focused) {
            showKeyboard();
        } else {
            hideKeyboard();
        }
    }
    

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    	LogUtil.logInfo(TAG,"onTextChanged="+text+"#start="+start+"#before="+lengthBefore+"#after="+lengthAfter);
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        
    }
    @Override
    @SuppressLint("InlinedApi")
	public boolean onTouchEvent(MotionEvent event) {
	       if (this.keyboard!=null) {
		
			// let the view handle the touch without the system input method popping up
			int inputType = getInputType();
	        setInputType(InputType.TYPE_NULL);
	        setEnabled(false);
	        // The input type and enabled state are restored after the touch, with
	        // TYPE_TEXT_FLAG_NO_SUGGESTIONS added. In secure modes the cursor is then forced to
	        // the end.
	        boolean handled = super.onTouchEvent(event);
	        setInputType(inputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	        setEnabled(true);
	        requestFocus();
	        if (inputMode != 0) {
	            setSelection(getText().length());
	        }
	        if (event.getAction() == MotionEvent.ACTION_UP) {
	            showKeyboard();
	        }
	        return handled;
	       }
	       else{
	    	   return super.onTouchEvent(event);
	       }
    }
    
    /**
     * A length of 3 gives "***", with the cursor after it.
     */
    public void setJniText(int length) {
        StringBuilder stringbuilder = new StringBuilder();
        for (int j = 0; j < length; j++) {
        	stringbuilder.append('*');
        }

        setText(stringbuilder.toString());
        setSelection(getText().length());
    }
    public void setKeyboard(CustomKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    /** After a new keyboard was set: a focused field shows it. */
    public void refreshKeyboard() {
        if (hasFocus()) {
            showKeyboard();
        }
    }
}
