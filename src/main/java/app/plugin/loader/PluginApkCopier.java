package app.plugin.loader;

import android.content.Context;
import android.os.Environment;
import app.plugin.host.PluginRegistry;
import com.wallet.pay.sdk.callback.PluginCallback;
import java.io.File;
import java.io.IOException;
import pay.util.FileUtil;

public class PluginApkCopier implements PluginCallback.PromptCallbackListener {
    private Context context;
    private String pluginName;
    protected PluginCallback callback;
    private String pluginDir = "";

    public PluginApkCopier(Context context, String pluginName, PluginCallback callback) {
        this.context = context;
        this.pluginDir = this.context.getFilesDir() + "/plugins/";
        this.pluginName = pluginName;
        this.callback = callback;
        this.context = context;
    }

    /**
     * Moves the plugin apk from the Downloads folder into the private plugins directory.
     */
    private void copyFromDownloads(String pageKey) {

        PluginRegistry.getInstance().deletePlugin(context, pageKey);
        String newPath = pluginDir + pageKey + ".apk";
        String oldPath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + pageKey + ".apk";

        File pluginDirFile = new File(pluginDir);
        if (!pluginDirFile.exists()) {
            pluginDirFile.mkdirs();
        }
        try {
            FileUtil.copyFile(new File(oldPath), new File(newPath));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            new File(oldPath).delete();
        }
    }
    @Override
    public void start() {
        copyFromDownloads(pluginName);
        callback.onEvent(PluginEvent.EVENT_LOAD.getCode());
    }
}
