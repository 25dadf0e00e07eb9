/*
 * Builds the request that reports the installed plugins to the configured plugin-config URL and
 * asks for their current update data. The caller sets a JSON array string of name and version
 * objects, then calls execute, which gives PluginResponse to the base request as the type to parse
 * the reply into. buildRequestParams turns that string into form parameters next to the CPU
 * description.
 */
package app.plugin.config;

import android.content.Context;

import com.pay.base.core.WalletContext;
import app.net.BaseRequest;
import pay.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plugin request,get plugin infos
 */
public class PluginInfoRequest extends BaseRequest {
    private String pluginInfoJson = "";

    public PluginInfoRequest(Context context) {
        super(context);
    }

    public void setPluginInfo(String pluginInfoJson) {
        this.pluginInfoJson = pluginInfoJson;
    }

    public void execute() {
        super.sendRequest(PluginResponse.class);
    }

    @Override
    public List buildRequestParams() {
        List params = new ArrayList();
        String cpuinfo = DeviceInfo.getCpuInfo() != null ? DeviceInfo.getCpuInfo().getDescription() : "";
        params.add(new BasicNameValuePair("cpuinfo", cpuinfo));
        try {
            // An element {"name":"a.apk","version":"1.2"} becomes the pair plugin_info[a.apk]=1.2;
            // an empty or malformed string throws here, so the list then holds only cpuinfo.
            JSONArray pluginJson = new JSONArray(pluginInfoJson);
            for (int i = 0; i < pluginJson.length(); i++) {
                JSONObject json = pluginJson.optJSONObject(i);
                params.add(new BasicNameValuePair("plugin_info[" + json.optString("name") + "]", json.optString("version")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public int getRequestMethod() {
        return 0;
    }

    @Override
    public int getMaxRetries() {
        return 0;
    }

    @Override
    public String getUrl() {
        return WalletContext.getInstance(context).getPluginConfigUrl();
    }

}
