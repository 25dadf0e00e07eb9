/*
 * Process-wide image loader: displayImage queues a LoadTask on a small thread pool. The task tries
 * the disk cache and falls back to an HTTP download that is written to disk and decoded from
 * there. Each decoded bitmap goes into the memory cache, which getCachedBitmap reads on the
 * calling thread. Callback methods run on the pool thread, and a true isHandled ends a stage
 * before any work.
 */
package image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import rest.RestRuntimeException;
import rest.RestTemplate;

/** 图片加载器 */
public final class ImageLoader {
    /**
     * 
     * 图片加载回调
     */
    public interface Callback {

        void onFailure(String key, Object token);

        void onSuccess(String key, Object token, Bitmap bitmap);

        boolean isHandled(String key, Object token);
    }

    private Context context;

    private DiskCache diskCache;

    private MemoryCache memoryCache;

    private BitmapDecoder decoder;

    private static ImageLoader instance;

    /**
     * 获取对象
     * 
     * @param context
     *            传入application的context
     */
    public static ImageLoader getInstance(Context context) {
        // Double-checked creation: the first caller's context decides the application context,
        // screen size and cache directory for every later caller.
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private ThreadPoolExecutor executor = null;

    private ImageLoader(Context context) {
        super();
        this.context = context.getApplicationContext();
        decoder = new BitmapDecoder(context);
        memoryCache = new MemoryCache();
        diskCache = new DiskCache(context, "examplepay/wallet/image_cache", new OldFileFinder(this));
    }

    private void execute(Runnable command) {
        if (executor == null) {
            ThreadFactory threadFactory = new LoadThreadFactory(this);
            RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardOldestPolicy();
            // Built on first use. With an unbounded LinkedBlockingQueue, tasks wait in the queue
            // once three threads are busy, so the pool does not grow toward six threads while the
            // queue accepts work.
            executor = new ThreadPoolExecutor(3, 6, 10, TimeUnit.SECONDS,
                    new LinkedBlockingQueue(), threadFactory, handler);
        }
        executor.execute(command);
    }

    /**
     * True for null, empty or all-whitespace text such as " \t".
     */
    private boolean isBlank(String text) {
        if (TextUtils.isEmpty(text)) {
            return true;
        }
        int size = text.length();
        int pos = 0;
        while (pos < size) {
            if (!Character.isWhitespace(text.charAt(pos))) {
                return false;
            }
            pos++;
        }
        return true;
    }

    /**
     * Returns true when the request ends here, either already handled or decoded from disk. A
     * missing file or a failed decode returns false, and LoadTask then tries the network.
     */
    final boolean loadFromDisk(String key, Callback callback, Object token) {
        if (callback != null && callback.isHandled(key, token)) {
            return true;
        }
        File file = diskCache.getFile(key);
        if (file == null || !file.exists()) {
            return false;
        }
        Bitmap bitmap = null;
        try {
            bitmap = decoder.decodeFile(file);
        } catch (IOException e) {
            // ignore
        }
        if (bitmap != null) {
            memoryCache.put(key, bitmap);
            memoryCache.trim();
            if (callback != null) {
                callback.onSuccess(key, token, bitmap);
            }
            return true;
        }
        return false;
    }

    final void loadFromNetwork(String key, Callback callback, Object token) {
        if (callback != null && callback.isHandled(key, token)) {
            return;
        }
        // A fresh RestTemplate per download, with LoadCallback as error handler so HTTP errors
        // reach onFailure.
        RestTemplate restTemplate = new RestTemplate(context, "Apache-HttpClient/Android");
        restTemplate.setErrorHandler(new LoadCallback(this, callback, key, token));
        byte[] bytes = null;
        try {
            bytes = (byte[]) restTemplate.getForObject(key, null, "utf-8", byte[].class);
        } catch (RestRuntimeException e) {
            e.printStackTrace();
        }
        // A caught RestRuntimeException or a null body ends the load here without onSuccess;
        // onFailure runs only through the error handler.
        if (bytes == null) {
            return;
        }
        diskCache.put(key, bytes);
        // Decoding the stored file rather than the raw bytes applies the same sample size as a
        // disk hit; a failed decode gives no callback.
        File file = diskCache.getFile(key);
        if (file == null || !file.exists()) {
            return;
        }
        Bitmap bitmap = null;
        try {
            bitmap = decoder.decodeFile(file);
        } catch (IOException e) {
        }
        if (bitmap != null) {
            memoryCache.put(key, bitmap);
            memoryCache.trim();
            if (callback != null) {
                callback.onSuccess(key, token, bitmap);
            }
        }
    }

    /** 从内存获取图片，可运行在ui线程。没有时返回null。 */
    public Bitmap getCachedBitmap(String key) {
        // Blank keys such as "" or " " never reach memoryCache.
        if (isBlank(key)) {
            return null;
        }
        return memoryCache.get(key);
    }

    /** 加载图片，可运行在ui线程 */
    public void displayImage(String key, Callback callback, Object token) {
        // Returns at once; the callback fires later on a pool thread.
        execute(new LoadTask(this, key, callback, token));
    }
}
