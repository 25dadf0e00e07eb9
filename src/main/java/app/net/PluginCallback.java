/*
 * BaseRequest calls one of these on the main thread, passing the task id given to setTask.
 */
package app.net;

/**
 * The result of a request: its task id, and the parsed answer or the error.
 */
public interface PluginCallback {

    void onSuccess(int taskId, Object result, String msg);

    void onFailure(int taskId, int errorCode, String msg);
}
