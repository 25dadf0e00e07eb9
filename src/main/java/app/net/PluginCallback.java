package app.net;

/**
 * The result of a request: its type (the task id), and the parsed answer or the error.
 */
public interface PluginCallback {

    void onSuccess(int operateType, Object result, String msg);

    void onFailure(int operateType, int errorCode, String msg);
}
