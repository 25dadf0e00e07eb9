/*
 * Acts as the host-side container that turns a launch intent into a running plugin component.
 * onCreate reads the target package, component, load mode, request code and theme from the intent;
 * in load mode 2 the component class is instantiated at once, otherwise a download layout is shown
 * and, once the window is attached, the activity registers with PluginManager and either launches
 * a loaded component or asks for a load. The listener and progress callbacks then update the
 * views, end the page, or reload and launch. Launching forwards this same intent to a proxy
 * activity or proxy service chosen by the component's type.
 */
package app.plugin.host;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pay.keyboard.ActionBarView;
import pay.keyboard.PluginImageView;
import app.wallet.base.core.BaseActivity;
import com.wallet.pay.sdk.download.DownloadProgress;
import plugin.base.PluginContextWrapper;
import plugin.base.PluginDelegate;
import app.pay.wallet.core.plugin.api.ServicePlugin;
import app.pay.wallet.core.plugin.api.WalletPlugin;
import app.plugin.config.PluginInfo;
import wallet.prompt.dialog.PromptDialog;
import app.plugin.proxy.DefaultPluginActivity;
import app.plugin.proxy.PluginProxyService;
import app.plugin.proxy.TranslucentPluginActivity;
import pay.util.EventReporter;
import pay.util.ResourceUtil;

import java.text.DecimalFormat;
import java.util.Map;

/**
 *
 * 插件容器Activity，实现插件的代理
 *
 *
 */
public class PluginActivity extends BaseActivity implements PluginStateListener {
    private ProgressBar progressBar;
    /**
     * -1 means the plugin is started with startActivity; any other value goes to
     * startActivityForResult and is matched again in onActivityResult.
     */
    private int requestCode = -1;
    RelativeLayout layout;
    private WalletPlugin pluginEntry = null;
    private String componentName;
    /**
     * 1 selects the translucent proxy activity; any other value selects the default proxy
     * activity.
     */
    private int activityTheme = 0;

    String packageName;
    /**
     * 2 means the component class is instantiated directly in onCreate, skipping the download
     * layout and the PluginManager load.
     */
    private int loadFlag = 0;
    RelativeLayout progressLayout;
    private PluginContextWrapper plugin;
    PromptDialog progressDialog;

    /**
     * When true the container is not ended on launch, so it can relay the plugin's result; it also
     * lets onCreate continue after a restore.
     */
    private boolean isForResult = false;

    private PluginImageView pluginImage;
    private TextView pluginNameView;
    private TextView downloadInfoView;
    private TextView downloadSpeedView;
    /**
     * Always two decimals and at least one integer digit, e.g. 0.5 becomes 0.50 and 1234.567
     * becomes 1234.57.
     */
    DecimalFormat decimalFormat = new DecimalFormat("######0.00");

    /**
     * Set in onAttachedToWindow and cleared in onDetachedFromWindow; volatile because the
     * callbacks that read it may arrive off the main thread.
     */
    private volatile boolean attached = false;
    /**
     * Non-null only when the activity is recreated; it keeps onAttachedToWindow from starting a
     * second load.
     */
    private Bundle savedState = null;

    /**
     * Forwards this activity's own intent, with all its extras, to the proxy that hosts the
     * component; plugin must already be set before this runs.
     */
    private void launchPlugin() {
        // A for-result launch keeps the container alive so onActivityResult can pass the result
        // back.
        if (!this.isForResult) {
            this.finishPage();
        }

        Intent intent = this.getIntent();
        // Activity components go to a proxy activity chosen by activityTheme, with
        // startActivityForResult when a request code was given; service components go to
        // PluginProxyService; any other type starts nothing.
        if (this.plugin instanceof PluginDelegate) {
            if (this.activityTheme == 1) {
                intent.setClass(this, TranslucentPluginActivity.class);
                if (this.requestCode != -1) {
                    this.startActivityForResult(intent, this.requestCode);
                    return;
                }
            } else {
                intent.setClass(this, DefaultPluginActivity.class);
                if (this.requestCode != -1) {
                    this.startActivityForResult(intent, this.requestCode);
                    return;
                }
            }

            this.startActivity(intent);
        } else {
            if (this.plugin instanceof ServicePlugin) {
                intent.setClass(this, PluginProxyService.class);
                this.startService(intent);
            }

        }
    }

