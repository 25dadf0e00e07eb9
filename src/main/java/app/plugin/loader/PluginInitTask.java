/*
 * Prepares a plugin's apk in <filesDir>/plugins/ and then tells the callback which step comes
 * next. An installed apk is kept, but the copy bundled in assets replaces it if that copy is
 * newer; when nothing is installed, the bundled apk is copied in. A signed, newer apk in the
 * Downloads folder then takes precedence. Finally the installed version is compared with the
 * registry entry to send a load, silent download or forced download event. When the registry is
 * not loaded yet, an existing plugin is loaded and an update request is made.
 */
package app.plugin.loader;

import android.content.Context;
import android.os.Environment;
import app.plugin.config.PluginInfo;
import app.plugin.config.PluginManager;
import app.plugin.host.PluginRegistry;
import com.wallet.pay.sdk.callback.PluginCallback;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import pay.util.FileUtil;

/**
 * copy assets 插件
 ***/
public class PluginInitTask implements PluginCallback.PromptCallbackListener {

    protected Context context;
    protected String pluginName;

    private String pluginDir = "";  //插件存放目录 <filesDir>/plugins/
    protected PluginCallback callback;

    public PluginInitTask(Context context, String pluginName, PluginCallback callback) {
        this.context = context;
        this.pluginDir = this.context.getFilesDir() + "/plugins/";
        this.pluginName = pluginName;
        this.callback = callback;
    }

