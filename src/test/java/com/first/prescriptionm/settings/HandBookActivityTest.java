/*
 * Opens the handbook screen and checks that its web view loaded the bundled asset page. It then
 * opens that same asset through AssetManager to confirm the file exists and holds the expected
 * heading text.
 */
package com.first.prescriptionm.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.first.prescriptionm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class HandBookActivityTest {

    @Test
    public void loadsTheBundledHandbook() throws IOException {
        HandBookActivity activity = Robolectric.buildActivity(HandBookActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.content_web_view);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/html/handbook.html", url);
        try (InputStream page = activity.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("使用手册"));
        }
    }
}
