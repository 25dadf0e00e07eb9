/*
 * An IntentService that runs a plugin's service code on its worker thread. Each intent names a
 * package and a component, and a load flag decides where the PluginService instance comes from:
 * the host PluginManager, or a class loaded by name through this class's own loader. The instance
 * is attached to this service and receives the intent through onStart. Binding is forwarded to
 * whichever instance the last handled intent produced.
 */
package app.plugin.proxy;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import plugin.base.PluginService;
import app.plugin.host.PluginManager;

/**
 * Loads a plugin service and forwards bind and start calls to it.
 **/
public class PluginProxyService extends IntentService {
    /**
     * Replaced for every handled intent. It is null when loading failed, and onBind then falls
     * back to the IntentService default.
     */
    private PluginService pluginInstance;
    private int loadFlag = 0;
    private String componentName;
    private String packageName;

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public PluginProxyService(String name) {
        super(name);
    }

    public PluginProxyService() {
        this("WalletProxyIntentService");
    }

    /**
     * Load plugin class by using reflect it's class name,then
     * create a PluginService instance and save it.
     **/
    private void loadPluginClass() {
        pluginInstance = null;
        try {
            // Passing false delays static initializers until newInstance. The class must be a
            // PluginService with an accessible no-argument constructor, or the instance stays
            // null.
            Class<?> mClass = Class.forName(packageName + "." + componentName, false,
                    PluginProxyService.class.getClassLoader());
            Object mService;
            if (null != mClass && PluginService.class.isAssignableFrom(mClass)) {
                mService = mClass.newInstance();
                if (mService instanceof PluginService) {
                    pluginInstance = (PluginService) mService;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Load plugin from the host PluginManager.
     **/
    private void loadPluginFromRegistry() {
        pluginInstance = (PluginService) PluginManager.getInstance(getApplicationContext())
                .getPluginContext(packageName, componentName);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (pluginInstance != null)
            return pluginInstance.onBind(intent);
        return super.onBind(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (null == intent) {
            return;
        }
        componentName = intent.getStringExtra("com.baidu.paysdk.core.plugins.COMPONENT_NAME");
        packageName = intent.getStringExtra("com.baidu.paysdk.core.plugins.PACKAGE_NAME");
        loadFlag = intent.getIntExtra("com.baidu.paysdk.core.plugins.PLUGIN_LOAD_FLAG",
                0);
        // Flag 2 loads by class name; any other value, including the default 0 when the extra is
        // absent, goes through the registry.
        if (loadFlag != 2) {
            loadPluginFromRegistry();
        } else {
            loadPluginClass();
        }
        if (null != pluginInstance) {
            pluginInstance.attach(this);
            pluginInstance.onStart(intent);
        }
    }
}