    private boolean copyFromAssets(String pageKey) {

        String apkPath = pluginDir + pageKey + ".apk";
        String assetsApkPath = "plugins/" + pageKey + ".apk";

        InputStream is = null;
        try {
            is = context.getAssets().open(assetsApkPath);
            if (is != null) {
                File pluginDirFile = new File(pluginDir);
                if (!pluginDirFile.exists()) {
                    pluginDirFile.mkdir();
                }
                if (FileUtil.writeToFile(is, new File(apkPath))) {
                    return true;
                }
                // a partial copy would be taken as installed at the next start
                new File(apkPath).delete();
            }
        } catch (Exception e) {
            // Any exception, a missing asset included, makes the copy return false.
            e.printStackTrace();
        } finally {
            if (is != null) try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    private void prepare() {

        boolean hasPlugin = false;
        //判断当前插件是否存在
        if (hasInstalledApk(pluginName)) {
            // The return value is ignored, so an installed apk counts as present even when the
            // asset comparison copy failed.
            copyAssetApk(pluginName);
            hasPlugin = true;
        } else  {
            //插件不存在，从assets中复制插件apk
           hasPlugin =  copyFromAssets(pluginName);
        }

        if (hasNewerDownload(pluginName)) {
            // If the move fails, the plugin still counts as present when the previously installed
            // apk is there.
            hasPlugin = moveDownloadedApk(pluginName) || hasInstalledApk(pluginName);
        }

        // check whether need to update plugin; a missing plugin is downloaded whatever the update kind
        if (PluginManager.getInstance().isLoaded() && getPluginEntry(pluginName) != null) {
            if (needsUpdate(pluginName) || !hasPlugin) {
                if (!PluginManager.getInstance().isForceUpdate(pluginName) && hasPlugin) {
                    callback.onEvent(PluginEvent.EVENT_SLIENTDOWNLOAD.getCode());
                } else {
                    callback.onEvent(PluginEvent.EVENT_FORCEDOWNLOAD.getCode());
                }
            } else {
                callback.onEvent(PluginEvent.EVENT_LOAD.getCode());
            }
        } else {
            // Without a loaded registry or entry, an existing apk is loaded as it is and an update
            // request is sent with a null argument; with no apk, a forced download is the only way
            // to obtain one.
            if (hasPlugin) {
                callback.onEvent(PluginEvent.EVENT_LOAD.getCode());
                PluginManager.getInstance().requestPluginUpdate(context, null);
            } else {
                callback.onEvent(PluginEvent.EVENT_FORCEDOWNLOAD.getCode());
            }
        }
    }

    private boolean hasInstalledApk(String pageKey) {

        String apkPath = pluginDir + pageKey + ".apk";
        File apk = new File(apkPath);

        return apk.exists();

    }

    /**
     * Writes the bundled apk to <key>_backup.apk beside the installed one and compares their
     * versions; the result reports only whether that write succeeded.
     */
    private boolean copyAssetApk(String pageKey) {

        boolean result = true;
        String backupPath = pluginDir + pageKey + "_backup.apk";
        String apkPath = pluginDir + pageKey + ".apk";
        String assetsApkPath = "plugins/" + pageKey + ".apk";

        InputStream is = null;
        try {
            is = context.getAssets().open(assetsApkPath);
            if (is != null) {
                File pluginDirFile = new File(pluginDir);
                if (!pluginDirFile.exists()) {
                    pluginDirFile.mkdir();
                }

                File backup = new File(backupPath);
                result = FileUtil.writeToFile(is, backup);
                String backupName = PluginManager.getPluginVersion(context, backupPath);
                String curName = PluginManager.getPluginVersion(context, apkPath);

                // Only a strictly newer bundled version replaces the installed one. For example,
                // bundled 1.2 over installed 1.1 deletes the registered plugin and renames the
                // backup into place, while an equal 1.1 keeps the installed apk.
                if (PluginManager.getInstance().compareVersions(backupName, curName) > 0) {
                    PluginRegistry.getInstance().deletePlugin(context, pageKey);
                    backup.renameTo(new File(apkPath));
                }

                // Runs whether or not a replacement happened; after a successful rename the backup
                // path no longer exists, so nothing is deleted.
                backup.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private PluginInfo getPluginEntry(String pageKey) {
        return (PluginInfo) PluginManager.getInstance().getPluginMap().get(pageKey);
    }

    private boolean needsUpdate(String pageKey) {

        String apkPath = pluginDir + pageKey + ".apk";
        String curName = PluginManager.getPluginVersion(context, apkPath);
        PluginInfo pluginEntry = getPluginEntry(pageKey);
        String latestName = "";
        boolean ignored = false;
        if (pluginEntry != null) {
            latestName = pluginEntry.version;
            String updateVer = pluginEntry.update;
            // An update value of "0" marks the update as ignored, so needsUpdate is false whatever
            // the versions are.
            if ("0".equalsIgnoreCase(updateVer)) {
                ignored = true;
            }
        }
        if (ignored) return false;
        // Any pair that equalsVersion does not match counts, whether older or newer; for example,
        // installed 1.1 against registry 1.0 also returns true.
        return !PluginManager.getInstance().equalsVersion(curName, latestName);
    }

    private boolean hasNewerDownload(String pageKey) {
        String downloadApkPath = Environment.getExternalStorageDirectory() +
                "/" + Environment.DIRECTORY_DOWNLOADS + "/" + pageKey + ".apk";
        File downloadApk = new File(downloadApkPath);
        String apkPath = pluginDir + pageKey + ".apk";
        String curName = PluginManager.getPluginVersion(context, apkPath);
        String latestName = PluginManager.getPluginVersion(context, downloadApkPath);
        // All three must hold: the Downloads apk exists, its version compares strictly greater
        // than the installed one, and it carries the host signature. For example, 1.2 downloaded
        // over 1.1 installed passes if it is signed like the host.
        boolean available = downloadApk.exists() && PluginManager.getInstance().compareVersions(latestName, curName) > 0
                && PluginManager.hasHostSignature(context, downloadApkPath);
        return available;
    }

    private boolean moveDownloadedApk(String pageKey) {
        String apkPath = pluginDir + pageKey + ".apk";
        String downLoadPath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + pageKey + ".apk";
        try {
            return PluginRegistry.replaceApk(context, pageKey, new File(downLoadPath), new File(apkPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void start() {
        prepare();
    }
}
