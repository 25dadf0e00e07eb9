/*
 * Parse target for the plugin-config reply; it holds the server's plugin list and decides whether
 * the reply can be merged.
 */
package app.plugin.config;

import android.content.Context;
import android.text.TextUtils;

import payment.sdk.core.base.beans.JsonResponseParser;

/**
 * Plugin response
 */
public class PluginResponse implements JsonResponseParser {
    public static class PluginList {
        public PluginInfo[] plugins;
    }

    public PluginList pluginList;

    @Override
    public void prepare(Context context) {

    }

    @Override
    public boolean isValid() {
        // A missing list is invalid and an empty array is valid, but one entry with an empty name,
        // url or version rejects the whole response.
        if (null != pluginList && null != pluginList.plugins) {
            if (pluginList.plugins.length > 0) {
                for (PluginInfo info : pluginList.plugins) {
                    if (null == info || TextUtils.isEmpty(info.name)
                            || TextUtils.isEmpty(info.url)
                            || TextUtils.isEmpty(info.version)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

}
