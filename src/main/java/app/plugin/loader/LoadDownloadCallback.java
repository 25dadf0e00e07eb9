/*
 * Reacts to status reports for the download a PluginDownloadTask started, looked up by the task's
 * plugin name. Success and failure both reset the registry's download id and detach this listener.
 * Success then reports download completion to the task's callback, and failure tells the plugin
 * activity the plugin was removed. Any other status is passed on as progress, together with the
 * plugin's force-update flag.
 */
package app.plugin.loader;

import static android.app.DownloadManager.STATUS_FAILED;
import static android.app.DownloadManager.STATUS_SUCCESSFUL;
import app.plugin.config.PluginInfo;
import app.plugin.config.PluginManager;
import com.wallet.pay.sdk.download.DownloadManager;
import com.wallet.pay.sdk.download.DownloadProgress;

class LoadDownloadCallback implements DownloadManager.DownloadListener {
    final PluginDownloadTask task;

    LoadDownloadCallback(PluginDownloadTask pluginDownloadTask) {
        task = pluginDownloadTask;
    }

    @Override
    public void onDownloadStatus(DownloadProgress progress) {
        // The id and update value are read here, before any updatePluginInfo call below is passed
        // -1, so the unregister and remove calls use the download's real id; with no registry
        // entry the id is -1.
        PluginInfo pluginEntry = (PluginInfo) PluginManager.getInstance().getPluginMap().get(task.pluginName);
        long downloadId = (pluginEntry != null) ? pluginEntry.pluginDownloadId : -1;
        String update = (pluginEntry != null) ? pluginEntry.update : null;
        if (progress.getStatus() == STATUS_SUCCESSFUL) {
            DownloadManager.getInstance(task.context).unregisterListener(task.context, downloadId, this);
            // The entry's current update value is passed back unchanged, where
            // PluginDownloadCallback passes null.
            PluginManager.getInstance().updatePluginInfo(task.pluginName, -1, task.context, update);
            task.callback.onEvent(PluginEvent.EVENT_DOWNLOADCOMPLETE.getCode());
        } else if (progress.getStatus() == STATUS_FAILED) {
            PluginManager.getInstance().updatePluginInfo(task.pluginName, -1, task.context, update);
            DownloadManager.getInstance(task.context).removeDownload(downloadId);
            DownloadManager.getInstance(task.context).unregisterListener(task.context, downloadId, this);
            PluginManager.getInstance().getPluginActivity().onPluginRemoved(task.pluginName,PluginManager.getInstance().isForceUpdate(task.pluginName));
        } else {
            PluginManager.getInstance().getPluginActivity().onDownloadProgress(task.pluginName, progress,PluginManager.getInstance().isForceUpdate(task.pluginName));
        }
    }
}
