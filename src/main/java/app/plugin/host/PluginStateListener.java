/*
 * Callbacks through which a PluginLoader reports a plugin package's load outcome to the host UI.
 */
package app.plugin.host;

public interface PluginStateListener {
    void onPluginChecked(String packageName, boolean allowInstall);

    void onPluginFailed(String packageName, boolean allowInstall, boolean showProgress);

    void onPluginReady(String packageName, boolean allowInstall, boolean showProgress);
}
