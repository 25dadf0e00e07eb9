package app.plugin.proxy;

import android.os.Bundle;

import pay.util.ResourceUtil;

/**
 * Proxy activity for plugin activities that use the default theme.
 */

public class DefaultPluginActivity extends PluginActivityBase {

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // The theme is set ahead of super.onCreate.
        this.setTheme(ResourceUtil.getStyleId(this, "EbpayThemeActivit"));

        super.onCreate(savedInstanceState);
    }
}
