/*
 * Routes the host's plugin requests to the shared PluginRegistry, which keeps one PluginLoader per
 * package name, and to a separate config-level manager that holds the plugin map and the
 * registered activity. The component, container and context lookups all read the registry's loader
 * map by package name. Each returns null when no loader is registered, so a loader must already
 * have been created by the open path. Loading either opens the plugin through the registry or
 * fires the init event on the package's state machine, and resetPlugin rewinds that machine.
 */
package app.plugin.host;

import android.content.Context;
import android.content.ContextWrapper;

import app.pay.wallet.core.plugin.api.WalletPlugin;

import java.util.HashMap;

/**
 * Facade for handling plugins and dispatching tasks for their corresponding loaders.
 */
public final class PluginManager {

    private static PluginManager instance = null;

    /**
     * The Context argument is ignored. The class has no fields of its own, so the single lazily
     * created instance behaves like any other would.
     */
    public static PluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance ;
    }

    public WalletPlugin getPluginComponent(Context context, String packageName) {
        PluginRegistry      mgr = PluginRegistry.getInstance();
        PluginLoader        loader = (PluginLoader)mgr.getPlugins().get(packageName);
        // A component is returned only when a loader is registered and reports no update
        // available. Otherwise the result is null.
        if (loader != null && !loader.isUpdateAvailable()) {
            return loader.getWalletPlugin();
        }
        return null;
    }

    public PluginLoader getPluginContainer(String packageName) {
        return (PluginLoader)PluginRegistry.getInstance().getPlugins().get( packageName);
    }

    public HashMap getAllPlugins() {
        // The call goes to app.plugin.config.PluginManager, which is a different class that shares
        // this simple name.
        return app.plugin.config.PluginManager.getInstance().getPluginMap();
    }

    public void registerPlugin(PluginActivity plugin) {
        app.plugin.config.PluginManager.getInstance().setPluginActivity(plugin);
    }

    /**
     * Removes the component's instance from the package's loader. Unknown
     * package names are ignored.
     */
    public void removePluginInstance(String packageName,String componentName){
        PluginRegistry      mgr = PluginRegistry.getInstance();
        PluginLoader        loader = (PluginLoader)mgr.getPlugins().get(packageName);
        if ( loader != null ) {
            loader.removePluginInstance(componentName);
        }
    }

    /**
     * When silent is true, this opens the plugin with allowInstall and showProgress false and no
     * listener, which creates and registers a loader if none exists. When it is false, only the
     * plugin's state machine receives EVENT_INIT.
     */
    public void loadPlugin(boolean silentDownload, Context context, String pluginName) {
        if (silentDownload) {
            PluginRegistry.getInstance().openPlugin(silentDownload, context, pluginName, false, false, null);
        } else {
            PluginRegistry.getInstance().initPlugin( context,pluginName);
        }
    }

    /**
     * Returns the loader's instance for className, or null when the package has no registered
     * loader.
     */
    public ContextWrapper getPluginContext(String packageName, String className) {
        PluginLoader mgr = (PluginLoader) PluginRegistry.getInstance().getPlugins().get(packageName);
        if (mgr != null) {
            return mgr.getPluginInstance(className);
        }
        return null;
    }

    public void resetPlugin(String name) {
        PluginRegistry.getInstance().resetStateMachine(name);
    }
}
