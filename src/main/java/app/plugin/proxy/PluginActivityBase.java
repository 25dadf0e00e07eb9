/*
 * Host-side proxy activity that runs a plugin component (PluginDelegate) inside itself. onCreate
 * reads the component name, package name and load flag from the intent. With flag 2, the component
 * class is instantiated directly by name; otherwise the component is fetched from the package's
 * PluginLoader through PluginManager. Once a loader is found it supplies the assets, class loader,
 * resources and theme. Lifecycle, key, touch, dialog and result callbacks are forwarded to the
 * component when one exists. Starts that fail with ActivityNotFoundException are retried by
 * rewriting the intent to a proxy class, with the target's package and class name carried as
 * extras.
 */
package app.plugin.proxy;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Window;

import app.wallet.base.core.BaseActivity;
import plugin.base.PluginDelegate;
import app.pay.wallet.core.plugin.api.WalletPlugin;
import app.plugin.host.PluginActivity;
import app.plugin.host.PluginLoader;
import app.plugin.host.PluginManager;
import pay.util.LogUtil;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Proxy activity for running plugin components.
 */

public abstract class PluginActivityBase extends BaseActivity {

    /**
     * These are the parameter types of a View's (Context, AttributeSet) inflation constructor.
     */
    @SuppressWarnings("rawtypes")
    static final Class[]    VIEW_CONSTRUCTOR_SIGNATURE = new Class[]{ Context.class, AttributeSet.class } ;

    private static final String TAG = PluginActivityBase.class.getSimpleName();

    /**
     * Stays null until attachPlugin or instantiatePluginComponent succeeds, and every forwarding
     * method checks it.
     */
    PluginDelegate         pluginComponent;
    /**
     * Kept from onCreate so that direct instantiation can pass it to the component's onCreate and
     * onAttachedToWindow can test it.
     */
    Bundle                  savedInstanceState = null;

    private String      componentName;
    private String      packageName;
    /**
     * While this is null, the resource, asset, class loader and theme getters fall back to the
     * activity's own.
     */
    private PluginLoader pluginContainer = null;
    /**
     * Read from the intent with a default of 0. A value of 2 selects direct instantiation.
     */
    private int         loadFlag        = 0;

