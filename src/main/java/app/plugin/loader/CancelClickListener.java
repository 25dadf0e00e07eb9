package app.plugin.loader;

import android.view.View;
import app.plugin.config.PluginManager;
import app.plugin.host.PluginRegistry;

class CancelClickListener implements View.OnClickListener {

    final PluginDownloadLauncher launcher;

    CancelClickListener(PluginDownloadLauncher pluginDownloadLauncher) {
        launcher = pluginDownloadLauncher;
    }

    @Override
    public void onClick(View view) {
        launcher.retryLoad();
        PluginManager.getInstance().getPluginActivity().getDialog().dismiss();
        PluginRegistry.getInstance().openPlugin(false, launcher.context, launcher.pluginName, false, true, PluginManager.getInstance().getPluginActivity());
    }
}
