/*
 * Plugin activity base: PluginDelegate behavior exposed as a WalletPlugin, with an empty onAttach
 * hook.
 */
package plugin.base;

import app.pay.wallet.core.plugin.api.WalletPlugin;
import app.plugin.proxy.PluginActivityBase;

public class PluginActivity extends PluginDelegate implements WalletPlugin {

    public void onAttach(PluginActivityBase plugin) {
    }
}
