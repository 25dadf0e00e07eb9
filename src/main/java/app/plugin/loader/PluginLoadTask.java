/*
 * Brings a plugin to the ready state once its apk is in place, reporting to the plugin activity
 * when run through start. Under a forced update, an existing loader is reused and its update flag
 * cleared, while a missing one is created and opened. Without a forced update, the registered
 * loader, if any, has its flag cleared and the listener is told the plugin is ready.
 */
package app.plugin.loader;

import android.content.Context;
import app.plugin.config.PluginManager;
import app.plugin.host.PluginLoader;
import app.plugin.host.PluginRegistry;
import app.plugin.host.PluginStateListener;
import com.wallet.pay.sdk.callback.PluginCallback;

public class PluginLoadTask implements PluginCallback.PromptCallbackListener {
    private final String pluginName;
    private final Context context;

    public PluginLoadTask(Context context, String pluginName) {
        this.context = context;
        this.pluginName = pluginName;
    }

    @Override
    public void start() {
        handleLoadResult(pluginName, PluginManager.getInstance().getPluginActivity());
    }

    /** Opens a new plugin instance or reuses the registered one and clears its update flag. */
    public void handleLoadResult(String pageKey, PluginStateListener listener){
        boolean forceUpdate = PluginManager.getInstance().isForceUpdate(pluginName);

        if(forceUpdate){
            PluginLoader plugin = (PluginLoader) PluginRegistry.getInstance().getPlugins().get(pluginName);
            if(plugin == null){
                PluginRegistry.getInstance().getPlugins().remove(pageKey);
                // The key is removed first, so createAndOpenPlugin starts from an empty slot.
                PluginRegistry.getInstance().createAndOpenPlugin(false, context, pluginName,true, false, listener);

            }else{
                listener.onPluginReady(pageKey,true,false);
                plugin.setUpdateAvailable(false);
            }
        }else if(PluginRegistry.getInstance().getPlugins()!=null){

            PluginLoader plugin = (PluginLoader) PluginRegistry.getInstance().getPlugins().get(pluginName);
            if(plugin!=null) plugin.setUpdateAvailable(false);
            listener.onPluginReady(pageKey, false,false);
        }
    }
}
