/*
 * Builds a titleless prompt dialog from the SDK's layout and style, keeping the message, tip and
 * button views in protected fields for subclasses to configure. It starts with only the positive
 * button visible.
 */
package pay.keyboard;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import pay.util.ResourceUtil;

/**
 * Dialog with a message, a tip line and up to two buttons; the positive button closes it until a
 * listener is set.
 */
public class BaseDialog extends Dialog {

	public Context context;
	protected View view;
	protected TextView messageView;
	protected TextView tipView;
	protected Button positiveButton;
	protected Button negativeButton;

	public BaseDialog(Context context) {
		super(context, ResourceUtil.getStyleId(context, "EbpayPromptDialog"));
		this.context = context;
		// The window feature must be requested before setContentView; Android throws once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(context, "ebpay_layout_dialog"));
		view = findViewById(ResourceUtil.getViewId(context, "dialog_root"));
		messageView = (TextView) findViewById(ResourceUtil.getViewId(context, "dialog_msg"));
		tipView = (TextView) findViewById(ResourceUtil.getViewId(context, "dialog_tip"));
		positiveButton = (Button) findViewById(ResourceUtil.getViewId(context, "positive_btn"));
		negativeButton = (Button) findViewById(ResourceUtil.getViewId(context, "negative_btn"));
		positiveButton.setOnClickListener(new DismissClickListener(this));
		negativeButton.setVisibility(View.GONE);
	}

	/**
	 * Only the message view changes; the tip view keeps its text.
	 */
	public void setErrorText(String text) {
		messageView.setText(text);
	}
}
