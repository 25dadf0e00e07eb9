/*
 * Tests the plug-in host: fetching the plug-in list from a local pay server, prompting for
 * updates, downloading and installing the apk, and opening a plug-in's activities and services
 * inside proxy components. PluginActivity is the container a host opens; it starts the load and
 * download services, which the test runs itself through runStartedServices, and then starts
 * DefaultPluginActivity or TranslucentPluginActivity. Update answers are stored in the config
 * PluginManager, while the host-side PluginManager installs the apk. Tests follow all this by
 * reading the queues of started activities and services and the server's request log.
 */
package app.plugin.host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.first.prescriptionm.R;
import com.pay.base.core.WalletContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.net.PluginCallback;
import app.plugin.config.PluginInfo;

import app.plugin.proxy.DefaultPluginActivity;
import app.plugin.proxy.PluginProxyService;
import app.plugin.proxy.TranslucentPluginActivity;
import dexloader.ShadowDexClassLoader;
import pay.util.ResourceUtil;
import payserver.PayServer;
import wallet.prompt.dialog.PromptDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDexClassLoader.class)
public class PluginActivityTest {

    /**
     * The plug-in key, used both as its package name and as the name of its apk files.
     */
    static final String KEY = "com.first.sampleplugin";

    private final Application application = RuntimeEnvironment.getApplication();

    private final PayServer server;

