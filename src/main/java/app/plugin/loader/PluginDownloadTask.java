/*
 * Handles a plugin whose registry entry may call for a forced update. When no forced update is
 * set, start opens the plugin directly. Otherwise it first restarts a paused download, tells the
 * activity a load is under way, and then checks the Downloads folder and the registry to pick one
 * of three states. A finished download becomes the download-complete event, and a running one gets
 * the LoadDownloadCallback listener attached. When there is neither, the installed apk is opened
 * or the plugin is reported removed.
 */
package app.plugin.loader;

import static android.app.DownloadManager.STATUS_PAUSED;
import android.content.Context;
import android.os.Environment;
import app.plugin.config.PluginInfo;
import app.plugin.config.PluginManager;
import app.plugin.host.PluginRegistry;
import com.wallet.pay.sdk.download.DownloadManager;
import com.wallet.pay.sdk.download.DownloadProgress;
import com.wallet.pay.sdk.callback.PluginCallback;
import java.io.File;
import pay.util.NetworkUtil;

public class PluginDownloadTask implements PluginCallback.PromptCallbackListener {

    String pluginName;
    private String pluginDir = "";
    PluginCallback callback;
    Context context;

    /**
     * Shared by checkPluginStatus and downloadPlugin, so the same listener object is registered
     * and unregistered for every download id.
     */
    private DownloadManager.DownloadListener downloadCallback = new LoadDownloadCallback(this);


    public PluginDownloadTask(Context context, String pluginName, PluginCallback callback) {
        this.callback = callback;
        this.pluginName = pluginName;
        this.context = context;
        this.pluginDir = this.context.getFilesDir() + "/plugins/";
    }

    /**
     * 当前插件状态 【是否存在当前插件，判断当前插件是否需要更新。】
     */
    private int checkPluginStatus( String pageKey, DownloadManager.DownloadListener downloadListener) {

        String downloadApkPath = Environment.getExternalStorageDirectory() +
                "/" + Environment.DIRECTORY_DOWNLOADS + "/" + pageKey + ".apk";
        File downloadApk = new File(downloadApkPath);
        PluginInfo pluginEntryInRegistry = (PluginInfo) PluginManager.getInstance().getPluginMap().get(pageKey);

        // Defaults used when the plugin has no registry entry: version "0" and no download.
        String version = "0";
        long downloadID = -1L;
        if (pluginEntryInRegistry != null) {
            version = pluginEntryInRegistry.version;
            downloadID = pluginEntryInRegistry.pluginDownloadId;
        }

        // Gives 0 only if the Downloads apk exists and its version matches the registry's; for
        // example, apk 2.1 against registry 2.1 gives 0, while against 2.2 it falls through.
        if (downloadApk.exists() && PluginManager.getInstance().equalsVersion(PluginManager.getPluginVersion(context, downloadApkPath), version))//apk存在，并且插件版本号一致
            return 0;
        else {
            if (downloadID > 0L) {
                // A positive id means the download is still tracked, so the listener is attached
                // and 2 is returned; otherwise 1 means nothing usable was downloaded.
                DownloadManager.getInstance(context).registerListener(context, downloadID, downloadListener);
                return 2;
            } else {
                return 1;
            }
        }
    }

    /**
     * 下载插件
     */
    private void downloadPlugin( String pageKey) {

        PluginInfo pluginEntryInRegistry = (PluginInfo) PluginManager.getInstance().getPluginMap().get(pluginName);
        long downloadID = (pluginEntryInRegistry != null) ? pluginEntryInRegistry.pluginDownloadId : -1;
        DownloadProgress progress = new DownloadProgress(downloadID);
        DownloadManager.getInstance(context).queryProgress(progress);

        // Only a paused download on a live network is replaced: the old id is reset, the download
        // removed and the listener detached, then a new download is queued for the same URL. Other
        // statuses are left alone.
        if (progress.getStatus() == STATUS_PAUSED && NetworkUtil.isNetworkAvailable(context)) {
            PluginManager.getInstance().updatePluginInfo(pluginName, -1, context, pluginEntryInRegistry.update);
            DownloadManager.getInstance(context).removeDownload(downloadID);
            DownloadManager.getInstance(context).unregisterListener(context, downloadID, downloadCallback);

            long newDownloadID = DownloadManager.getInstance(context).enqueue(pluginName, pluginEntryInRegistry.url, false, false, false);
            DownloadManager.getInstance(context).registerListener(context, newDownloadID, downloadCallback);

            // When the new enqueue returns -1, the registry keeps the -1 set above.
            if (newDownloadID != -1)
            	PluginManager.getInstance().updatePluginInfo(pluginName, newDownloadID, context, pluginEntryInRegistry.update);
        }
    }

    /**
     * 1.插件存在直接和打开 <br>
     * 2.插件不存在 去下载，并且加载
     */
    private void loadOrDownload() {

        int downloadStatus = checkPluginStatus(pluginName,downloadCallback);

        // Status 2 needs no action here, because the listener attached in checkPluginStatus
        // reports the outcome.
        if (downloadStatus == 0) {
            callback.onEvent(PluginEvent.EVENT_DOWNLOADCOMPLETE.getCode());
        }else if (downloadStatus == 1) {
            String apkPath = pluginDir + pluginName + ".apk";
            File apk = new File(apkPath);
            boolean forceUpdate = PluginManager.getInstance().isForceUpdate(pluginName);

            if (apk.exists()) {
                PluginRegistry.getInstance().createAndOpenPlugin(false, context, pluginName, forceUpdate, !forceUpdate, PluginManager.getInstance().getPluginActivity());
            } else {
                PluginManager.getInstance().getPluginActivity().onPluginRemoved(pluginName,forceUpdate);
            }
        }
    }

    @Override
    public void start() {
        if (!PluginManager.getInstance().isForceUpdate(pluginName)) {
            PluginRegistry.getInstance().openPlugin(false, context, pluginName,
                    false, true, PluginManager.getInstance().getPluginActivity());
        } else {
            downloadPlugin(pluginName);
            PluginManager.getInstance().getPluginActivity().onPluginLoadResult(pluginName,true);
            loadOrDownload();
        }
    }

}
