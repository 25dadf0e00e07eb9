package app.payment.ui;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.wallet.base.core.BaseActivity;
import pay.util.ResourceUtil;

/**
 * Clickable text that opens the url in WebViewActivity under the given title. The constructor
 * takes the url first, then the title.
 */
class LinkSpan extends ClickableSpan {
    final BaseCardActivity host;
    final String title;
    final String url;

    LinkSpan(BaseCardActivity baseCardActivity, String paramString1, String paramString2) {
        this.host = baseCardActivity;
        this.url = paramString1;
        this.title = paramString2;
    }

    @Override
    public void onClick(View paramView) {
        BaseActivity localActivity = this.host;
        localActivity.getActivity();
        Intent localIntent = new Intent(localActivity, WebViewActivity.class);
        localIntent.putExtra("jump_url", this.url);
        localIntent.putExtra("webview_title_string", this.title);
        this.host.startActivity(localIntent);
    }

    /**
     * Drawn in the link color with no underline, replacing ClickableSpan's default underline.
     */
    @Override
    public void updateDrawState(TextPaint paramTextPaint) {
        BaseActivity localActivity = this.host;
        localActivity.getActivity();
        paramTextPaint.setColor(ResourceUtil.getColor(localActivity, "ebpay_text_link_nomal"));
        paramTextPaint.setUnderlineText(false);
    }
}
