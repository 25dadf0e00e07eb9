/*
 * Keeps the plugin configuration in memory as a map from plugin key to PluginInfo, and mirrors it
 * into one preference entry as a JSON array. requestPluginUpdate lists the APKs in the private
 * plugins folder and sends their names and versions to the server. PluginUpdateCallback then calls
 * mergeConfig, which updates the map, flags update availability on registered loaders and saves;
 * after that, loadConfig reads the saved entry back. A single shared instance comes from
 * getInstance, and the map itself has no locking.
 */
package app.plugin.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.net.PluginCallback;
import app.plugin.host.PluginActivity;
import app.plugin.host.PluginLoader;
import app.plugin.host.PluginRegistry;
import pay.util.JsonUtil;
import pay.util.PrefsUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PluginManager {

    /**
     * loadConfig, mergeConfig and updatePluginInfo all write into this map, and saveConfig
     * persists its whole contents.
     */
    private HashMap pluginMap = null;
    private static PluginManager instance;
    /**
     * Set by PluginUpdateCallback: true after a valid response was merged, false after a failed
     * request.
     */
    boolean loaded = false;
    /**
     * Filled by getPluginDir on first use; getInstalledPluginsJson calls getPluginDir before it
     * builds paths from this field.
     */
    private String pluginDir = "";
    private PluginActivity pluginActivity;
    private PluginManager() {
        pluginMap = new HashMap();
        loaded = false;
    }

    /**
     * Adds every saved entry to the map, replacing entries with the same key but never removing
     * others. An empty preference changes nothing, and a parse error is only printed.
     */
    final void loadConfig(Context mContext) {
        String pluginInfoJsonString = (String) PrefsUtil.getPref(mContext, "com.baidu.wallet.preferences_name", "plugin_config", "");
        if (!TextUtils.isEmpty(pluginInfoJsonString)) {
            try {
                PluginInfo[] pluginInfos = (PluginInfo[]) JsonUtil.fromJson(pluginInfoJsonString, PluginInfo[].class);
                if (null != pluginInfos && pluginInfos.length > 0) {
                    for (PluginInfo info : pluginInfos) {
                        pluginMap.put(info.key, info);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An existing entry takes only url, version and update from the server and keeps its name,
     * info, size, icon and download id; a new key is added whole. Any update value other than "0"
     * (ignoring case), such as "1" or "2", marks that key's loader as having an update. The map is
     * saved even when the response lists no plugins.
     */
    final void mergeConfig(PluginResponse response, Context mContext) {
        PluginInfo[] pluginInfos = response.pluginList.plugins;
        if (null != pluginInfos && pluginInfos.length > 0) {
            for (PluginInfo info : pluginInfos) {

                PluginInfo pluginInfo = (PluginInfo) pluginMap.get(info.key);
                if (pluginInfo == null) {
                    pluginMap.put(info.key, info);
                }else {
                    pluginInfo.url = info.url;
                    pluginInfo.version = info.version;
                    pluginInfo.update = info.update;
                }
                setUpdateAvailable(info.key, !"0".equalsIgnoreCase(info.update));
            }
        }
        saveConfig(mContext);
    }

    private void setUpdateAvailable(String key, boolean available) {
        // Keys that have no loader in the registry are skipped.
        PluginLoader pluginLoader = (PluginLoader) PluginRegistry.getInstance().getPlugins().get(key);
        if(pluginLoader!= null){
            pluginLoader.setUpdateAvailable(available);
        }
    }

    /**
     * Rebuilds the whole entry from the map. An empty map writes nothing, so the previously saved
     * entry stays, and a failed put also leaves the old entry in place.
     */
    private void saveConfig(Context mContext) {
        if (null != pluginMap && pluginMap.size() > 0) {
            JSONArray pluginjsons = new JSONArray();
            Iterator iter = pluginMap.keySet().iterator();
            try {
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    PluginInfo info = (PluginInfo) pluginMap.get(key);
                    JSONObject json = new JSONObject();
                    json.put("name", info.name);
                    json.put("key", key);
                    json.put("version", info.version);
                    json.put("url", info.url);
                    json.put("info", info.info);
                    json.put("update", info.update);
                    json.put("size", info.size);
                    json.put("pluginDownloadId", info.pluginDownloadId);
                    json.put("iconUrl", info.iconUrl);
                    pluginjsons.put(json);
                }
                PrefsUtil.putPref(mContext, "com.baidu.wallet.preferences_name", "plugin_config", pluginjsons.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an array such as [{"name":"a.apk","version":"1.0"}], with each version read from the
     * APK's manifest. Returns "" when the folder is missing or holds no APKs, and
     * PluginInfoRequest then sends only cpuinfo.
     */
    private String getInstalledPluginsJson(Context mContext) {
        File pluginFileDir = new File(getPluginDir(mContext));
        if (pluginFileDir.isDirectory() && pluginFileDir.exists()) {
            File[] files = pluginFileDir.listFiles(new ApkFileFilter());
            try {
                if (files.length > 0) {
                    JSONArray re = new JSONArray();
                    for (int j = 0; j < files.length; j++) {
                        JSONObject file = new JSONObject();
                        String apkPath = pluginDir + files[j].getName();
                        String versionName = getPluginVersion(mContext, apkPath);
                        file.put("name", files[j].getName());
                        file.put("version", versionName);
                        re.put(file);
                    }
                    return re.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Lazily creates the one shared instance; synchronized, so concurrent first calls still get
     * the same object.
     */
    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }


    /**
     * get plugin android:versionName
     *
     * @param context
     * @param apkPath
     * @return plugin version , default result return "0"
     */


    public static String getPluginVersion(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();

        PackageInfo info;
        // The flag only changes which details are parsed, and only versionName is read. An archive
        // that cannot be parsed gives null here, and the result stays "0".
        info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        String verName = "0";
        if (info != null) {
            verName = info.versionName;
        }
        return verName;
    }

    /**
     * Whether the apk at apkPath is signed with the host app's own certificates, so that only
     * code from the host's signer is taken in from shared storage.
     */
    public static boolean hasHostSignature(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        try {
            // Arrays.equals needs the same length and equal certificates in the same order. An APK
            // that cannot be parsed gives null, which never equals a non-null host array.
            return Arrays.equals(info == null ? null : info.signatures,
                    pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Compares the strings as text, ignoring case, not as numbers: "1.10" sorts before "1.9"
     * because '1' comes before '9'. A null on either side gives -1.
     */
    public int compareVersions(String version, String otherVersion) {
        if (version != null && otherVersion != null) {
            return version.compareToIgnoreCase(otherVersion);
        }
        return -1;
    }


    /**
     * A null first argument is false, and a null second argument also gives false through
     * equalsIgnoreCase.
     */
    public boolean equalsVersion(String version, String otherVersion) {
        if (version == null) {
            return false;
        }
        return version.equalsIgnoreCase(otherVersion);
    }


    public PluginActivity getPluginActivity() {
        return pluginActivity;
    }

    /**
     * The reply arrives in PluginUpdateCallback, which merges it into this manager before it
     * passes the result to callback.
     */
    public void requestPluginUpdate(final Context mContext, final PluginCallback callback) {
        final PluginInfoRequest mRequest = new PluginInfoRequest(mContext);
        String pluginInfoJson = getInstalledPluginsJson(mContext);
        mRequest.setPluginInfo(pluginInfoJson);
        mRequest.setResponseCallback(new PluginUpdateCallback(this, callback, mContext));
        mRequest.execute();
    }


    /**
     * Computed once and cached, so the context of later calls is ignored. The path ends in a slash
     * so that file names can be appended directly.
     */
    public String getPluginDir(Context mContext) {
        if (TextUtils.isEmpty(pluginDir)) {
            pluginDir = mContext.getFilesDir() + "/plugins/";
        }
        return pluginDir;
    }


    public HashMap getPluginMap() {
        return pluginMap;
    }

    /**
     * Only an update value of "2" (any case) counts as forced; name is used as the map key.
     */
    public boolean isForceUpdate(String name) {
        PluginInfo pluginInfo = (PluginInfo) getPluginMap().get(name);
        if (pluginInfo != null && "2".equalsIgnoreCase(pluginInfo.update)) {
            return true;
        }
        return false;
    }

    /**
     * The preference name joins the key and its currently known version, so key "pay" at version
     * "1.2" gives "pay1.2". An ignore therefore covers one version only, and a newer version is
     * offered again. With no map entry only the key is used, and false is returned when nothing is
     * stored.
     */
    public boolean isUpdateIgnored(Context mContext, String key) {
        return (Boolean) PrefsUtil.getPref(mContext, "Wallet_plugin_version_is_ignore",
                key + (pluginMap.get(key) == null ? "" : ((PluginInfo) pluginMap.get(key)).version), Boolean.FALSE);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setPluginActivity(PluginActivity pluginActivity) {
        this.pluginActivity = pluginActivity;
    }

    /**
     * Uses the same key-plus-version name as isUpdateIgnored, so the flag only matches while the
     * map holds the same version.
     */
    public void setUpdateIgnored(Context mContext, String key, boolean value) {
        PrefsUtil.putPref(mContext, "Wallet_plugin_version_is_ignore",
                key + (pluginMap.get(key) == null ? "" : ((PluginInfo) pluginMap.get(key)).version), value);
    }

    /**
     * A new entry starts at version "0", so any server version differs from it; an existing entry
     * keeps its version, url and name. A null or empty update is stored as "0", and the map is
     * saved at once.
     */
    public void updatePluginInfo(String key, long downloadId, Context context, String update) {
        PluginInfo info = (PluginInfo) pluginMap.get(key);
        if (null == info) {
            info = new PluginInfo();
            info.key = key;
            info.version = "0";
            info.pluginDownloadId = downloadId;
            info.update = TextUtils.isEmpty(update) ? "0" : update;
            pluginMap.put(key, info);
        } else {
            info.key = key;
            info.pluginDownloadId = downloadId;
            info.update = TextUtils.isEmpty(update) ? "0" : update;
        }
        saveConfig(context);
    }
}
