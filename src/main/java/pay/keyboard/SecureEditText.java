package pay.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.InputFilter;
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
    boolean isCharAllowed(int i) {
        boolean flag1 = false;
        if(inputMode==2){
        	flag1 = i >=48 && i <= 57;
        }else if(this.inputMode==1){
        	flag1 = i<128;
        }else{
        	flag1=true;
        }
      
		return flag1;
    }
    public void clear() {
        setText("");
        SafePay.getInstance().clearKeyboard(getInputMode());
    }
    public void configure(int i, int j) {
        inputMode = i;
        maxLength = j;
        setFilters(new InputFilter[] {
            new android.text.InputFilter.LengthFilter(maxLength)
        });
        SafePay.getInstance().clearKeyboard(inputMode);
    }
    public int getMaxLen() {
        return maxLength;
    }
    @Override
    protected void onFocusChanged(boolean flag, int i, Rect rect) {
        super.onFocusChanged(flag, i, rect);
        LogUtil.logInfo(TAG,"onFocusChanged="+flag);
        if (flag) {
            showKeyboard();
        } else {
            hideKeyboard();
        }
    }
    

    @Override
    protected void onTextChanged(CharSequence charsequence, int i, int j, int k) {
    	LogUtil.logInfo(TAG,"onTextChanged="+charsequence+"#start="+i+"#before="+j+"#after="+k);
        super.onTextChanged(charsequence, i, j, k);
        
    }
    @Override
    @SuppressLint("InlinedApi")
	public boolean onTouchEvent(MotionEvent motionevent) {
	       if (this.keyboard!=null) {
		
			// let the view handle the touch without the system input method popping up
			int i = getInputType();
	        setInputType(0);
	        setEnabled(false);
	        boolean flag = super.onTouchEvent(motionevent);
	        setInputType(i | 0x80000);
	        setEnabled(true);
	        requestFocus();
	        if (inputMode != 0) {
	            setSelection(getText().length());
	        }
	        if (motionevent.getAction() == 1) {
	            showKeyboard();
	        }
	        return flag;
	       }
	       else{
	    	   return super.onTouchEvent(motionevent);
	       }
    }
    
    public void setJniText(int i) {
        StringBuilder stringbuilder = new StringBuilder();
        for (int j = 0; j < i; j++) {
        	stringbuilder.append('*');
        }

        setText(stringbuilder.toString());
        setSelection(getText().length());
    }
    public void setKeyboard(CustomKeyboard customkeyboard) {
        keyboard = customkeyboard;
    }

    /** After a new keyboard was set: a focused field shows it. */
    public void refreshKeyboard() {
        if (hasFocus()) {
            showKeyboard();
        }
    }
}
