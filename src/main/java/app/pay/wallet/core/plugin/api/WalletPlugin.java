/*
 * onAttach gives an implementing plug-in activity the host's proxy, which it then uses as its
 * Context and window.
 */
package app.pay.wallet.core.plugin.api;

import app.plugin.proxy.PluginActivityBase;

/**
 * A plug-in's entry class, <key>.WalletPlugin, with a public no-argument constructor; loading it
 * tells the plug-in is loaded. A plug-in activity that implements it hears onAttach.
 */
public interface WalletPlugin {

    void onAttach(PluginActivityBase activity);
}
