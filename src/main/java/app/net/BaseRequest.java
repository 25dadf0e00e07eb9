/*
 * Turns one server call into a callback on the main thread. A subclass names the URL and
 * parameters, and sendRequest reads both on the caller's thread. A shared pool thread then runs
 * fetch, which returns the body text or an HTTP status as an Integer, and receive, which parses it
 * and binds content to the given bean type. deliver posts the outcome to the main looper, where
 * the request leaves TaskManager and the callback hears it unless cancel came first.
 */
package app.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.wallet.base.framework.beans.TaskManager;

import payment.sdk.core.base.beans.JsonResponseParser;
import pay.util.DeviceInfo;
import pay.util.JsonUtil;
import rest.RestRuntimeException;
import rest.RestTemplate;
import rest.client.ClientResponse;
import rest.client.ErrorHandler;
import rest.http.HttpStatus;
import rest.http.ResponseEntity;

/**
 * A request to the SDK's server, the base of the pay tasks and the plug-in config request. It
 * sends the parameters of buildRequestParams to getUrl() (method 0 GET, else POST) on a background
 * thread, tried again up to getMaxRetries() times, and hands the answer to its callback on the
 * main thread. The server answers {"ret": code, "msg": text, "content": {...}}: ret 0 binds
 * content to the response type and calls onSuccess; another ret, an error status (its code) or no
 * connection (ERROR_NO_NETWORK) calls onFailure.
 */
public abstract class BaseRequest {

    /** The error code of a request that reached no server. */
    public static final int ERROR_NO_NETWORK = -8;

    /**
     * One cached pool shared by every request: each call gets its own thread, so requests run side
     * by side and none waits for another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    protected Context context;

    private PluginCallback callback;

    private int taskId;

    private String tag;

    private volatile boolean canceled;

    public BaseRequest(Context context) {
        this.context = context;
    }

    public abstract String getUrl();

    /** The parameters sent, a list of NameValuePair. */
    public List buildRequestParams() {
        return new ArrayList();
    }

    /** 0 sends a GET, 1 a POST. */
    public int getRequestMethod() {
        return 1;
    }

    public int getMaxRetries() {
        return 0;
    }

    public void setResponseCallback(PluginCallback callback) {
        this.callback = callback;
    }

    public int getTaskId() {
        return taskId;
    }

    /** The id the callback gets, and the tag under which TaskManager cancels it. */
    public void setTask(int taskId, String tag) {
        this.taskId = taskId;
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /** No answer reaches the callback after this. */
    public void cancel() {
        canceled = true;
    }

    /**
     * getUrl and buildRequestParams run here on the caller's thread, so they read shared state as
     * it is when the request starts; every retry then reuses the same url and parameter list.
     */
    protected void sendRequest(final Class<? extends JsonResponseParser> responseType) {
        final String url = getUrl();
        final List params = buildRequestParams();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // attempt starts at 0, so a getMaxRetries() of 0 means one try and 2 means up to
                // three, tried back to back with no pause.
                for (int attempt = 0;; attempt++) {
                    try {
                        receive(fetch(url, params), responseType);
                        return;
                    } catch (RestRuntimeException e) {
                        // Only a RestRuntimeException leads to another try, and once attempt
                        // reaches the limit it is reported as ERROR_NO_NETWORK with its message;
                        // any answer that reaches receive, an error status included, ends the
                        // loop.
                        if (attempt >= getMaxRetries()) {
                            deliver(false, null, ERROR_NO_NETWORK, e.getMessage());
                            return;
                        }
                    }
                }
            }
        });
    }

    private Object fetch(String url, List params) {
        RestTemplate rest = new RestTemplate(context, DeviceInfo.buildUserAgent(context));
        // A one-element array lets the anonymous handler write the status that is read after the
        // call; it stays 0 if no error status was seen.
        final int[] status = { 0 };
        rest.setErrorHandler(new ErrorHandler() {
            @Override
            public boolean hasError(ClientResponse response) {
                try {
                    HttpStatus.Series series = response.getStatusCode().getSeries();
                    return series == HttpStatus.Series.CLIENT_ERROR || series == HttpStatus.Series.SERVER_ERROR;
                } catch (IOException e) {
                    return true;
                }
            }

            @Override
            public void handleError(ClientResponse response) {
                try {
                    status[0] = response.getStatusCode().value();
                } catch (IOException e) {
                    status[0] = ERROR_NO_NETWORK;
                }
            }
        });
        Object body = getRequestMethod() == 0 ? rest.getForObject(url, params, "utf-8", String.class)
                : bodyOf(rest.postForEntity(url, params, "utf-8", String.class));
        // A null body is replaced by the recorded status, e.g. Integer 500 after a server error,
        // which receive reports as a failure with that code.
        return body != null ? body : Integer.valueOf(status[0]);
    }

    private static Object bodyOf(ResponseEntity entity) {
        return entity != null ? entity.getBody() : null;
    }

    private void receive(Object answer, Class<? extends JsonResponseParser> responseType) {
        if (answer instanceof Integer) {
            deliver(false, null, (Integer) answer, "");
            return;
        }
        try {
            JSONObject json = new JSONObject((String) answer);
            // A missing ret reads as -1, so an answer without it fails.
            int ret = json.optInt("ret", -1);
            String msg = json.optString("msg", "");
            if (ret != 0) {
                deliver(false, null, ret, msg);
                return;
            }
            JSONObject content = json.optJSONObject("content");
            JsonResponseParser result = (JsonResponseParser) JsonUtil.fromJson(
                    content != null ? content.toString() : "{}", responseType);
            // prepare runs on the pool thread before the outcome is posted, so whatever it sets up
            // (CalcPaymentHolder sets the pay context) is in place when onSuccess runs.
            result.prepare(context);
            deliver(true, result, 0, msg);
        } catch (Exception e) {
            deliver(false, null, -1, e.getMessage());
        }
    }

    private void deliver(final boolean success, final Object result, final int errorCode, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The request is removed from TaskManager even when canceled or without a
                // callback, so a finished request never stays registered there.
                TaskManager.getInstance().remove(BaseRequest.this);
                // A cancel before this point drops the outcome; cancel does not stop the network
                // call itself.
                if (canceled || callback == null) {
                    return;
                }
                if (success) {
                    callback.onSuccess(taskId, result, msg);
                } else {
                    callback.onFailure(taskId, errorCode, msg);
                }
            }
        });
    }
}
