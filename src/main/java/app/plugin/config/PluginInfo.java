/*
 * Mutable holder for one plugin's configuration entry, filled from JSON and kept by PluginManager
 * in a map under its key; defaults are empty strings, "0" for update and size, and -1 for the
 * download id.
 */
package app.plugin.config;

/**
 * plugin info
 */
public class PluginInfo {
    /**
     * plugin name
     */
    public String name = "";
    /**
     * version
     */
    public String version = "";
    /**
     * plugin download url
     */
    public String url = "";
    /**
     * plugin's download id
     */
    public long pluginDownloadId = -1L;
    /**
     * information of update
     **/
    public String info = "";
    /**
     * update type
     */
    public String update = "0";
    /**
     * plugin key
     */
    public String key = "";

    public String size = "0";

    public String iconUrl = "";


}
