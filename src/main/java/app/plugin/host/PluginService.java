/*
 * Installs a downloaded plugin on a background worker and reports the outcome through a
 * ResultReceiver. onHandleIntent reads the method, package, version and callback from the intent;
 * for the load method it unpacks files/plugins/<package>.apk into files/plugins/<package> and
 * checks with a DexClassLoader that the apk's <package>.WalletPlugin can be loaded and created.
 * Results go back as 0 for success, 1 for failure, or -1 with the original intent for an unknown
 * method, and the service kills its own process straight after each send.
 */
package app.plugin.host;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.os.ResultReceiver;

import app.pay.wallet.core.config.DebugConfig;
import pay.util.DeviceInfo;
import pay.util.FileUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class PluginService extends IntentService {
    /**
     * Per-request values copied from the intent in onHandleIntent; the helper methods read these
     * fields instead of taking parameters.
     */
    private ResultReceiver callback;

    private String packageName = "";

    private DexClassLoader classLoader = null;

    private Intent originalIntent;

    private String versionCode = "";

    public PluginService() {
        this("WalletPluginService");
    }

    public PluginService(String name) {
        super(name);
    }

    /**
     * Error results carry the request intent back so the receiver gets the call it is answering.
     */
    private Bundle createResultBundle() {
        Bundle result = new Bundle();
        result.putParcelable("com.baidu.paysdk.core.plugins.service.ORIGINAL_INTENT_EXTRA", this.originalIntent);
        return result;
    }

    /**
     * Copies this device's native libraries, the manifest, classes.dex and asset files out of the
     * apk; returns true only if every entry was handled without an exception, and files written
     * before a failure are left in place.
     */
    private boolean extractPlugin(File sourceFile, File outputFile) {
        boolean result = false;
        JarFile jarFile = null;
        String libPath = "lib/" + DeviceInfo.getCpuInfo().getAbi() + "/";

        try {
            if (!outputFile.exists()) {
                outputFile.mkdir();
            }

            jarFile = new JarFile(sourceFile);
            Enumeration entries = jarFile.entries();

            while (entries.hasMoreElements()) {
                JarEntry entry = (JarEntry) entries.nextElement();
                // Entries under lib/<abi>/ keep the rest of their path, e.g. lib/<abi>/libx.so
                // becomes outputFile/libx.so; libraries for other ABIs are skipped.
                if (entry.getName().startsWith(libPath)) {
                    int index = entry.getName().indexOf(libPath);
                    String soName = entry.getName().substring(index + libPath.length(), entry.getName().length());
                    File file = new File(outputFile + "/" + soName);
                    // Entries whose resolved path leaves outputFile, such as names containing ../,
                    // are not written.
                    if (!isWithinDirectory(outputFile, file)) {
                        continue;
                    }
                    InputStream input = jarFile.getInputStream(entry);
                    FileUtil.writeToFile(input, file);
                } else if (entry.getName().equals("AndroidManifest.xml")) {
                    InputStream input = jarFile.getInputStream(entry);
                    File file = new File(outputFile + "/AndroidManifest.xml");
                    FileUtil.writeToFile(input, file);
                } else if (entry.getName().startsWith("assets/")) {
                    InputStream input = jarFile.getInputStream(entry);
                    int index = entry.getName().lastIndexOf("/");
                    // Only the name after the last slash is kept, so assets/img/a.png is written
                    // to outputFile/assets/a.png.
                    String assetPath = entry.getName().substring(index + 1, entry.getName().length());
                    File file = null;
                    if (entry.getName().endsWith(".apk")) {
                        // bundled apks go next to the output directory
                        index = outputFile.getCanonicalPath().lastIndexOf("/");
                        // The prefix keeps its trailing slash, so with outputFile .../plugins/pkg
                        // an asset named x.apk is written to .../plugins/x.apk.
                        String parentPath = outputFile.getCanonicalPath().substring(0, index + 1);
                        file = new File(parentPath + assetPath);
                    } else {
                        file = new File(outputFile + "/assets/" + assetPath);
                        if (!isWithinDirectory(outputFile, file)) {
                            // The stream already opened for this entry is closed before the entry
                            // is skipped.
                            input.close();
                            continue;
                        }
                    }

                    FileUtil.writeToFile(input, file);
                } else if (entry.getName().equals("classes.dex")) {
                    InputStream input = jarFile.getInputStream(entry);
                    File file = new File(outputFile + "/classes.dex");
                    FileUtil.writeToFile(input, file);
                }
            }

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Appending the separator stops sibling names from matching, e.g. /files/plugins/pkg2/x does
     * not count as inside /files/plugins/pkg.
     */
    private static boolean isWithinDirectory(File directory, File file) throws IOException {
        String basePath = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Fails without extracting anything when the downloaded apk is missing.
     */
    private boolean installPlugin(String packageName) {
        String sourcePath = this.getFilesDir() + "/plugins/" + packageName + ".apk";
        String outputPath = this.getFilesDir() + "/plugins/" + packageName;
        File sourceFile = new File(sourcePath);
        File outputFile = new File(outputPath);
        return !sourceFile.exists() ? false : this.extractPlugin(sourceFile, outputFile);
    }

    private void notifySuccessAndExit() {
        // killProcess ends the current process right after the send, so nothing after these calls
        // runs.
        this.callback.send(0, null);
        Process.killProcess(Process.myPid());
    }

    private void loadPluginOrExit(String packageName) {
        if (this.installPlugin(packageName)) {
            if (DebugConfig.enabled) {
                this.onPluginInstalled();
                return;
            }

            // The entry check runs only after extraction succeeded; a missing apk, an extraction
            // error or a failed check all report failure.
            if (this.checkPluginEntry()) {
                this.notifySuccessAndExit();
                return;
            }
        }

        this.notifyFailureAndExit();
    }

    private void notifyFailureAndExit() {
        this.callback.send(1, null);
        Process.killProcess(Process.myPid());
    }

    /**
     * Its optimized output goes to a directory named <package>_<versionCode>, separate from the
     * host loader's files/plugins/<package>; true only if the loader was created.
     */
    private boolean createDexLoader(String packageName) {
        String apkPath = this.getFilesDir() + "/plugins/" + packageName + ".apk";
        boolean result = false;

        try {
            File outputFile = new File(this.getFilesDir(), "plugins/" + packageName + "_" + this.versionCode);
            outputFile.mkdir();
            this.classLoader = new DexClassLoader(apkPath, outputFile.getAbsolutePath(), null, this.getClassLoader());
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private void notifyErrorAndExit() {
        this.callback.send(-1, this.createResultBundle());
        Process.killProcess(Process.myPid());
    }

    private void onPluginInstalled() {
    }

    /**
     * Succeeds only if <package>.WalletPlugin can be loaded and instantiated; the instance itself
     * is not kept.
     */
    private boolean checkPluginEntry() {
        if (this.createDexLoader(this.packageName)) {
            try {
                this.classLoader.loadClass(this.packageName + ".WalletPlugin").newInstance();
                return true;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // These fields are overwritten per intent; IntentService handles intents one at a time on
        // its worker thread, so requests do not overlap.
        this.originalIntent = intent;
        String method = this.originalIntent.getStringExtra("com.baidu.paysdk.core.plugins.service.METHOD_EXTRA");
        this.packageName = this.originalIntent.getStringExtra("com.baidu.paysdk.core.plugins.service.PACKAGE_NAME");
        this.versionCode = this.originalIntent.getStringExtra("com.baidu.paysdk.core.plugins.service.VERSION_CODE");
        this.callback = (ResultReceiver) this.originalIntent.getParcelableExtra("com.baidu.paysdk.core.plugins.service.SERVICE_CALLBACK");
        // The method string must equal the one PluginLoader puts in the intent; any other value
        // reports -1.
        if (method.equals("LOAG PLUGIN")) {
            this.loadPluginOrExit(this.packageName);
        } else {
            this.notifyErrorAndExit();
        }

    }

}
