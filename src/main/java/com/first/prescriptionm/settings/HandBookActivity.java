/*
 * Shows the bundled user handbook page from the app's assets in a WebView with a see-through
 * background.
 */
package com.first.prescriptionm.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.first.prescriptionm.R;

public class HandBookActivity extends AppCompatActivity {

    private WebView webView;

    private void loadHandbook() {
        webView.getSettings();
        // Transparent background lets the activity's own background show behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The android_asset URL path maps to the assets folder, here html/handbook.html.
        webView.loadUrl("file:///android_asset/html/handbook.html");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handbook);
        webView = (WebView)findViewById(R.id.content_web_view);
        loadHandbook();

    }

}
