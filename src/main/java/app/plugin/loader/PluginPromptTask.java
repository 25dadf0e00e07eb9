/*
 * Opens the plugin named at construction through PluginRegistry and reports to the plugin
 * activity; it passes true then false as the two flags after the name and sends no event.
 */
package app.plugin.loader;

import android.content.Context;
import app.plugin.config.PluginManager;
import app.plugin.host.PluginRegistry;
import com.wallet.pay.sdk.callback.PluginCallback;

public class PluginPromptTask implements PluginCallback.PromptCallbackListener {
    private Context context;
    private String pluginName;
    public PluginPromptTask(Context context, String pluginName, PluginCallback callback) {
        this.context = context;
        this.pluginName = pluginName;
    }
    @Override
    public void start() {
        PluginRegistry.getInstance().openPlugin(false, context, pluginName,
                true, false, PluginManager.getInstance().getPluginActivity());
    }
}
