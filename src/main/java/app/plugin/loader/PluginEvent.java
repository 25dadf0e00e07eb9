/*
 * Events that plugin tasks send through PluginCallback.onEvent, each as the fixed integer from
 * getCode, numbered 0 to 4.
 */
package app.plugin.loader;

public enum PluginEvent {
    EVENT_INIT(0),
    EVENT_SLIENTDOWNLOAD(1),
    EVENT_FORCEDOWNLOAD(2),
    EVENT_DOWNLOADCOMPLETE(3),
    EVENT_LOAD(4);

    private int code;

    private PluginEvent(int code){
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
