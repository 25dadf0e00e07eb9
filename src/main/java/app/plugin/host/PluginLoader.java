/*
 * Holds what the host needs to run one downloaded plugin apk kept at files/plugins/<package>.apk:
 * Resources and a Theme built over the apk, a DexClassLoader for its code, the entry object
 * <package>.WalletPlugin and a cache of component instances. Resources are built in the
 * constructor. Classes are loaded either directly by loadPluginClasses or, when loadWithListener
 * finds nothing loaded, after PluginService installs the apk and answers through
 * PluginCallbackReceiver. The registered PluginStateListener hears the outcome through
 * onPluginChecked, onPluginReady and onPluginFailed.
 */
package app.plugin.host;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;

import plugin.base.PluginContextWrapper;
import app.pay.wallet.core.plugin.api.WalletPlugin;
import pay.util.LogUtil;
import pay.util.PrefsUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class PluginLoader {
    static final String TAG = PluginLoader.class.getSimpleName();
    private ClassLoader classLoader;
    private AssetManager assetManager;
    private Resources resources;
    private Resources.Theme theme;
    String packageName = "";
    private String apkPath = "";
    Context hostContext = null;
    private WalletPlugin walletPlugin = null;
    /**
     * Replaced by each loadWithListener call that passes a non-null listener;
     * PluginCallbackReceiver reports to whichever listener is set when the service answers.
     */
    PluginStateListener listener = null;
    /**
     * Maps component name to instance; filled by getPluginInstance and emptied one name at a time
     * by removePluginInstance.
     */
    private final HashMap pluginInstances = new HashMap();
    private boolean updateAvailable = false;
    /**
     * Ensures the plugin theme is copied from a base theme only once.
     */
    private boolean themeApplied = false;

    public PluginLoader(Context context, String pluginPackage) {
        this.hostContext = context;
        this.packageName = pluginPackage;
        this.apkPath = this.hostContext.getFilesDir() + "/plugins/" + pluginPackage + ".apk";
        PluginRegistry.resetPluginFlag(this.hostContext, pluginPackage);

        // If building resources fails, resources, the asset manager and the theme all stay null.
        try {
            this.resources = this.createPluginResources(this.apkPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The receiver is parcelled into the intent so PluginService can send its result code back to
     * this loader; the method string must match the one the service compares.
     */
    private void startLoadService(boolean allowInstall, boolean showProgress) {
        PluginCallbackReceiver receiver = new PluginCallbackReceiver(this, null, allowInstall, showProgress);
        Intent intent = new Intent(this.hostContext, PluginService.class);
        intent.putExtra("com.baidu.paysdk.core.plugins.service.METHOD_EXTRA", "LOAG PLUGIN");
        intent.putExtra("com.baidu.paysdk.core.plugins.service.SERVICE_CALLBACK", receiver);
        intent.putExtra("com.baidu.paysdk.core.plugins.service.PACKAGE_NAME", this.packageName);
        intent.putExtra("com.baidu.paysdk.core.plugins.service.VERSION_CODE",
                app.plugin.config.PluginManager.getPluginVersion(this.hostContext, this.apkPath));
        this.hostContext.startService(intent);
    }

    /**
     * Only the first base theme is copied in; later calls return the same theme whatever they
     * pass. Needs the theme created in the constructor.
     */
    public Resources.Theme applyTheme(Resources.Theme baseTheme) {
        if(!this.themeApplied) {
            this.themeApplied = true;
            this.theme.setTo(baseTheme);
        }

        return this.theme;
    }

    /**
     * Needs classLoader from loadPluginClasses; on failure it returns null and leaves the cache
     * unchanged, so the next request tries again.
     */
    private PluginContextWrapper createPluginInstance(String componentName) {
        PluginContextWrapper instance = null;

        try {
            String className = this.packageName + "." + componentName;
            Class pluginClass = this.classLoader.loadClass(className);
            instance = (PluginContextWrapper)pluginClass.newInstance();
            this.pluginInstances.put(componentName, instance);
            return instance;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * True once PluginCallbackReceiver has recorded a successful load for this package; a missing
     * entry reads as false.
     */
    private boolean readLoadedPreference() {
        return ((Boolean)PrefsUtil.getPref(this.hostContext, "com.baidu.wallet.preferences_name", this.packageName, Boolean.valueOf(false))).booleanValue();
    }

    /**
     * AssetManager offers no public way to add an apk path, so addAssetPath is called by
     * reflection; the new Resources reuse the host's display metrics and configuration so plugin
     * resources resolve for the same screen. Any failure is rethrown as an IOException with only
     * the message.
     */
    private Resources createPluginResources(String path) throws IOException {
        try {
            AssetManager manager = AssetManager.class.newInstance();
            Method addAssetPath = manager.getClass().getMethod("addAssetPath", new Class[]{String.class});
            addAssetPath.invoke(manager, path);
            this.assetManager = manager;
            Resources hostResources = this.hostContext.getResources();
            Resources pluginResources = new Resources(manager, hostResources.getDisplayMetrics(), hostResources.getConfiguration());
            this.theme = pluginResources.newTheme();
            return pluginResources;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Builds a fresh class loader on every call, replacing the previous one, then instantiates
     * <package>.WalletPlugin; returns true only when both steps succeed.
     */
    final boolean loadPluginClasses() {
        try {
            this.classLoader = this.createDexClassLoader(this.apkPath);
            LogUtil.logInfo(TAG, "+++ load plugin " + this.packageName + ".WalletPlugin");
            this.walletPlugin = (WalletPlugin)this.classLoader.loadClass(this.packageName + ".WalletPlugin").newInstance();
            return true;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the cached instance for a component name, or creates and caches a new one; null when
     * creation fails.
     */
    PluginContextWrapper getPluginInstance(String componentName) {
        PluginContextWrapper instance = (PluginContextWrapper)this.pluginInstances.get(componentName);
        if(instance == null) {
            instance = this.createPluginInstance(componentName);
        }

        return instance;
    }

    /**
     * With loadNow the classes load first, so a loaded entry can be reported ready at once. Then a
     * loaded entry reports onPluginReady; an unloaded one not yet marked in preferences reports
     * onPluginChecked and starts PluginService; one already marked but not loaded triggers
     * neither. A null listener does nothing after the optional load.
     */
    protected void loadWithListener(boolean loadNow, PluginStateListener stateListener, boolean allowInstall, boolean showProgress) {
        if(loadNow) {
            this.loadPluginClasses();
        }

        if(stateListener != null) {
            this.listener = stateListener;
            if(this.walletPlugin != null) {
                if(this.listener != null) {
                    this.listener.onPluginReady(this.packageName, allowInstall, showProgress);
                }
            } else if(!this.readLoadedPreference()) {
                if(this.listener != null) {
                    this.listener.onPluginChecked(this.packageName, allowInstall);
                }

                this.startLoadService(allowInstall, showProgress);
            }
        }

    }

    public AssetManager getPluginAssets() {
        return this.assetManager;
    }

    public ClassLoader getPluginClassLoader() {
        return this.classLoader;
    }

    public WalletPlugin getWalletPlugin() {
        return this.walletPlugin;
    }

    public Resources getPluginResources() {
        return this.resources;
    }

    /**
     * The optimized-dex directory is files/plugins/<package>, the same directory PluginService
     * extracts into; the host class loader is the parent so plugin code can use host types such as
     * WalletPlugin.
     */
    public ClassLoader createDexClassLoader(String path) throws IOException {
        try {
            File optimizedDir = new File(this.hostContext.getFilesDir(), "plugins/" + this.packageName);
            optimizedDir.mkdir();
            return new DexClassLoader(path, optimizedDir.getAbsolutePath(), null, this.hostContext.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    public boolean isUpdateAvailable() {
        return this.updateAvailable;
    }

    /**
     * Dropping a cached instance makes the next getPluginInstance create a new one.
     */
    public void removePluginInstance(String componentName) {
        if(this.pluginInstances != null && this.pluginInstances.size() > 0) {
            this.pluginInstances.remove(componentName);
        }
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }
}
