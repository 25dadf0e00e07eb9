/*
 * Runs the whole plug-in flow against a local PayServer that serves the config, the apk and a
 * generated icon. The wallet context is pointed at the server first. The update check, the update
 * dialog, the download and install, the proxy activity and the plug-in's service then follow in
 * that order. Work done on other threads or posted to the main looper is awaited with waitFor or
 * looper idles. Started services are run by hand, since Robolectric only records them.
 */
package app.plugin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.pay.base.core.WalletContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import app.net.PluginCallback;
import app.plugin.config.PluginInfo;
import app.plugin.proxy.DefaultPluginActivity;
import app.plugin.proxy.PluginProxyService;
import dexloader.ShadowDexClassLoader;
import pay.util.ResourceUtil;
import payserver.PayServer;
import wallet.prompt.dialog.PromptDialog;

/**
 * The host's calls, as an example: the stand-in pay server offers the sample plug-in as a forced
 * update, with its icon; the host checks for updates, opens the plug-in's activity (the user confirms the update,
 * the apk is downloaded and installed) and then its service. Run: mvn -B test -Dtest=PluginExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDexClassLoader.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginExample {

    /**
     * Used as the package-name extra, as the plugin map key and as the apk's file name on the
     * server, in target/plugins and in the files dir.
     */
    static final String KEY = "com.first.sampleplugin";

    private final Application host = RuntimeEnvironment.getApplication();

    @Test
    public void checkDownloadInstallAndOpen() throws Exception {
        PayServer server = PayServer.start();
        // The icon and apk URLs are built from the server's base URL, so the later downloads reach
        // the handlers registered below.
        final String config = "{\"ret\":0,\"content\":{\"pluginList\":{\"plugins\":[{\"key\":\"" + KEY + "\",\"name\":\"Sample\","
                + "\"version\":\"1.1\",\"update\":\"2\",\"info\":\"A greeting&A service\",\"size\":\"0.1\","
                + "\"iconUrl\":\"" + server.getBaseUrl() + "/plugins/icon.png\","
                + "\"url\":\"" + server.getBaseUrl() + "/plugins/" + KEY + ".apk\"}]}}}";
        // The apk must already be built; readAllBytes throws here if it is missing.
        final byte[] apk = Files.readAllBytes(new File("target/plugins/" + KEY + ".apk").toPath());
        server.handle("/plugin/config", request -> new PayServer.Response(200, "application/json", config));
        server.handle("/plugins/" + KEY + ".apk", request -> new PayServer.Response(200, "application/zip", apk));
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(0xff3593dc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.handle("/plugins/icon.png", request -> new PayServer.Response(200, "image/png", png.toByteArray()));
        // Set before requestPluginUpdate so the config request goes to this server.
        WalletContext.getInstance(host).setBaseUrl(server.getBaseUrl());

        // A one-element array lets the anonymous callback set a flag that the waitFor lambda
        // reads; onFailure only prints, so a failed check leaves the flag false and waitFor runs
        // out its time.
        final boolean[] checked = new boolean[1];
        app.plugin.config.PluginManager.getInstance().requestPluginUpdate(host, new PluginCallback() {
            public void onSuccess(int taskId, Object result, String msg) {
                checked[0] = true;
            }

            public void onFailure(int taskId, int errorCode, String msg) {
                System.out.println("update check failed: " + errorCode + " " + msg);
            }
        });
        waitFor(() -> checked[0]);
        PluginInfo info = (PluginInfo) app.plugin.config.PluginManager.getInstance().getPluginMap().get(KEY);
        System.out.println("update check: " + info.name + " " + info.version + ", update " + info.update);

        // With the update pending, opening the activity shows the update dialog; confirming it
        // starts the download, and the container shows the progress screen.
        Activity container = open("HelloActivity");
        PromptDialog dialog = (PromptDialog) ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + ((TextView) dialog.findViewById(ResourceUtil.getViewId(host, "dialog_title"))).getText());
        dialog.findViewById(ResourceUtil.getViewId(host, "positive_btn")).performClick();
        ImageView iconView = (ImageView) container.findViewById(ResourceUtil.getViewId(host, "plugin_image"));
        // The icon is fetched off the main thread, so its drawable is polled until it is set.
        waitFor(() -> iconView.getDrawable() != null);
        System.out.println("progress screen: " + ((TextView) container.findViewById(ResourceUtil.getViewId(host, "plugin_name"))).getText()
                + ", icon " + iconView.getDrawable().getIntrinsicWidth() + "x" + iconView.getDrawable().getIntrinsicHeight());
        // The first started service marks the end of the install, which is why the apk's size
        // under the files dir is printed next.
        waitFor(() -> shadowOf(host).peekNextStartedService() != null);
        System.out.println("downloaded and installed: " + new File(host.getFilesDir(), "plugins/" + KEY + ".apk").length() + " bytes");
        runStartedServices();
        // After the services run, the container has started the proxy intent, which is then built
        // as a DefaultPluginActivity.
        Intent proxy = shadowOf(container).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(DefaultPluginActivity.class, proxy).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("activity: " + ((TextView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getText());

        open("HelloService");
        runStartedServices();
        System.out.println("service: " + ShadowToast.getTextOfLatestToast());
        server.stop();
    }

    /**
     * Starts the host's PluginActivity with the component and package extras, then idles the main
     * looper so that dialogs or starts it posts have happened before the caller looks.
     */
    private Activity open(String component) {
        Intent intent = new Intent(host, PluginActivity.class);
        intent.putExtra("com.baidu.paysdk.core.plugins.COMPONENT_NAME", component);
        intent.putExtra("com.baidu.paysdk.core.plugins.PACKAGE_NAME", KEY);
        Activity activity = Robolectric.buildActivity(PluginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the services started so far on the main thread, as the system would run them. */
    private void runStartedServices() {
        // Drains the recorded service starts; anything that is not PluginService is run as
        // PluginProxyService.
        for (Intent service; (service = shadowOf(host).getNextStartedService()) != null;) {
            if (service.getComponent().getClassName().equals(PluginService.class.getName())) {
                Robolectric.buildIntentService(PluginService.class, service).create().handleIntent();
            } else {
                Robolectric.buildIntentService(PluginProxyService.class, service).create().handleIntent();
            }
        }
        // Idles afterwards so that toasts and activity starts posted by the services take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 800 times with 50 ms sleeps, about 40 seconds, idling the main looper so
     * callbacks from worker threads run. On timeout it returns quietly, and the caller's next step
     * fails instead.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle runs work posted just as the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