    @Override
    public boolean dispatchKeyEvent( KeyEvent event ) {
        // The activity's own handling comes first; the component only sees events that super did
        // not consume.
        if (!super.dispatchKeyEvent(event)) {
            return pluginComponent != null && pluginComponent.onKeyEvent(event);
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent event ) {
        if (!super.dispatchTouchEvent(event)) {
            return pluginComponent != null && pluginComponent.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public AssetManager getAssets() {
        return pluginContainer != null ? pluginContainer.getPluginAssets() : super.getAssets();
    }

    @Override
    public ClassLoader getClassLoader() {
        return pluginContainer != null ? pluginContainer.getPluginClassLoader() : super.getClassLoader();
    }

    @Override
    public Resources getResources() {
        return pluginContainer != null ? pluginContainer.getPluginResources() : super.getResources();
    }

    @Override
    public Resources.Theme getTheme() {
        return pluginContainer != null ? pluginContainer.applyTheme(super.getTheme()) : super.getTheme();
    }

    @Override
    public void launchActivityForResult(Intent intent, int requestCode) {
        try {
            super.launchActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ComponentName component         = intent.getComponent();
            String className = component != null ? component.getClassName() : null;
            if (TextUtils.isEmpty(className)) {
                return; // no target class name, exit quietly
            }

            // A child started from here inherits this activity's load flag unless the caller
            // already set one. The inherited value is -1 when this activity's own intent has no
            // flag.
            if (!intent.hasExtra("com.baidu.paysdk.core.plugins.PLUGIN_LOAD_FLAG")) {
                int parentFlag = getIntent().getIntExtra("com.baidu.paysdk.core.plugins.PLUGIN_LOAD_FLAG", -1);
                intent.putExtra("com.baidu.paysdk.core.plugins.PLUGIN_LOAD_FLAG", parentFlag);
            }

            // For "a.b.Foo", pos is 3, componentName is "Foo" and packageName is "a.b".
            int pos = className.lastIndexOf(".");
            final String componentName = className.substring(pos + 1, className.length());
            final String packageName = className.substring(0, pos);
            intent.putExtra("com.baidu.paysdk.core.plugins.COMPONENT_NAME", componentName);
            intent.putExtra("com.baidu.paysdk.core.plugins.PACKAGE_NAME", packageName);
            Class cls = resolveProxyClass(intent.getIntExtra("key_activity_theme", 0));
            intent.setClass(this, cls);
            // This retry is not caught, so a second failure propagates to the caller.
            super.launchActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        if (pluginComponent != null) {
            pluginComponent.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Attaches on window attach for a fresh start, or for a restored start on devices matched
        // by the model check, because onCreate skipped attaching there. With flag 2 the component
        // already exists.
        if (loadFlag != 2 && (savedInstanceState == null || isSamsungDevice())) {
            attachPlugin(true, true);
        }
    }

    @Override
    public void onBackPressed() {
        if (pluginComponent != null && pluginComponent.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // These extras are the ones written by the start methods' fallback paths.
        componentName = getIntent().getStringExtra("com.baidu.paysdk.core.plugins.COMPONENT_NAME");
        packageName = getIntent().getStringExtra("com.baidu.paysdk.core.plugins.PACKAGE_NAME");
        loadFlag = getIntent().getIntExtra("com.baidu.paysdk.core.plugins.PLUGIN_LOAD_FLAG", 0);
        this.savedInstanceState = savedInstanceState;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Without a component name, the activity finishes right after the base onCreate and
        // nothing is loaded.
        if (TextUtils.isEmpty(componentName)) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        // On devices matched by the model check, the saved state is withheld from the base class.
        super.onCreate( isSamsungDevice() ? null : savedInstanceState );

        // Flag 2 instantiates the class directly. A restored start opens the plugin silently and,
        // off the matched devices, attaches at once. A fresh start with any other flag waits for
        // onAttachedToWindow.
        if ( loadFlag == 2 ) {
            instantiatePluginComponent();
        } else if (this.savedInstanceState != null) {
            PluginManager.getInstance(getApplicationContext()).loadPlugin(true, getApplicationContext(), packageName);
            if (!isSamsungDevice()) {
                attachPlugin(true, false);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        LogUtil.logInfo(TAG, "onCreateDalog. id = " + id + ", component = " + pluginComponent);
        return pluginComponent != null ? pluginComponent.onCreateDialog(id) : super.onCreateDialog(id);
    }

    @Override
    public void onDestroy() {
        // The base onDestroy runs before the component's onDestroy and before its instance is
        // dropped.
        super.onDestroy();
        // After the component is destroyed, its instance is dropped from the package's
        // loader.
        if (pluginComponent != null) {
            pluginComponent.onDestroy();
            PluginManager.getInstance(getApplicationContext()).removePluginInstance(packageName, componentName);
        }
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // The component handles the key first; super only runs when there is no component or the
        // component returns false.
        return (pluginComponent != null && pluginComponent.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event ) {
        return (pluginComponent != null && pluginComponent.onKeyUp(keyCode, event)) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pluginComponent != null) {
            pluginComponent.onPause();
        }
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        LogUtil.logInfo(TAG, "onPrepareDialog. id = " + id + ", component = " + pluginComponent);
        if (pluginComponent != null) {
            pluginComponent.onPrepareDialog(id, dialog);

        } else {
            super.onPrepareDialog(id, dialog);
        }
    }

    @Override
    public void onRestoreInstanceState( Bundle savedInstanceState ) {
        super.onRestoreInstanceState(savedInstanceState);
        if (pluginComponent != null) {
            pluginComponent.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pluginComponent != null) {
            pluginComponent.onResume();
        }
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState(outState);
        if (pluginComponent != null) {
            pluginComponent.onSaveInstanceState(outState);
        }
    }

    // Any exception thrown while starting is ignored.
    @Override
    protected void onStart() {
        // The try covers both the base onStart and the component's onStart.
        try {
            super.onStart();
            if (pluginComponent != null) {
                pluginComponent.onStart();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pluginComponent != null) {
            pluginComponent.onStop();
        }
    }

    @Override
    public void startActivity( Intent intent ) {
        try {
            super.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ComponentName component         = intent.getComponent();
            String className = component != null ? component.getClassName() : null;
            if (TextUtils.isEmpty(className)) {
                return; // no target class name, exit quietly
            }
            int pos = className.lastIndexOf(".");
            String componentName = className.substring(pos + 1, className.length());
            String packageName = className.substring(0, pos);
            intent.putExtra("com.baidu.paysdk.core.plugins.COMPONENT_NAME", componentName);
            intent.putExtra("com.baidu.paysdk.core.plugins.PACKAGE_NAME", packageName);
            Class cls = resolveProxyClass(intent.getIntExtra("key_activity_theme", 0));
            intent.setClass(this, cls);
            // A request code of -1 makes startProxyActivity mark the start as not for a result.
            startProxyActivity(intent, -1);
        }
    }

    @Override
    public void startActivityForResult( Intent intent, int requestCode ) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ComponentName component = intent.getComponent();
            String className = component != null ? component.getClassName() : null;
            if (TextUtils.isEmpty(className)) {
                return; // no target class name, exit quietly
            }
            int pos = className.lastIndexOf(".");
            String componentName = className.substring(pos + 1, className.length());
            String packageName = className.substring(0, pos);
            intent.putExtra("com.baidu.paysdk.core.plugins.COMPONENT_NAME", componentName);
            intent.putExtra("com.baidu.paysdk.core.plugins.PACKAGE_NAME", packageName);
            // The request code is also carried as an extra.
            intent.putExtra("start activity request id ", requestCode);
            startProxyActivity(intent, requestCode);
        }
    }

    @Override
    public ComponentName startService(Intent service) {
        ComponentName           component = null;
        String                  className = "";
        String                  cls = "";
        // The base startService always runs first. The extra proxy start follows only when the
        // class is absent from the running services checked below.
        super.startService(service);
        component = service.getComponent();
        className = component.getClassName();
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Only up to 30 running services are returned, so a service beyond that count is treated
        // as not running.
        List<ActivityManager.RunningServiceInfo> infos = am.getRunningServices(30);
        boolean run = false;
        for (int i = 0; i < infos.size(); i++) {
            ActivityManager.RunningServiceInfo serviceInfo = infos.get(i);
            cls = serviceInfo.service.getClassName();
            if (cls.equals(className)) {
                run = true;
                break;
            }
        }
        // When no running service matches, the class is split into package and component extras
        // and sent to PluginActivity with request code -1.
        if (!run) {
            int pos = className.lastIndexOf(".");
            final String componentName = className.substring(pos + 1, className.length());
            final String packageName = className.substring(0, pos);
            service.putExtra("com.baidu.paysdk.core.plugins.COMPONENT_NAME", componentName);
            service.putExtra("com.baidu.paysdk.core.plugins.PACKAGE_NAME", packageName);
            startProxyActivity(service, -1);
        }
        return null;
    }

    // Theme 1 selects the translucent proxy, anything else the default one.
    private Class resolveProxyClass( int themeID ) {
        switch (themeID) {
            case 1: {
                return TranslucentPluginActivity.class;
            }
            default: {
                return DefaultPluginActivity.class;
            }
        }
    }

    private void startProxyActivity( Intent intent, int requestCode ) {
        intent.setClass(this, PluginActivity.class);
        // -1 means the start is not for a result; for example, request code 5 stores true.
        boolean isForResult = requestCode != -1;
        intent.putExtra("com.baidu.paysdk.core.plugins.PLUGIN_IS_FOR_RESULT", isForResult);
        // Calling super skips this class's own startActivityForResult override, so its fallback is
        // not entered again.
        super.startActivityForResult(intent, requestCode);
    }

    private void attachPlugin(boolean isFromOnCreate, boolean forceRecreate) {
        // This is null when no loader is registered for packageName; in that case nothing attaches
        // and pluginContainer stays null.
        pluginComponent = (PluginDelegate)PluginManager.getInstance(getApplicationContext()).getPluginContext(packageName, componentName);
        if (pluginComponent != null) {
            // WalletPlugin components receive onAttach before attach.
            if (pluginComponent instanceof WalletPlugin) {
                ((WalletPlugin) pluginComponent).onAttach(this);
            }
            pluginComponent.attach(this);
            pluginContainer = PluginManager.getInstance(getApplicationContext()).getPluginContainer(packageName);

            if (isFromOnCreate) {
                try {
                    // LayoutInflater accepts setFactory only once, so clearing its private
                    // mFactorySet flag by reflection lets PluginViewFactory be installed. If
                    // reflection fails, the method returns with neither the factory nor the reload
                    // task.
                    Field f = LayoutInflater.class.getDeclaredField("mFactorySet");
                    f.setAccessible(true);
                    f.setBoolean(getLayoutInflater(), false);
                } catch (Exception e) {
                    return;
                }
                getLayoutInflater().setFactory(new PluginViewFactory(this));
                // forceRecreate is true when called from onAttachedToWindow and false when called
                // from onCreate.
                runOnUiThread(new PluginReloadTask(this, forceRecreate));
            }
        }
    }

    private boolean isSamsungDevice() {
        return    (Build.MODEL.startsWith("SM-N") || Build.MODEL.startsWith("GT-I9") || Build.MODEL.startsWith("SM-G"))
               && Build.MANUFACTURER.equals("samsung");
    }

    private void instantiatePluginComponent() {
        try {
            // Class.forName uses the defining loader of this class rather than the overridden
            // getClassLoader. For package "a.b" and component "Foo", it loads "a.b.Foo".
            Class<?> c = Class.forName(this.packageName + "." + this.componentName);
            if (c != null) {
                Object o = c.newInstance();
                // A class that is not a PluginDelegate leaves pluginComponent null without
                // finishing; only the three caught exceptions lead to finish.
                if (o instanceof PluginDelegate) {
                    pluginComponent = (PluginDelegate) o;
                    if (pluginComponent instanceof WalletPlugin) {
                        ((WalletPlugin) pluginComponent).onAttach(this);
                    }
                    pluginComponent.attach(this);
                    // Unlike attachPlugin, this path calls the component's onCreate itself.
                    pluginComponent.onCreate(savedInstanceState);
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
        finish();
    }

    /**
     * Returns the package name of the hosted plugin component.
     */
    public String getPluginPackageName() {
        return this.packageName;
    }

    /**
     * Returns true if this activity runs under plugin mode, false otherwise.
     */
    public boolean isPluginMode() {
        // Returns true for any flag except 2, including the default 0.
        return this.loadFlag != 2;
    }
}
