/*
 * Pool job for one displayImage call: it tries loadFromDisk and calls loadFromNetwork only when
 * that returns false, so a cached or already handled request never goes online.
 */
package image.loader;

/** 图片加载任务 */
class LoadTask implements Runnable {

    final ImageLoader loader;

    final String key;

    final ImageLoader.Callback callback;

    final Object token;

    LoadTask(ImageLoader loader, String key, ImageLoader.Callback callback, Object token) {
        super();
        this.loader = loader;
        this.key = key;
        this.callback = callback;
        this.token = token;
    }

    @Override
    public void run() {
        if (loader.loadFromDisk(key, callback, token)) {
            return;
        }
        // 从网络加载
        loader.loadFromNetwork(key, callback, token);
    }
}
