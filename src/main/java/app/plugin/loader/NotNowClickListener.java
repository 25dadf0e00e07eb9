/*
 * Declines an offered plugin update: it closes the dialog, records the update as ignored for this
 * plugin, and opens the plugin as it stands.
 */
package app.plugin.loader;

import android.view.View;
import app.plugin.config.PluginManager;
import app.plugin.host.PluginRegistry;

class NotNowClickListener implements View.OnClickListener {
    final PluginDownloadLauncher launcher;

    NotNowClickListener(PluginDownloadLauncher pluginDownloadLauncher) {
        launcher = pluginDownloadLauncher;
    }

    @Override
    public void onClick(View view) {

        PluginManager.getInstance().getPluginActivity().getDialog().dismiss();
        // The flag is saved against the same launcher.context and pluginName pair that is passed
        // to openPlugin.
        PluginManager.getInstance().setUpdateIgnored(launcher.context, launcher.pluginName, true);

        PluginRegistry.getInstance().openPlugin(false, launcher.context, launcher.pluginName, false, true, PluginManager.getInstance().getPluginActivity());
    }
}
