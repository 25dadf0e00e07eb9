/*
 * Shows a cached bitmap at once, or asks ImageLoader to fetch it with the url as both key and
 * token; on success the bitmap is set unless the view has moved to another url meanwhile.
 */
package pay.keyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import image.loader.ImageLoader;

/** An ImageView that shows the image at a url, loaded through ImageLoader. */
public class PluginImageView extends ImageView implements ImageLoader.Callback {

    private String imageUrl;

    public PluginImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        imageUrl = url;
        ImageLoader loader = ImageLoader.getInstance(getContext());
        Bitmap bitmap = loader.getCachedBitmap(url);
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            loader.displayImage(url, this, url);
        }
    }

    public void onFailure(String key, Object token) {
    }

    public void onSuccess(String key, Object token, final Bitmap bitmap) {
        // The bitmap is set through post so it runs on the view's thread, and the url check runs
        // there against the latest imageUrl.
        post(new Runnable() {
            public void run() {
                if (!isHandled(key, token)) {
                    setImageBitmap(bitmap);
                }
            }
        });
    }

    /** A load for a url this view no longer shows is dropped. */
    public boolean isHandled(String key, Object token) {
        return !token.equals(imageUrl);
    }
}