    /**
     * JUnit builds a new instance for each test, so every test gets its own server, which
     * stopServer ends.
     */
    public PluginActivityTest() throws Exception {
        server = PayServer.start();
        WalletContext.getInstance(application).setBaseUrl(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Answers the plug-in config request with one plug-in whose apk is at apkPath, of the update kind given. */
    private void serveConfig(String apkPath, String update) throws Exception {
        serveConfig(KEY, apkPath, update);
    }

    private void serveConfig(String key, String apkPath, String update) throws Exception {
        // update is passed through as text, so each test picks the update kind; the icon and apk
        // links point back at this server.
        final String config = "{\"ret\":0,\"content\":{\"pluginList\":{\"plugins\":[{\"key\":\"" + key + "\",\"name\":\"Sample\","
                + "\"version\":\"1.1\",\"update\":\"" + update + "\",\"info\":\"Faster&Smaller\",\"size\":\"0.1\","
                + "\"iconUrl\":\"" + server.getBaseUrl() + "/plugins/icon.png\","
                + "\"url\":\"" + server.getBaseUrl() + apkPath + "\"}]}}}";
        server.handle("/plugin/config", request -> new PayServer.Response(200, "application/json", config));
        // Only /plugins/sample.apk is ever served, always with the built apk of KEY, so an apkPath
        // such as /plugins/missing.apk finds no handler.
        final byte[] apk = Files.readAllBytes(new File("target/plugins/" + KEY + ".apk").toPath());
        server.handle("/plugins/sample.apk", request -> new PayServer.Response(200, "application/vnd.android.package-archive", apk));
    }

    private boolean apkRequested() {
        // Reads the server's request log, so it also shows whether a download was only tried.
        return server.getRequests().stream().anyMatch(request -> request.path.equals("/plugins/sample.apk"));
    }

    /** Idles the main thread until done holds, for at most 10 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Idles before each sleep, so work posted by background threads can make done true; the
        // loop simply stops after 800 tries.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle runs anything posted in the same pass that made done true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks for an update and waits for the answer. */
    private void checkForUpdate() throws InterruptedException {
        // A one-slot array lets the anonymous callback set the flag the waiting lambda reads.
        final boolean[] checked = new boolean[1];
        app.plugin.config.PluginManager.getInstance().requestPluginUpdate(application, new PluginCallback() {
            public void onSuccess(int taskId, Object result, String msg) {
                checked[0] = true;
            }

            public void onFailure(int taskId, int errorCode, String msg) {
            }
        });
        // onFailure sets nothing, so a failed check leaves this waiting until the loop runs out.
        waitFor(() -> checked[0]);
    }

    /** Checks for an update, opens the plug-in and answers the update prompt with the button given. */
    private PluginActivity checkAndOpen(String button) throws InterruptedException {
        checkForUpdate();
        PluginActivity container = (PluginActivity) open("HelloActivity");
        // The update prompt is shown through a posted task, so the looper is idled before the
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        PromptDialog dialog = (PromptDialog) ShadowDialog.getLatestDialog();
        // Button ids are looked up by name through ResourceUtil in the container's resources.
        dialog.findViewById(ResourceUtil.getViewId(container, button)).performClick();
        return container;
    }

    /** Opens the container on the plug-in's component, as a host does. */
    private Activity open(String component) {
        return open(KEY, component);
    }

    private Activity open(String key, String component) {
        Intent intent = new Intent(application, PluginActivity.class);
        // The component extra names the plug-in class to open and the package extra names the
        // plug-in key.
        intent.putExtra("com.baidu.paysdk.core.plugins.COMPONENT_NAME", component);
        intent.putExtra("com.baidu.paysdk.core.plugins.PACKAGE_NAME", key);
        // setup() runs the container's create, start and resume, where it begins loading the
        // plug-in.
        return Robolectric.buildActivity(PluginActivity.class, intent).setup().get();
    }

    /** Opens the bundled plug-in's activity and gives the proxy activity it runs in. */
    private Activity openInProxy() {
        Activity container = open("HelloActivity");
        // The container loads the plug-in through a service and starts the proxy only after that
        // service has run.
        runStartedServices();
        Intent proxy = shadowOf(container).getNextStartedActivity();
        assertEquals(DefaultPluginActivity.class.getName(), proxy.getComponent().getClassName());
        // The proxy is built from the container's own intent so it learns which plug-in activity
        // to run.
        Activity activity = Robolectric.buildActivity(DefaultPluginActivity.class, proxy).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the services started so far on the main thread, as the system would run them. */
    private void runStartedServices() {
        // getNextStartedService takes each service off the queue, so one call empties it and
        // services are run in the order they come out.
        for (Intent service; (service = shadowOf(application).getNextStartedService()) != null;) {
            if (service.getComponent().getClassName().equals(PluginService.class.getName())) {
                // handleIntent runs onHandleIntent on the calling thread, so the service's work is
                // done when this returns.
                Robolectric.buildIntentService(PluginService.class, service).create().handleIntent();
            } else {
                Robolectric.buildIntentService(PluginProxyService.class, service).create().handleIntent();
            }
        }
        // Lets the answers the services posted back to the main thread arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            // A TextView ends the search along its branch, and each text gets its own line.
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        // A view that is neither a TextView nor a group adds nothing.
        return texts.toString();
    }

    @Test
    public void theUpdateCheckIsStoredAndAForcedUpdateDownloads() throws Exception {
        // Update kind 2 is a forced update, so the positive button downloads before opening.
        serveConfig("/plugins/sample.apk", "2");

        PluginActivity container = checkAndOpen("positive_btn");
        // The update check stores the config answer under the plug-in key, version and icon link
        // included.
        PluginInfo stored = (PluginInfo) app.plugin.config.PluginManager.getInstance().getPluginMap().get(KEY);
        assertEquals("1.1", stored.version);
        assertEquals(server.getBaseUrl() + "/plugins/icon.png", stored.iconUrl);
        assertEquals("Sample", ((TextView) container.findViewById(ResourceUtil.getViewId(container, "plugin_name"))).getText());
        // The download service starts only after the prompt's answer is handled, so the test waits
        // for it to be queued.
        waitFor(() -> shadowOf(application).peekNextStartedService() != null);
        runStartedServices();

        assertTrue(apkRequested());
        // Once the download has run, the container goes on to open the plug-in in the default
        // proxy.
        assertEquals(DefaultPluginActivity.class.getName(),
                shadowOf(container).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOptionalUpdateCanBeLeftForLater() throws Exception {
        // Update kind 1 is optional, so the negative button opens the plug-in without downloading.
        serveConfig("/plugins/sample.apk", "1");

        PluginActivity container = checkAndOpen("negative_btn");
        runStartedServices();

        assertFalse(apkRequested());
        assertEquals(DefaultPluginActivity.class.getName(),
                shadowOf(container).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUpdateAnswerWithoutAnApkUrlIsRefusedAndNotStored() throws Exception {
        // An entry with no url for its apk.
        server.handle("/plugin/config", request -> new PayServer.Response(200, "application/json",
                "{\"ret\":0,\"content\":{\"pluginList\":{\"plugins\":[{\"key\":\"" + KEY + "\",\"name\":\"Sample\",\"version\":\"1.1\"}]}}}"));
        final int[] failures = new int[1];
        app.plugin.config.PluginManager.getInstance().requestPluginUpdate(application, new PluginCallback() {
            public void onSuccess(int taskId, Object result, String msg) {
            }

            public void onFailure(int taskId, int errorCode, String msg) {
                failures[0]++;
            }
        });
        waitFor(() -> failures[0] > 0);

        // Exactly one failure: the answer is refused once, and nothing is stored for the key.
        assertEquals(1, failures[0]);
        assertNull(app.plugin.config.PluginManager.getInstance().getPluginMap().get(KEY));
    }

    @Test
    public void aFailedDownloadOffersToTryAgain() throws Exception {
        serveConfig("/plugins/missing.apk", "2");

        PluginActivity container = checkAndOpen("positive_btn");
        // The download finds no handler on the server, so the container shows its failure dialog
        // instead of opening the plug-in.
        waitFor(() -> container.getDialog().isShowing());

        assertEquals(application.getString(R.string.bd_wallet_fail_tips), ((TextView) container.getDialog()
                .findViewById(ResourceUtil.getViewId(container, "dialog_title"))).getText());
        // No proxy activity is started after a failed download.
        assertNull(shadowOf(container).getNextStartedActivity());
    }

    @Test
    public void aNewerBundledApkReplacesAnOlderInstalledOne() throws Exception {
        File installed = new File(application.getFilesDir(), "plugins/" + KEY + ".apk");
        installed.getParentFile().mkdirs();
        // An older apk is copied in as the installed one, next to a compiled odex file left from
        // it.
        Files.copy(new File("target/plugins/" + KEY + "-0.9.apk").toPath(), installed.toPath());
        File stale = new File(application.getFilesDir(), "plugins/" + KEY + "/oat/arm/base.odex");
        stale.getParentFile().mkdirs();
        stale.createNewFile();

        // Loading finds the bundled apk newer than the installed one, removes the stale compiled
        // file and copies the bundled apk over it.
        PluginManager.getInstance(application).loadPlugin(false, application, KEY);

        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stale.exists());
        assertArrayEquals(Files.readAllBytes(new File("target/plugins/" + KEY + ".apk").toPath()),
                Files.readAllBytes(installed.toPath()));
    }

    @Test
    public void theBundledPlugInOpensItsActivityInTheProxy() {
        Activity activity = openInProxy();

        // The proxy shows exactly the plug-in activity's one text.
        assertEquals("Hello from the sample plug-in\n", texts(activity.getWindow().getDecorView()));
    }

    @Test
    public void aPlugInActivityAskingForTheTranslucentThemeOpensInTheTranslucentProxy() {
        Activity activity = openInProxy();
        // With checkActivities on, Robolectric throws for an intent that no activity resolves, so
        // only intents that resolve get through.
        shadowOf(application).checkActivities(true);
        // Extra key_activity_theme 1 asks for the translucent theme; the plug-in's start is routed
        // back through a new container.
        activity.startActivity(new Intent().setClassName(activity, KEY + ".HelloActivity").putExtra("key_activity_theme", 1));

        Activity container = Robolectric.buildActivity(PluginActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // That container chooses the translucent proxy for the theme asked for.
        assertEquals(TranslucentPluginActivity.class.getName(),
                shadowOf(container).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anImplicitIntentThatNoActivityTakesStartsNothingFromThePlugIn() {
        Activity activity = openInProxy();
        shadowOf(application).checkActivities(true);
        activity.startActivityForResult(new Intent("com.first.sampleplugin.NO_SUCH_ACTION"), 1);

        // The intent resolves to nothing, so no activity is recorded and no exception reaches the
        // test.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aProxyServiceRequestForAMissingClassDoesNotRerunThePreviousService() {
        open("HelloService");
        // Running PluginService loads the plug-in, which then starts its proxy service for the
        // HelloService component.
        Robolectric.buildIntentService(PluginService.class, shadowOf(application).getNextStartedService()).create().handleIntent();
        Intent hello = shadowOf(application).getNextStartedService();
        PluginProxyService proxy = Robolectric.buildIntentService(PluginProxyService.class, hello).create().handleIntent().get();
        // the same service instance handles the next request, as an IntentService does
        ReflectionHelpers.callInstanceMethod(proxy, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class,
                new Intent(hello).putExtra("com.baidu.paysdk.core.plugins.COMPONENT_NAME", "Missing")
                        .putExtra("com.baidu.paysdk.core.plugins.PLUGIN_LOAD_FLAG", 2)));
        shadowOf(Looper.getMainLooper()).idle();

        // Only the one toast for the missing class appears, so the earlier service was not run
        // again.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aLoadAnswerWhoseClassesDoNotLoadFailsAndTheNextOpenLoadsAgain() {
        PluginActivity container = (PluginActivity) open("HelloActivity");
        // The load service is taken from the queue but never run; the test answers in its place
        // below.
        Intent load = shadowOf(application).getNextStartedService();
        // Deleting the installed apk means the plug-in classes cannot load, though the answer says
        // the load went well.
        new File(application.getFilesDir(), "plugins/" + KEY + ".apk").delete();
        // the load service, in its own process, answers that the plug-in loaded
        ((ResultReceiver) load.getParcelableExtra("com.baidu.paysdk.core.plugins.service.SERVICE_CALLBACK")).send(0, null);
        // The container gives up and finishes when the classes fail to load.
        assertTrue(container.isFinishing());

        open("HelloActivity");
        // The failed load was not remembered, so opening again starts a load service again.
        assertNotNull(shadowOf(application).peekNextStartedService());
    }

    @Test
    public void aChangedUpdateKindIsStored() throws Exception {
        serveConfig("/plugins/sample.apk", "1");
        checkForUpdate();
        // The second check gives kind 2 for the same plug-in, replacing the stored kind 1.
        serveConfig("/plugins/sample.apk", "2");
        checkForUpdate();

        assertTrue(app.plugin.config.PluginManager.getInstance().isForceUpdate(KEY));
    }

    @Test
    public void aPlugInNeitherBundledNorInstalledIsOfferedForDownloadThoughItsUpdateIsIgnored() throws Exception {
        String absent = "com.first.absentplugin";
        // Kind 0 for a plug-in that is neither bundled nor installed.
        serveConfig(absent, "/plugins/absent.apk", "0");
        checkForUpdate();
        PluginActivity container = (PluginActivity) open(absent, "HelloActivity");
        shadowOf(Looper.getMainLooper()).idle();

        // No load service is started, and the container shows a dialog offering the download.
        assertNull(shadowOf(application).peekNextStartedService());
        assertTrue(container.getDialog().isShowing());
    }

    @Test
    public void onlyTheBackKeyClosesTheUpdatePrompt() throws Exception {
        serveConfig("/plugins/sample.apk", "2");
        checkForUpdate();
        PluginActivity container = (PluginActivity) open("HelloActivity");
        shadowOf(Looper.getMainLooper()).idle();
        // A key other than back reaches the prompt and changes nothing.
        press(container.getDialog(), KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(container.getDialog().isShowing());
        assertFalse(container.isFinishing());

        press(container.getDialog(), KeyEvent.KEYCODE_BACK);
        assertFalse(container.getDialog().isShowing());
        // Back closes the prompt and the container with it.
        assertTrue(container.isFinishing());
    }

    private static void press(PromptDialog dialog, int keyCode) {
        // Both the down and the up event are sent, as a real key press gives both.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
