/*
 * Names pool threads "ImageLoader #1", "ImageLoader #2" and so on; the AtomicInteger keeps the
 * numbers unique when threads are created concurrently.
 */
package image.loader;

import java.util.concurrent.atomic.AtomicInteger;

// 创建线程
class LoadThreadFactory implements java.util.concurrent.ThreadFactory {

    private final AtomicInteger counts = new AtomicInteger(1);

    LoadThreadFactory(ImageLoader loader) {
        super();
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "ImageLoader #" + counts.getAndIncrement());
    }
}
