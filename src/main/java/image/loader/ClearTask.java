/*
 * Runnable that calls the static MemoryCache.clear() when run.
 */
package image.loader;

/** 清除收集引用线程 */
final class ClearTask implements Runnable {

    ClearTask() {
        super();
    }

    @Override
    public void run() {
        MemoryCache.clear();
    }
}
