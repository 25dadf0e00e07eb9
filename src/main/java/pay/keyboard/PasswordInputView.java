/*
 * Shows a password as up to six dots over an EditText. Every text change makes as many dots
 * visible as there are characters and reports the new length to an optional listener. Tapping the
 * view asks the field to show its input method.
 */
package pay.keyboard;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import pay.util.LogUtil;
import pay.util.ResourceUtil;

public class PasswordInputView extends LinearLayout implements TextWatcher {

	public interface LengthListener {
		void onLengthChanged(int len);
	}


	private EditText input;

	private View[] dots;

	private LengthListener lengthListener;

	public PasswordInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ebpay_layout_pwd_input"), this);
		input = (EditText) findViewById(ResourceUtil.getViewId(context, "pwd_input"));
		input.addTextChangedListener(this);
		dots = new View[6];
		// The layout must contain pwd_dot0 through pwd_dot5.
		for (int i = 0; i < 6; i++) {
			dots[i] = findViewById(ResourceUtil.getViewId(context, "pwd_dot" + i));
		}
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setShowInputMethod(true);
			}
		});
	}

	/**
	 * Characters past the sixth light no extra dot. With 4 characters, dots 0 to 3 show and dots 4
	 * and 5 are gone.
	 */
	private void refreshDots() {
		int cnt = input.getText().length();
		for (int i = 0; i < 6; i++) {
			if (i < cnt)
				dots[i].setVisibility(View.VISIBLE);
			else
				dots[i].setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		refreshDots();
		if (lengthListener != null) {
			lengthListener.onLengthChanged(s.length());
		}
	}

	public void setLengthListener(LengthListener lengthListener) {
		this.lengthListener = lengthListener;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Clearing triggers afterTextChanged, so all dots hide and the listener receives 0.
	 */
	public void clearPwd() {
		LogUtil.logPrint("resetPwd");
		input.setText("");
	}

	public String getPwd() {
		return input.getText().toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	public void setShowInputMethod(boolean show) {
		((InputEditText)input).setShowInputMethod(show);
	}
}
