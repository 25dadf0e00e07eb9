/*
 * Clickable span that opens the dialer with the text after index 16, drawn in the link color
 * without an underline.
 */
package app.ui.spanhelp;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import pay.util.ResourceUtil;

class PhoneLinkSpan extends ClickableSpan {
    final PhoneLinkDialog dialog;
    final String phone;

    PhoneLinkSpan(PhoneLinkDialog dialog, String phone) {
        this.dialog = dialog;
        this.phone = phone;
    }

    @Override
    public void onClick(View widget) {
        // Null or empty text makes a tap do nothing.
        if (this.phone != null && this.phone.length() > 0) {
            // the number starts after the 16-character prefix of the tip text
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + this.phone.substring(16, this.phone.length())));
            // The dialer is started from the owning dialog's context.
            this.dialog.context.startActivity(intent);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Setting the paint color here replaces ClickableSpan's default link color.
        ds.setColor(ResourceUtil.getColor(this.dialog.context, "ebpay_text_link_nomal"));
        ds.setUnderlineText(false);
    }
}
