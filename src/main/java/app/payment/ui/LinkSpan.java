/*
 * Clickable text span that opens WebViewActivity with its url and title as intent extras, and
 * draws in the ebpay_text_link_nomal color without the underline ClickableSpan uses by default.
 */
package app.payment.ui;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import pay.util.ResourceUtil;

class LinkSpan extends ClickableSpan {
    final BaseCardActivity host;
    final String title;
    final String url;

    LinkSpan(BaseCardActivity host, String url, String title) {
        this.host = host;
        this.url = url;
        this.title = title;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(host, WebViewActivity.class);
        intent.putExtra("jump_url", this.url);
        intent.putExtra("webview_title_string", this.title);
        this.host.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(ResourceUtil.getColor(host, "ebpay_text_link_nomal"));
        paint.setUnderlineText(false);
    }
}
