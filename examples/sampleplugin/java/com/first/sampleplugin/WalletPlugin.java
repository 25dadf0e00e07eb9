/*
 * Gives the sample plug-in the entry class the host loads; its onAttach does nothing.
 */
package com.first.sampleplugin;

import app.plugin.proxy.PluginActivityBase;

/** The sample plug-in's entry: loading it tells the host the plug-in is there. */
public class WalletPlugin implements app.pay.wallet.core.plugin.api.WalletPlugin {

    public void onAttach(PluginActivityBase activity) {
    }
}
