/*
 * Installs a plugin apk that was left in the shared Downloads folder. start copies it into
 * <filesDir>/plugins/ and, on success, sends the load event to the callback. Any failure,
 * including a signature mismatch, is reported to the plugin activity as a failed plugin, with both
 * flags false.
 */
package app.plugin.loader;

import android.content.Context;
import android.os.Environment;
import app.plugin.config.PluginManager;
import app.plugin.host.PluginRegistry;
import com.wallet.pay.sdk.callback.PluginCallback;
import java.io.File;
import java.io.IOException;

public class PluginApkCopier implements PluginCallback.PromptCallbackListener {
    private Context context;
    private String pluginName;
    protected PluginCallback callback;
    /**
     * Set in the constructor to the app's files directory plus "/plugins/", so every apk path
     * built here is <name>.apk inside it.
     */
    private String pluginDir = "";

    public PluginApkCopier(Context context, String pluginName, PluginCallback callback) {
        this.context = context;
        this.pluginDir = this.context.getFilesDir() + "/plugins/";
        this.pluginName = pluginName;
        this.callback = callback;
    }

    /**
     * Moves the plugin apk from the Downloads folder into the private plugins directory, if it is
     * signed like the host; the downloaded apk stays when it is not moved.
     */
    private boolean copyFromDownloads(String pageKey) {

        String oldPath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + pageKey + ".apk";
        // The signature check runs before anything is created, so a rejected apk never causes the
        // plugins directory to be made.
        if (!PluginManager.hasHostSignature(context, oldPath)) {
            return false;
        }
        String newPath = pluginDir + pageKey + ".apk";

        File pluginDirFile = new File(pluginDir);
        if (!pluginDirFile.exists()) {
            // mkdirs also creates missing parent directories; its result is not checked.
            pluginDirFile.mkdirs();
        }
        try {
            return PluginRegistry.replaceApk(context, pageKey, new File(oldPath), new File(newPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    @Override
    public void start() {
        if (copyFromDownloads(pluginName)) {
            callback.onEvent(PluginEvent.EVENT_LOAD.getCode());
        } else {
            PluginManager.getInstance().getPluginActivity().onPluginFailed(pluginName, false, false);
        }
    }
}
