/*
 * Starts the download of the plugin named at construction and decides whether the user is asked
 * first. start leads to loadPlugin, which either queues the download at once on Wi-Fi or shows the
 * update dialog wired to the update and not-now listeners. Those listeners, the
 * PluginDownloadCallback listener and this class share pluginName, context and callback. A
 * successful enqueue stores the new download id in the registry, and every later cleanup resets it
 * to -1.
 */
package app.plugin.loader;

import android.content.Context;
import android.view.View;
import app.plugin.config.PluginInfo;
import app.plugin.config.PluginManager;
import app.plugin.host.PluginRegistry;
import com.wallet.pay.sdk.download.DownloadManager;
import com.wallet.pay.sdk.callback.PluginCallback;
import pay.util.NetworkUtil;

/**
 * trigger download plugins
 * */
public class PluginDownloadLauncher implements PluginCallback.PromptCallbackListener {

    String pluginName;
    PluginCallback callback;
    Context context;


    /**
     * A single listener instance per launcher, so the object registered in startDownload is the
     * same one unregistered in removeDownload.
     */
    private DownloadManager.DownloadListener downloadListener = new PluginDownloadCallback(this);

    private View.OnClickListener updateListener = new UpdateClickListener(this);
    private View.OnClickListener notNowListener = new NotNowClickListener(this);


    public PluginDownloadLauncher(Context context, String pluginName, PluginCallback callback) {
        this.callback = callback;
        this.pluginName = pluginName;
        this.context = context;
    }

    private void removePendingDownload(String pageKey) {
        PluginInfo pluginEntry = (PluginInfo) PluginManager.getInstance().getPluginMap().get(pageKey);
        long downloadID = (pluginEntry != null) ? pluginEntry.pluginDownloadId : -1;
        // Only a positive id counts as a pending download; the -1 from a missing entry, and 0,
        // both skip the cleanup.
        if (downloadID > 0) {
            removeDownload(pageKey, downloadID);
        }
    }

    private void removeDownload(String pageKey, long downloadID) {
        PluginManager.getInstance().updatePluginInfo(pageKey, -1L, context, null);
        DownloadManager.getInstance(context).removeDownload(downloadID);
        DownloadManager.getInstance(context).unregisterListener(context, downloadID, downloadListener);
    }

    private void startDownload(boolean forceUpgrade) {

        PluginInfo pluginEntry = (PluginInfo) PluginManager.getInstance().getPluginMap().get(pluginName);

        if (pluginEntry!= null) {
            long downloadId = DownloadManager.getInstance(context).enqueue(pluginName, pluginEntry.url, false, true, forceUpgrade);
            // When enqueue returns -1, the registry and the listeners are left untouched and
            // nothing is reported to the activity.
            if (downloadId != -1) {
                PluginManager.getInstance().getPluginActivity().onPluginLoadResult(pluginName,false);
                PluginManager.getInstance().updatePluginInfo(pluginName, downloadId, context, null);
                DownloadManager.getInstance(context).registerListener(context, downloadId, downloadListener);
            }
        } else {
            // A plugin with no registry entry has no URL to download from, so it is reported as
            // failed.
            PluginManager.getInstance().getPluginActivity().onPluginFailed(pluginName,false,false);
        }
    }

    /**
     * On Wi-Fi the plugin is downloaded and opened; otherwise the user is asked first,
     * unless the plugin is unknown or its update was ignored.
     */
    private void loadPlugin() {

        PluginInfo pluginEntry = (PluginInfo) PluginManager.getInstance().getPluginMap().get(pluginName);

        if (NetworkUtil.isWifiConnected(context)) {
            startDownload(true);
            // The plugin is opened right after the enqueue call, without waiting for the download
            // listener.
            PluginRegistry.getInstance().openPlugin(false, context, pluginName, false, true, PluginManager.getInstance().getPluginActivity());
        } else {
            if (pluginEntry == null || PluginManager.getInstance().isUpdateIgnored(context, pluginName)){
                PluginRegistry.getInstance().openPlugin(false, context, pluginName, false, true, PluginManager.getInstance().getPluginActivity());
                return;
            }

            PluginManager.getInstance().getPluginActivity().createUpdateDialog();

            PluginManager.getInstance().getPluginActivity().showConfirmDialog(updateListener, notNowListener, false);
        }
    }


    /**
     * Any pending download is dropped first so that only one id stays registered, then a new
     * download is queued with forceUpgrade false.
     */
    final void restartDownload() {
        removePendingDownload(pluginName);
        startDownload(false);
    }

    @Override
    public void start() {
        loadPlugin();
    }
}
