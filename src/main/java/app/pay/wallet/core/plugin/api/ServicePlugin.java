package app.pay.wallet.core.plugin.api;

/** Marks a plug-in component that runs in PluginProxyService (a plugin.base.PluginService). */
public interface ServicePlugin {
}
