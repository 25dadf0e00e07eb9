/*
 * Plugin states, each with a fixed integer code from 0 to 4 that getCode returns.
 */
package app.plugin.loader;

public enum PluginState {
    ORIGINAL(0),
    INIT(1),
    DOWNLOADING(2),
    DOWNLOADCOMPLETE(3),
    LOAD(4);

    private int code;

    private PluginState(int code){
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
