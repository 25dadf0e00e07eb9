package app.net;

/** The result of a request: the parsed response, or an error. */
public interface PluginCallback {

    void onSuccess(int operateType, Object result, String msg);

    void onFailure(int operateType, int errorCode, String msg);
}
