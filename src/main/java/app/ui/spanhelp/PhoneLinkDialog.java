/*
 * Error dialog that shows an SMS-failure message, an operation tip and a tappable phone-number
 * line in the base dialog's spare text view. onCreate finds that view and then calls showPhoneLink
 * with the phone-number string from resources. showPhoneLink writes into that view, so it can only
 * run once onCreate has looked the view up.
 */
package app.ui.spanhelp;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import pay.keyboard.BaseDialog;
import pay.util.ResourceUtil;

public class PhoneLinkDialog extends BaseDialog {
    private TextView phoneView;

    public PhoneLinkDialog(Context context) {
        super(context);
    }

    public void showPhoneLink(String phoneNumber) {
        SpannableStringBuilder sb = new SpannableStringBuilder(phoneNumber);
        // Both spans cover index 16 through the end, which is the same range PhoneLinkSpan cuts
        // out for dialing. A 27-character string gets spans over indices 16 to 26.
        sb.setSpan(new ForegroundColorSpan(Color.BLUE), 16, phoneNumber.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new PhoneLinkSpan(this, phoneNumber), 16, phoneNumber.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        this.phoneView.setText(sb);
        // Without LinkMovementMethod, taps on the text would not reach PhoneLinkSpan.onClick.
        this.phoneView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is found by resource name at runtime through ResourceUtil and then made
        // visible.
        this.phoneView = (TextView) this.view.findViewById(ResourceUtil.getViewId(this.context, "ebpay_dialog_spare1"));
        this.phoneView.setVisibility(View.VISIBLE);
        setErrorText(ResourceUtil.getString(this.context, "ebpay_get_sms_error"));
        String operationTip = ResourceUtil.getString(this.context, "ebpay_operation_tip");
        this.tipView.setText(operationTip);
        showPhoneLink(ResourceUtil.getString(this.context, "ebpay_operation_tip_baidu_service_phonenum"));
    }
}
