package image.loader;

import java.io.IOException;

import pay.wallet.base.core.net.client.ClientResponse;
import pay.wallet.base.core.net.client.ErrorHandler;
import pay.wallet.base.core.net.http.HttpStatus;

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
    public void onError(ClientResponse response) {
        callback.onFailure(key, token);
    }

    @Override
    public boolean hasError(ClientResponse response) {
        try {
            // A null response counts as an error. Any 4xx or 5xx series sends it to onError, which
            // calls onFailure.
            return response == null || response.getStatus().getSeries() == HttpStatus.Series.CLIENT_ERROR
                    || response.getStatus().getSeries() == HttpStatus.Series.SERVER_ERROR;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If reading the status throws, the response is treated as having no error.
        return false;
    }
}
