/*
 * Listens to the download that PluginDownloadLauncher queued and ends it on success or failure. In
 * both cases the registry's download id is reset to -1 with a null update value and this listener
 * is detached. Success sends the download-complete event and shows a long toast. Failure removes
 * the download, shows a failure toast and tells the plugin activity the plugin is gone, with false
 * as its force flag. Running or paused statuses are ignored, so no progress reaches the screen.
 */
package app.plugin.loader;

import static android.app.DownloadManager.STATUS_FAILED;
import static android.app.DownloadManager.STATUS_SUCCESSFUL;
import android.widget.Toast;
import app.plugin.config.PluginInfo;
import app.plugin.config.PluginManager;
import com.wallet.pay.sdk.download.DownloadManager;
import com.wallet.pay.sdk.download.DownloadProgress;
import pay.util.ResourceUtil;

class PluginDownloadCallback implements DownloadManager.DownloadListener {
    final PluginDownloadLauncher launcher;

    PluginDownloadCallback(PluginDownloadLauncher pluginDownloadLauncher) {
        launcher = pluginDownloadLauncher;
    }

    @Override
    public void onDownloadStatus(DownloadProgress progress) {
        PluginInfo pluginEntry = (PluginInfo) PluginManager.getInstance().getPluginMap().get(launcher.pluginName);
        // Read once, before updatePluginInfo is passed -1 below, so the unregister and remove
        // calls still use the real id; it is -1 when the plugin has no registry entry.
        long downloadId =  (pluginEntry != null) ? pluginEntry.pluginDownloadId : -1;
        if (progress.getStatus() == STATUS_SUCCESSFUL) {
            DownloadManager.getInstance(launcher.context).unregisterListener(launcher.context, downloadId, this);
            PluginManager.getInstance().updatePluginInfo(launcher.pluginName, -1, launcher.context, null);
            launcher.callback.onEvent(PluginEvent.EVENT_DOWNLOADCOMPLETE.getCode());
            Toast.makeText(PluginManager.getInstance().getPluginActivity().getApplicationContext(),
                    ResourceUtil.getString(PluginManager.getInstance().getPluginActivity(), "bd_wallet_load_complete_tips"), Toast.LENGTH_LONG).show();
        } else if (progress.getStatus() == STATUS_FAILED) {
            PluginManager.getInstance().updatePluginInfo(launcher.pluginName, -1, launcher.context, null);
            DownloadManager.getInstance(launcher.context).removeDownload(downloadId);
            Toast.makeText(PluginManager.getInstance().getPluginActivity().getApplicationContext(),
                    ResourceUtil.getString(PluginManager.getInstance().getPluginActivity(), "bd_wallet_load_fail_tips"), Toast.LENGTH_LONG).show();
            DownloadManager.getInstance(launcher.context).unregisterListener(launcher.context, downloadId, this);
            PluginManager.getInstance().getPluginActivity().onPluginRemoved(launcher.pluginName,false);
        }
    }
}
