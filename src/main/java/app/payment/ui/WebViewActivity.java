/*
 * Shows a web page in a title-less window, taking both the bar title and the address from the
 * intent's extras.
 */
package app.payment.ui;

import android.os.Bundle;
import android.webkit.WebView;

import pay.keyboard.ActionBarView;
import pay.util.ResourceUtil;

/**
 * Shows the page of "jump_url" (an agreement, LinkSpan) under the title "webview_title_string".
 */
public class WebViewActivity extends PageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, since a window feature cannot be requested after the
        // content is set.
        initWindow();
        setContentView(ResourceUtil.getLayoutId(this, "ebpay_activity_webview"));
        // Wires the back zone and a default title; the next statement replaces that title with the
        // extra.
        initActionBar("ebpay_bd_my_wallet");
        ((ActionBarView) findViewById(ResourceUtil.getViewId(this, "bdactionbar")))
                .setTitle(getIntent().getStringExtra("webview_title_string"));
        ((WebView) findViewById(ResourceUtil.getViewId(this, "ebpay_webview")))
                .loadUrl(getIntent().getStringExtra("jump_url"));
    }
}
