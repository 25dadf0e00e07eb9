/*
 * Accepts an offered plugin update. It restarts the launcher's download, closes the dialog and
 * opens the plugin with the same arguments NotNowClickListener uses, without marking the update
 * ignored.
 */
package app.plugin.loader;

import android.view.View;
import app.plugin.config.PluginManager;
import app.plugin.host.PluginRegistry;

class UpdateClickListener implements View.OnClickListener {

    final PluginDownloadLauncher launcher;

    UpdateClickListener(PluginDownloadLauncher pluginDownloadLauncher) {
        launcher = pluginDownloadLauncher;
    }

    @Override
    public void onClick(View view) {
        // The download is restarted before the dialog goes away.
        launcher.restartDownload();
        PluginManager.getInstance().getPluginActivity().getDialog().dismiss();
        PluginRegistry.getInstance().openPlugin(false, launcher.context, launcher.pluginName, false, true, PluginManager.getInstance().getPluginActivity());
    }
}
