package app.plugin.proxy;

import android.os.Bundle;

import pay.util.ResourceUtil;

/**
 * Proxy activity for plugin activities that use the translucent theme.
 */

public class TranslucentPluginActivity extends PluginActivityBase {

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // The theme must be set before super.onCreate so the window is created with it.
        this.setTheme(ResourceUtil.getStyleId(this, "EbpayThemeActivitTranslucent"));

        super.onCreate(savedInstanceState);
    }
}
