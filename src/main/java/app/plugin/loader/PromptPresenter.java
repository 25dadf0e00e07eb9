/*
 * Drives the prompt shown when a plugin page must be loaded. start looks up the page's plugin info
 * in the PluginManager map: when it is missing it shows a dialog and requests a plugin update, and
 * otherwise it builds an update dialog wired to the confirm and cancel listeners. downloadPage
 * enqueues the plugin url with the DownloadManager and attaches the download callback. On a usable
 * id it reports the load to the plugin activity and records the id in the plugin info, and without
 * plugin info it reports failure. Each listener and callback is given this presenter, so they
 * share its context, pageKey and callback.
 */
package app.plugin.loader;

import android.content.Context;
import android.view.View;

import com.wallet.pay.sdk.callback.PluginCallback;
import com.wallet.pay.sdk.callback.PluginCallback.PromptCallbackListener;
import com.wallet.pay.sdk.download.DownloadManager;
import app.plugin.config.PluginInfo;
import app.plugin.config.PluginManager;
import app.plugin.host.PluginActivity;
import pay.util.EventReporter;

public class PromptPresenter implements PromptCallbackListener {

    View.OnClickListener confirmListener = new ReloadClickListener(this);
    View.OnClickListener cancelListener = new BackHomeClickListener(this);
    private DownloadManager.DownloadListener downloadCallback = new RetryDownloadCallback(this);
    Context context;
    String pageKey;
    PluginCallback callback;

    public PromptPresenter(Context context, String pageKey, PluginCallback callback) {
        this.context = context;
        this.pageKey = pageKey;
        this.callback = callback;
    }

    /**
     * The plugin info is looked up again here rather than cached, so info that arrives through a
     * later update is found.
     */
    final void downloadPage() {
        PluginInfo pluginInfo = (PluginInfo) PluginManager.getInstance().getPluginMap().get(pageKey);
        if (pluginInfo != null) {
            long download_id = DownloadManager.getInstance(context).enqueue(
                    pageKey,
                    pluginInfo.url,
                    false,
                    false,
                    false);
            DownloadManager.getInstance(context)
                    .registerListener(context, download_id, downloadCallback);

            // An id of -1 counts as a failed enqueue, and then neither the load result nor the
            // plugin info is updated.
            if (download_id != -1) {
                PluginManager.getInstance().getPluginActivity().onPluginLoadResult(pageKey, true);
                // 更新插件信息
                PluginManager.getInstance().updatePluginInfo(
                        pageKey, download_id, context,
                        "2");
            }
        } else {
            PluginManager.getInstance().getPluginActivity().onPluginFailed(pageKey, true, false);
        }
    }

    @Override
    public void start() {
        PluginInfo pluginInfo = (PluginInfo) PluginManager.getInstance().getPluginMap().get(pageKey);
        if (pluginInfo == null) {
            //没有该插件的信息, 再更新一下插件信息
            PluginActivity activity = PluginManager.getInstance().getPluginActivity();
            EventReporter.showDialog(activity, 0, "");
            PluginManager.getInstance().requestPluginUpdate(context,
                    new PluginResultCallback(this));

        } else {
            PluginManager.getInstance().getPluginActivity().createUpdateDialog();
            PluginManager.getInstance().getPluginActivity().showConfirmDialog(confirmListener,
                    cancelListener, true);
        }

    }
}
