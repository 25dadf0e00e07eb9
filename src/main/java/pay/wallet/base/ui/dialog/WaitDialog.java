/*
 * A titleless dialog with a message line, built from the SDK's wait layout and the same prompt
 * style the other dialogs use.
 */
package pay.wallet.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import pay.util.ResourceUtil;

/**
 * A spinner with a message, shown while a request runs.
 */
public class WaitDialog extends Dialog {

    private final TextView messageView;

    public WaitDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "EbpayPromptDialog"));
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "ebpay_layout_wait_dialog"));
        messageView = (TextView) findViewById(ResourceUtil.getViewId(context, "dialog_msg"));
        // Outside touches cannot close it; the back key still can.
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }
}
