/*
 * Watches a download started for a PromptPresenter and always reports progress with the force flag
 * set. Success and failure both reset the registry id to -1 with the update value "2" and detach
 * this listener. Success forwards the last progress and sends download completion to the
 * presenter's callback. Failure removes the download and shows the update-failed dialog wired to
 * the presenter's confirm and cancel listeners.
 */
package app.plugin.loader;

import static android.app.DownloadManager.STATUS_FAILED;
import static android.app.DownloadManager.STATUS_SUCCESSFUL;
import app.plugin.config.PluginInfo;
import app.plugin.config.PluginManager;
import com.wallet.pay.sdk.download.DownloadManager;
import com.wallet.pay.sdk.download.DownloadProgress;

class RetryDownloadCallback implements DownloadManager.DownloadListener {
    final PromptPresenter retryState;

    RetryDownloadCallback(PromptPresenter prompt) {
        retryState = prompt;
    }

    @Override
    public void onDownloadStatus(DownloadProgress progress) {
        PluginInfo pluginEntry = (PluginInfo) PluginManager.getInstance().getPluginMap().get(retryState.pageKey);
        // Read before updatePluginInfo is passed -1, so unregister and remove use the real id; it
        // is -1 when there is no registry entry.
        long downloadId = (pluginEntry != null) ? pluginEntry.pluginDownloadId : -1;
        if (progress.getStatus() == STATUS_SUCCESSFUL) {
            DownloadManager.getInstance(retryState.context).unregisterListener(retryState.context, downloadId, this);
            PluginManager.getInstance().updatePluginInfo(retryState.pageKey, -1, retryState.context, "2");
            // Progress is sent on success as well, so the activity receives the completed progress
            // before the completion event.
            PluginManager.getInstance().getPluginActivity().onDownloadProgress(retryState.pageKey, progress, true);
            retryState.callback.onEvent(PluginEvent.EVENT_DOWNLOADCOMPLETE.getCode());
        } else if (progress.getStatus() == STATUS_FAILED) {
            PluginManager.getInstance().updatePluginInfo(retryState.pageKey, -1, retryState.context, "2");
            DownloadManager.getInstance(retryState.context).removeDownload(downloadId);
            DownloadManager.getInstance(retryState.context).unregisterListener(retryState.context, downloadId, this);
            PluginManager.getInstance().getPluginActivity().showUpdateFailedDialog(retryState.confirmListener, retryState.cancelListener, true);
        } else {
            PluginManager.getInstance().getPluginActivity().onDownloadProgress(retryState.pageKey, progress, true);
        }
    }
}
