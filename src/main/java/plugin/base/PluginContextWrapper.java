/*
 * Context wrapper that answers package manager, package name and system service calls from a host
 * application context rather than its base. setHostContext must run before those calls, since
 * hostContext stays null until then.
 */
package plugin.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

public class PluginContextWrapper extends ContextWrapper{

    private Context hostContext;

    PluginContextWrapper(Context base)
    {
        super(base);
    }

    public void setHostContext(Context hostContext)
    {
        this.hostContext = hostContext.getApplicationContext();
    }

    @Override
    public PackageManager getPackageManager()
    {
        return hostContext.getPackageManager();
    }

    @Override
    public String getPackageName()
    {
        return hostContext.getPackageName();
    }

    @Override
    public Object getSystemService(String name)
    {
        return hostContext.getSystemService(name);
    }
}
