/*
 * Base for plugin services run inside a PluginProxyService. attach stores the proxy as host and
 * its application context for the wrapper's lookups, and it must precede getApplicationContext. By
 * default onBind returns null and onStart does nothing.
 */
package plugin.base;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.pay.wallet.core.plugin.api.ServicePlugin;
import app.plugin.proxy.PluginProxyService;

public class PluginService extends PluginContextWrapper implements ServicePlugin {
    private PluginProxyService host = null;

    public PluginService() {
        super(null);
    }
    
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    
    public void onStart(Intent intent)
    {
    }

    public void attach(PluginProxyService service)
    {
        super.setHostContext(service);
        host = service;
    }
    
    @Override
    public Context getApplicationContext() {
        return host.getApplicationContext();
    }
}
