/*
 * Sits between a plugin-info request and the caller's callback. A valid PluginResponse is merged
 * into the manager before the caller hears of success; anything else is reported as a failure with
 * code 0 and an empty message.
 */
package app.plugin.config;

import android.content.Context;

import app.net.PluginCallback;

class PluginUpdateCallback implements PluginCallback {

    final PluginCallback callback;
    final Context context;
    final PluginManager manager;

    PluginUpdateCallback(PluginManager pluginManager, PluginCallback pluginCallback, Context mContext) {
        manager = pluginManager;
        callback = pluginCallback;
        context = mContext;

    }

    @Override
    public void onSuccess(int operateType, Object result, String msg) {
        if (!(result instanceof PluginResponse)) {
            if (null != callback) {
                callback.onFailure(operateType, 0, "");
            }
            return;
        }
        PluginResponse mResponse = (PluginResponse) result;
        if (null == mResponse || !mResponse.isValid()) {
            if (null != callback) {
                callback.onFailure(operateType, 0, "");
            }
            return;
        }
        // mergeConfig saves to preferences before loadConfig reads them back into the same map,
        // and loaded is set only on this path.
        manager.mergeConfig(mResponse, context);
        manager.loaded = true;
        manager.loadConfig(context);
        if (null != callback) {
            callback.onSuccess(operateType, result, msg);
        }
    }

    @Override
    public void onFailure(int operateType, int errorCode, String errorMsg) {
        if (null != callback) {
            callback.onFailure(operateType, errorCode, errorMsg);
        }
        // Cleared after the caller is notified, so a callback that checks isLoaded still sees the
        // earlier value.
        manager.loaded = false;
    }
}
