package app.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.io.IOException;
import java.util.List;

import pay.util.JsonUtil;
import payment.sdk.core.base.beans.JsonResponseParser;
import rest.RestRuntimeException;
import rest.RestTemplate;
import rest.client.ClientResponse;
import rest.client.ErrorHandler;
import rest.http.HttpStatus;

/**
 * A request to the SDK's server, sent on a thread of its own through rest.RestTemplate: the
 * parameters of buildRequestParams go to getUrl() (method 0 GET, else POST), tried again up to
 * getMaxRetries() times; the JSON answer is bound onto the response class and handed to the
 * callback on the main thread, or the error (an HTTP status, or -1) is.
 */
public abstract class BaseRequest {

    protected Context context;

    private PluginCallback callback;

    public BaseRequest(Context context) {
        this.context = context;
    }

    public abstract List buildRequestParams();

    public abstract int getRequestMethod();

    public abstract int getMaxRetries();

    public abstract String getUrl();

    public void setResponseCallback(PluginCallback callback) {
        this.callback = callback;
    }

    public void sendRequest(final Class<? extends JsonResponseParser> responseClass) {
        new Thread("request " + getClass().getSimpleName()) {
            @Override
            public void run() {
                int errorCode = -1;
                String message = "";
                for (int attempt = 0; attempt <= getMaxRetries(); attempt++) {
                    StatusHandler statusHandler = new StatusHandler();
                    RestTemplate restTemplate = new RestTemplate(context, null);
                    restTemplate.setErrorHandler(statusHandler);
                    try {
                        String body = getRequestMethod() == 0
                                ? (String) restTemplate.getForObject(getUrl(), buildRequestParams(), "utf-8", String.class)
                                : (String) restTemplate.postForEntity(getUrl(), buildRequestParams(), "utf-8", String.class).getBody();
                        if (body != null) {
                            JsonResponseParser response = (JsonResponseParser) JsonUtil.fromJson(body, responseClass);
                            response.prepare(context);
                            deliver(response, 0, null);
                            return;
                        }
                        errorCode = statusHandler.status;
                    } catch (RestRuntimeException e) {
                        message = e.getMessage();
                    } catch (JSONException e) {
                        message = e.getMessage();
                    }
                }
                deliver(null, errorCode, message);
            }
        }.start();
    }

    private void deliver(final JsonResponseParser response, final int errorCode, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (callback == null) {
                    return;
                }
                if (response != null) {
                    callback.onSuccess(0, response, "");
                } else {
                    callback.onFailure(0, errorCode, message);
                }
            }
        });
    }

    /** Counts 4xx and 5xx answers as errors and keeps their status. */
    private static class StatusHandler implements ErrorHandler {
        int status = -1;

        public boolean hasError(ClientResponse response) {
            try {
                status = response.getStatusCode().value();
                HttpStatus.Series series = response.getStatusCode().getSeries();
                return series == HttpStatus.Series.CLIENT_ERROR || series == HttpStatus.Series.SERVER_ERROR;
            } catch (IOException e) {
                return true;
            }
        }

        public void handleError(ClientResponse response) {
        }
    }
}
