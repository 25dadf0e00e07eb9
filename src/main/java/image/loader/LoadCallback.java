/*
 * Error handler for one image download that carries the request's callback, key and token. A
 * failed HTTP response thus reaches ImageLoader.Callback.onFailure with the same key and token the
 * caller passed to displayImage.
 */
package image.loader;

import java.io.IOException;

import rest.client.ClientResponse;
import rest.client.ErrorHandler;
import rest.http.HttpStatus;

/** 图片加载回调 */
class LoadCallback implements ErrorHandler {
    final ImageLoader.Callback callback;

    final String key;

    final Object token;

    LoadCallback(ImageLoader loader, ImageLoader.Callback callback, String key, Object token) {
        super();
        this.callback = callback;
        this.key = key;
        this.token = token;
    }

    @Override
    public void handleError(ClientResponse response) {
        callback.onFailure(key, token);
    }

    @Override
    public boolean hasError(ClientResponse response) {
        try {
            // A null response counts as an error. Any 4xx or 5xx series sends it to handleError, which
            // calls onFailure.
            return response == null || response.getStatusCode().getSeries() == HttpStatus.Series.CLIENT_ERROR
                    || response.getStatusCode().getSeries() == HttpStatus.Series.SERVER_ERROR;
        } catch (IOException e) {
            // If the status cannot be read, the response is not treated as an error and
            // handleError is skipped.
            e.printStackTrace();
        }
        return false;
    }
}
