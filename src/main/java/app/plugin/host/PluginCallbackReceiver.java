/*
 * Receives PluginService's answer and finishes the load on the host side: code 0 plus a successful
 * loadPluginClasses marks the package as loaded in preferences and reports ready, while any other
 * code or a failed class load reports failure.
 */
package app.plugin.host;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import pay.util.LogUtil;
import pay.util.PrefsUtil;

class PluginCallbackReceiver extends ResultReceiver {

    final boolean allowInstall;

    final PluginLoader loader;

    final boolean showProgress;

    /**
     * PluginLoader passes a null handler, so onReceiveResult runs on whichever thread delivers the
     * result rather than on a looper.
     */
    PluginCallbackReceiver(PluginLoader loader, Handler handler, boolean allowInstall, boolean showProgress) {
        super(handler);
        this.loader = loader;
        this.allowInstall = allowInstall;
        this.showProgress = showProgress;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // The loader builds its own class loader here; the service's check alone gives the host no
        // usable classes.
        if (resultCode == 0 && this.loader.loadPluginClasses()) {
            PrefsUtil.putPref(this.loader.hostContext, "com.baidu.wallet.preferences_name", this.loader.packageName, Boolean.valueOf(true));
            LogUtil.logInfo(PluginLoader.TAG, "+++ preference is set to true");
            if (this.loader.listener != null) {
                this.loader.listener.onPluginReady(this.loader.packageName, this.allowInstall, this.showProgress);
                return;
            }
        } else if (this.loader.listener != null) {
            this.loader.listener.onPluginFailed(this.loader.packageName, this.allowInstall, this.showProgress);
        }

    }
}
