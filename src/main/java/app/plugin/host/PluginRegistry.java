/*
 * Keeps two per-name maps in one process-wide singleton: PluginLoader objects keyed by package
 * name, and PluginCallback state machines keyed by plugin name. initPlugin builds a machine on
 * first use and feeds it EVENT_INIT, and the machine's transitions run the init, download, prompt,
 * copy and load tasks as events arrive. openPlugin bypasses the machine and goes straight to a
 * loader, creating and registering one when it is absent. Static helpers handle the disk side:
 * deletePlugin removes the apk and its extracted folder under files/plugins and clears the stored
 * flag, and replaceApk swaps in a new apk through a temporary copy.
 */
package app.plugin.host;

import android.content.Context;

import app.plugin.loader.PluginApkCopier;
import app.plugin.loader.PluginDownloadLauncher;
import app.plugin.loader.PluginDownloadTask;
import app.plugin.loader.PluginEvent;
import app.plugin.loader.PluginInitTask;
import app.plugin.loader.PluginLoadTask;
import app.plugin.loader.PluginPromptTask;
import app.plugin.loader.PluginState;
import app.plugin.loader.PromptPresenter;
import com.wallet.pay.sdk.callback.PluginCallback;
import pay.util.FileUtil;
import pay.util.LogUtil;
import pay.util.PrefsUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class PluginRegistry {

    private static final String TAG = PluginRegistry.class.getSimpleName();
    
    public static PluginRegistry instance;

    /**
     * Maps package name to PluginLoader. It is a raw HashMap, so every reader casts the value.
     */
    private HashMap         plugins = null;
    /**
     * Maps plugin name to PluginCallback. This class only ever puts entries; resetStateMachine
     * rewinds an existing one rather than removing it.
     */
    private HashMap         stateMachines;

    private PluginRegistry() {
        plugins = new HashMap();
        stateMachines = new HashMap();
    }

    public static synchronized PluginRegistry getInstance() {
        if (instance == null) {
            instance = new PluginRegistry();
        }
        return instance;
    }

    /**
     * Removes files/plugins/<packageName>.apk and all inside files/plugins/<packageName>
     * (the extracted assets), then the directory itself. The stored flag is cleared last.
     */
    public static void deletePlugin(Context context, String packageName) {
        // For package "a.b", the apk is files/plugins/a.b.apk and the extracted assets are under
        // files/plugins/a.b/.
        String path = context.getFilesDir() + "/plugins/";
        File oldFile    = new File(path + packageName + ".apk");
        if (oldFile.exists()) {
            oldFile.delete();
        }
        File oldDir = new File(path + packageName);
        if (oldDir.isDirectory() && oldDir.exists()) {
            File[] files = oldDir.listFiles();
            // Each child is emptied first because File.delete does not remove a non-empty
            // directory; the child itself is deleted afterwards.
            for (File f:files) {
                deleteContents(f);
                f.delete();
            }
        }
        LogUtil.logInfo(TAG, "+++ now delete " + path + packageName);
        oldDir.delete();
        // The stored flag is cleared whether or not anything existed on disk.
        resetPluginFlag(context, packageName);
    }

    /** Deletes what a folder holds, at any depth. */
    private static void deleteContents(File dir) {
        // listFiles returns null for a plain file, which ends the recursion; the caller then
        // deletes that file.
        File[] inner = dir.listFiles();
        if (inner != null) {
            for (File f : inner) {
                deleteContents(f);
                f.delete();
            }
        }
    }

    /**
     * Puts source in place of packageName's installed apk at target: copied beside it first, the
     * plug-in is deleted only after a good copy, then the copy is moved in and source deleted.
     */
    public static boolean replaceApk(Context context, String packageName, File source, File target) throws IOException {
        // The copy sits beside the target, for example plugins/a.apk.tmp next to plugins/a.apk, so
        // renameTo moves it within one directory.
        File copy = new File(target.getPath() + ".tmp");
        try {
            // If copyFile throws, the installed plugin stays untouched and the exception
            // propagates after the finally block runs.
            FileUtil.copyFile(source, copy);
            deletePlugin(context, packageName);
            // If the rename fails, the old plugin has already been deleted, source is kept and
            // false is returned.
            if (copy.renameTo(target)) {
                source.delete();
                return true;
            }
            return false;
        } finally {
            // After a successful rename the temporary path no longer exists, so this delete only
            // matters on the failure paths.
            copy.delete();
        }
    }

    /**
     * Stores FALSE under the plugin's name in the preferences file named by the constant.
     */
    public static void resetPluginFlag(Context context, String name) {
        PrefsUtil.putPref(context, "com.baidu.wallet.preferences_name", name, Boolean.FALSE);
    }

    /**
     * Builds a machine that starts in ORIGINAL and has seven transitions. EVENT_INIT moves
     * ORIGINAL to INIT. From INIT, the silent and forced download events lead to DOWNLOADING and
     * EVENT_LOAD leads to LOAD. EVENT_DOWNLOADCOMPLETE moves DOWNLOADING to DOWNLOADCOMPLETE, and
     * from there EVENT_LOAD reaches LOAD. Every task except PluginLoadTask is given the machine
     * itself.
     */
    private PluginCallback createStateMachine(Context context, String pluginName) {
        int                 startState = PluginState.ORIGINAL.getCode();
        PluginCallback machine = new PluginCallback(startState);

        int from = PluginState.ORIGINAL.getCode();
        int to = PluginState.INIT.getCode();
        int event = PluginEvent.EVENT_INIT.getCode();
        PluginCallback.Transition transition = machine.new Transition(from, to, event, new PluginInitTask(context, pluginName, machine));
        machine.addTransition(transition);

        from = PluginState.INIT.getCode();
        to = PluginState.DOWNLOADING.getCode();
        event = PluginEvent.EVENT_SLIENTDOWNLOAD.getCode();
        transition = machine.new Transition(from, to, event, new PluginDownloadLauncher(context, pluginName, machine));
        machine.addTransition(transition);

        from = PluginState.INIT.getCode();
        to = PluginState.LOAD.getCode();
        event = PluginEvent.EVENT_LOAD.getCode();
        transition = machine.new Transition(from, to, event, new PluginPromptTask( context, pluginName, machine));
        machine.addTransition(transition);

        from = PluginState.INIT.getCode();
        to = PluginState.DOWNLOADING.getCode();
        event = PluginEvent.EVENT_FORCEDOWNLOAD.getCode();
        transition = machine.new Transition(from, to, event, new PromptPresenter(context, pluginName, machine));
        machine.addTransition(transition);

        // A repeated EVENT_INIT while DOWNLOADING keeps the state and runs PluginDownloadTask
        // instead of the init task.
        from = PluginState.DOWNLOADING.getCode();
        to = PluginState.DOWNLOADING.getCode();
        event = PluginEvent.EVENT_INIT.getCode();
        transition = machine.new Transition(from, to, event, new PluginDownloadTask( context, pluginName, machine));
        machine.addTransition(transition);

        from = PluginState.DOWNLOADING.getCode();
        to = PluginState.DOWNLOADCOMPLETE.getCode();
        event = PluginEvent.EVENT_DOWNLOADCOMPLETE.getCode();
        transition = machine.new Transition(from, to, event, new PluginApkCopier( context, pluginName, machine));
        machine.addTransition(transition);

        from = PluginState.DOWNLOADCOMPLETE.getCode();
        to = PluginState.LOAD.getCode();
        event = PluginEvent.EVENT_LOAD.getCode();
        transition = machine.new Transition(from, to, event, new PluginLoadTask( context, pluginName));
        machine.addTransition(transition);

        return machine;
    }

    /**
     * A second call reuses the stored machine and fires EVENT_INIT again, so during a download it
     * runs the download task.
     */
    public void initPlugin( Context context, String pluginName ) {
        PluginCallback machine = (PluginCallback) stateMachines.get(pluginName);
        if (machine == null) {
            machine = createStateMachine(context, pluginName);
            stateMachines.put(pluginName, machine);
        }
        machine.onEvent(PluginEvent.EVENT_INIT.getCode());
    }

    /**
     * Unknown names are ignored.
     */
    public void resetStateMachine(String name) {
        PluginCallback machine = (PluginCallback) stateMachines.get(name);
        if (machine != null) {
            machine.setState(PluginState.ORIGINAL.getCode());
        }
    }

    /**
     * There are three outcomes. With no loader, one is created and opened. With a loader whose
     * plugin is already built and a non-null listener, onPluginReady is called at once. Otherwise
     * the existing loader loads with the listener.
     */
    public void openPlugin( boolean silent, Context context, String packageName, boolean allowInstall, boolean showProgress, PluginStateListener listener) {
        PluginRegistry      mgr = PluginRegistry.getInstance();
        PluginLoader        loader= (PluginLoader)mgr.getPlugins().get(packageName);
        if (loader == null ) {
            createAndOpenPlugin( silent, context, packageName, allowInstall, showProgress, listener);
        } else {
            if (loader.getWalletPlugin() != null && listener != null) {
                listener.onPluginReady(packageName, allowInstall, showProgress);
            } else {
                loader.loadWithListener(silent, listener, allowInstall, showProgress);
            }
        }
    }

    // Loaders are keyed by plugin package name.
    public HashMap getPlugins() {
        if (plugins == null) {
            plugins = new HashMap();
        }
        return plugins;
    }

    /**
     * The listener hears onPluginChecked before the loader exists. The new loader replaces any
     * entry under the same name and is registered before loading, so lookups find it while it
     * loads.
     */
    public void createAndOpenPlugin(boolean silent, Context context, String packageName, boolean allowInstall, boolean showProgress, PluginStateListener listener) {
        if (listener != null) {
            listener.onPluginChecked(packageName, allowInstall);
        }
        PluginLoader        loader = new PluginLoader(context, packageName);
        getInstance().getPlugins().put(packageName, loader);
        loader.loadWithListener(silent,listener,allowInstall,showProgress);
    }
}
