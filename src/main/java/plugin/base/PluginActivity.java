package plugin.base;

import app.plugin.proxy.PluginActivityBase;

public class PluginActivity extends PluginDelegate {

    /**
     * Empty hook. attach in PluginDelegate sets host, not this method.
     */
    public void onAttach(PluginActivityBase plugin) {
    }
}