    /**
     * Used in load mode 2: resolves packageName.componentName through this app's own class loader
     * rather than a plugin DexClassLoader, so the class must already be reachable from the host.
     */
    private void startPluginByName() {
        try {
            String className = this.packageName + "." + this.componentName;
            Class pluginClass = Class.forName(className);
            if (pluginClass != null) {
                Object instance = pluginClass.newInstance();
                if (instance instanceof PluginContextWrapper) {
                    this.plugin = (PluginContextWrapper) instance;
                    this.launchPlugin();
                    return;
                }
            }
            return;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Reached only when finding or instantiating the class throws; the empty container is then
        // closed.
        this.finish();
    }

    /**
     * With no component registered, PluginManager is asked to load the plugin and nothing launches
     * here; the launch then happens in reloadPlugin, which onPluginReady calls. Otherwise the
     * component's context is fetched and launched at once.
     */
    private void restorePlugin() {
        this.pluginEntry = PluginManager.getInstance(this.getApplicationContext()).getPluginComponent(this.getApplicationContext(), this.packageName);
        if (this.pluginEntry == null) {
            PluginManager.getInstance(this.getApplicationContext()).loadPlugin(false, this.getApplicationContext(), this.packageName);
        } else {
            this.plugin = (PluginContextWrapper) PluginManager.getInstance(this.getApplicationContext()).getPluginContext(this.packageName, this.componentName);
            if (this.plugin != null) {
                this.launchPlugin();
            }

        }
    }

    /**
     * Fetches the component context again after a load has completed and launches it.
     */
    private void reloadPlugin() {
        this.plugin = (PluginContextWrapper) PluginManager.getInstance(this.getApplicationContext()).getPluginContext(this.packageName, this.componentName);
        this.launchPlugin();
    }

    /**
     * View ids are looked up by resource name at runtime through ResourceUtil, so these names must
     * exist in the detail layout set in onCreate.
     */
    private void initViews() {
        this.progressBar = (ProgressBar) this.findViewById(ResourceUtil.getViewId(this, "progress"));
        this.progressLayout = (RelativeLayout) this.findViewById(ResourceUtil.getViewId(this, "progress_layout"));
        this.pluginImage = (PluginImageView) this.findViewById(ResourceUtil.getViewId(this, "plugin_image"));
        this.pluginNameView = (TextView) this.findViewById(ResourceUtil.getViewId(this, "plugin_name"));
        this.downloadInfoView = (TextView) this.findViewById(ResourceUtil.getViewId(this, "download_info"));
        this.downloadSpeedView = (TextView) this.findViewById(ResourceUtil.getViewId(this, "download_speed"));
        this.layout = (RelativeLayout) this.findViewById(ResourceUtil.getViewId(this, "layout"));
    }

    /**
     * Fills icon and title from the PluginInfo registered for this package; empty fields keep the
     * layout's defaults and an unknown package changes nothing.
     */
    private void updateHeader() {
        Map plugins = PluginManager.getInstance(this.getApplicationContext()).getAllPlugins();
        PluginInfo info = (PluginInfo) plugins.get(this.packageName);
        if (info != null) {
            if (!TextUtils.isEmpty(info.iconUrl)) {
                this.pluginImage.setImageUrl(info.iconUrl);
            }

            if (!TextUtils.isEmpty(info.name)) {
                this.pluginNameView.setText(info.name);
            }

        }
    }

    /**
     * Called by ShowUpdateTask after it creates progressDialog, so that back closes both the
     * dialog and the page; does nothing before a dialog exists.
     */
    final void setDialogKeyListener() {
        if (this.progressDialog != null) {
            this.progressDialog.setOnKeyListener(new DismissKeyListener(this));
        }
    }

    /**
     * titleName is a string resource name, not display text; the left zone closes the container
     * through CloseClickListener.
     */
    public void initActionBar(String titleName) {
        ActionBarView actionBar = (ActionBarView) this.findViewById(ResourceUtil.getViewId(this, "bdactionbar"));
        if (actionBar != null) {
            actionBar.setTitle(ResourceUtil.getString(this, titleName));
            actionBar.setTitleAlignment(1);
            actionBar.setTitleColor(Color.WHITE);
            actionBar.setLeftZoneOnClickListener(new CloseClickListener(this));
        }
    }

    /**
     * Events for other packages are ignored; a failed load shows dialog 0 through EventReporter, a
     * successful one reveals the layout and fills the header.
     */
    public void onPluginLoadResult(String pluginPackage, boolean success) {
        if (this.packageName.equalsIgnoreCase(pluginPackage)) {
            if (!success) {
                EventReporter.showDialog(this, 0, "");
            } else {
                this.layout.setVisibility(View.VISIBLE);
                this.updateHeader();
            }

        }
    }

    public void onPluginRemoved(String pluginPackage, boolean removed) {
        // The reset runs for whatever package was removed, but only removal of this activity's own
        // package closes its dialog and ends the page.
        PluginManager.getInstance(this.getApplicationContext()).resetPlugin(pluginPackage);
        if (this.packageName.equalsIgnoreCase(pluginPackage)) {
            EventReporter.dismissDialog(this, 0);
            this.finishPage();
        }
    }

    public void onDownloadProgress(String pluginPackage, DownloadProgress progress, boolean showProgress) {
        if (this.packageName.equalsIgnoreCase(pluginPackage)) {
            // Progress is drawn only while the window is attached and the caller asks for progress
            // to be shown.
            if (showProgress && this.attached) {
                if (this.layout.getVisibility() != View.VISIBLE) {
                    this.layout.setVisibility(View.VISIBLE);
                }

                long totalSize = progress.getTotalSize();
                if (totalSize > 0L) {
                    long downloadedSize = progress.getDownloadedSize();
                    // Multiplying by 100 before dividing keeps precision in long arithmetic, e.g.
                    // 750 of 1000 bytes gives 75; a zero or unknown total leaves the bar
                    // unchanged.
                    int percent = (int)(100L * downloadedSize / totalSize);
                    this.progressBar.setProgress(percent);
                }

                // Formatting or text errors are logged and skipped so one bad update does not stop
                // later ones.
                try {
                    TextView speedView = this.downloadSpeedView;
                    DecimalFormat format = this.decimalFormat;
                    float speed = (float) progress.getSpeed();
                    // Speed is treated as bytes per second, e.g. 1536 is shown as 1.50KB/S.
                    float speedKb = speed / 1024.0F;
                    String speedText = format.format(speedKb) + "KB/S";
                    speedView.setText(speedText);
                    TextView infoView = this.downloadInfoView;
                    // downloaded size and total size in MB
                    Spanned info = Html.fromHtml("<font color=\'#3593dc\'>" + this.decimalFormat.format((float) progress.getDownloadedSize() / 1048576.0F) + "MB</font>" + "<font color=\'#555555\'>" + "/" + this.decimalFormat.format((float) (progress.getTotalSize() > 0L ? progress.getTotalSize() : 0L) / 1048576.0F) + "MB</font>");
                    // Dividing by 1048576 turns bytes into MB, e.g. 5242880 of 10485760 bytes
                    // shows 5.00MB/10.00MB in two colours; a non-positive total prints 0.00MB.
                    infoView.setText(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public void showConfirmDialog(View.OnClickListener confirmListener, View.OnClickListener cancelListener, boolean returnHome) {
        // Posting to the main looper lets these be called from any thread while the dialog is
        // still built on the UI thread.
        new Handler(Looper.getMainLooper()).post(new ShowUpdatePromptTask(this, confirmListener, returnHome, cancelListener));
    }

    public void showUpdateFailedDialog(View.OnClickListener confirmListener, View.OnClickListener cancelListener, boolean returnHome) {
        new Handler(Looper.getMainLooper()).post(new ShowUpdateFailureTask(this, confirmListener, returnHome, cancelListener));
    }

    @Override
    public void onPluginReady(String pluginPackage, boolean allowInstall, boolean showProgress) {
        // Any open dialog is closed first, whether or not the event belongs to this package.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        EventReporter.dismissDialog(this, 0);
        // Only an attached container for the same package acts; in every other case the plugin's
        // state is reset and nothing launches.
        if (this.attached && this.packageName != null && this.packageName.equalsIgnoreCase(pluginPackage)) {
            // Without progress the state is reset and the launch happens only if allowInstall is
            // true, e.g. showProgress false with allowInstall false resets and stays here; with
            // progress the component launches directly.
            if (!showProgress) {
                PluginManager.getInstance(this.getApplicationContext()).resetPlugin(pluginPackage);
                if (!allowInstall) {
                    return;
                }
            }

            this.reloadPlugin();
        } else {
            PluginManager.getInstance(this.getApplicationContext()).resetPlugin(pluginPackage);
        }

    }

    @Override
    public void onPluginChecked(String pluginPackage, boolean allowInstall) {
        this.packageName.equalsIgnoreCase(pluginPackage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code this container used is relayed to its own caller; the page ends in
        // every case.
        if (requestCode == this.requestCode) {
            this.setResult(resultCode, data);
        }

        this.finishPage();
    }

    @Override
    public void onAttachedToWindow() {
        // The flag is set before registering so ready callbacks that arrive during restorePlugin
        // are not dropped; load mode 2 already launched in onCreate and a restored page must not
        // load again.
        this.attached = true;
        if (this.loadFlag != 2 && this.savedState == null) {
            PluginManager.getInstance(this.getApplicationContext()).registerPlugin(this);
            this.restorePlugin();
        }

        super.onAttachedToWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.componentName = this.getIntent().getStringExtra("com.baidu.paysdk.core.plugins.COMPONENT_NAME");
        this.packageName = this.getIntent().getStringExtra("com.baidu.paysdk.core.plugins.PACKAGE_NAME");
        this.loadFlag = this.getIntent().getIntExtra("com.baidu.paysdk.core.plugins.PLUGIN_LOAD_FLAG", 0);
        this.requestCode = this.getIntent().getIntExtra("start activity request id ", -1);
        this.isForResult = this.getIntent().getBooleanExtra("com.baidu.paysdk.core.plugins.PLUGIN_IS_FOR_RESULT", false);
        this.activityTheme = this.getIntent().getIntExtra("key_activity_theme", 0);
        this.savedState = savedInstanceState;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An intent without a component name, or a restore of a page not started for result, only
        // calls super and finishes; a restored for-result page skips setup and just waits for
        // onActivityResult.
        if (!TextUtils.isEmpty(this.componentName) && (this.savedState == null || this.isForResult)) {
            super.onCreate(savedInstanceState);
            if (this.savedState == null) {
                if (this.loadFlag == 2) {
                    this.startPluginByName();
                } else {
                    this.setContentView(ResourceUtil.getLayoutId(this, "wallet_base_pluginl_detail"));
                    this.initActionBar("bd_wallet_plugin_title");
                    this.initViews();
                }
            }

        } else {
            super.onCreate(savedInstanceState);
            this.finish();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once cleared, later progress and ready callbacks skip their UI work for this page.
        this.attached = false;
    }

    public void createUpdateDialog() {
        // ShowUpdateTask builds the dialog on the main thread and stores it in progressDialog.
        new Handler(Looper.getMainLooper()).post(new ShowUpdateTask(this));
    }

    @Override
    public void onPluginFailed(String pluginPackage, boolean allowInstall, boolean showProgress) {
        // As in onPluginReady, the state is reset only when no progress was shown; a failure for
        // this package closes dialogs and ends the page.
        if (!showProgress) {
            PluginManager.getInstance(this.getApplicationContext()).resetPlugin(pluginPackage);
        }

        if (this.packageName.equalsIgnoreCase(pluginPackage)) {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }

            EventReporter.dismissDialog(this, 0);
            this.finishPage();
        }

    }

    public PromptDialog getDialog() {
        return this.progressDialog;
    }
}
