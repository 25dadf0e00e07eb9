/*
 * Two-tier bitmap cache: recent bitmaps sit in this instance's LruMap, older ones are found in the
 * static soft-reference map that every instance shares. put and get are synchronized on the
 * instance, while the static map relies on ConcurrentHashMap for concurrent access.
 */
package image.loader;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** 内存cache: the 15 latest bitmaps held strongly (LruMap), older ones as soft references */
final class MemoryCache {

    /** Bitmaps pushed out of the strong tier; the garbage collector may take them. */
    static final Map cache = new ConcurrentHashMap();

    private final LruMap lruMap = new LruMap(16, 0.75f, true);

    /** Drops the soft references whose bitmaps were collected. */
    static void clear() {
        for (Iterator iterator = cache.values().iterator(); iterator.hasNext();) {
            // A cleared reference means the collector took the bitmap, so its key is removed and
            // the map keeps no dead entries.
            if (((SoftReference) iterator.next()).get() == null) {
                iterator.remove();
            }
        }
    }

    @SuppressWarnings("unchecked")
    synchronized void put(String key, Bitmap bitmap) {
        // Removing the soft entry first keeps each key in only one tier at a time.
        cache.remove(key);
        lruMap.put(key, bitmap);
    }

    void trim() {
        new ClearTask().run();
    }

    /**
     * The strong tier is checked first; a missing or collected soft entry yields null.
     */
    synchronized Bitmap get(String key) {
        Bitmap bitmap = (Bitmap) lruMap.get(key);
        if (bitmap == null) {
            SoftReference reference = (SoftReference) cache.get(key);
            bitmap = reference != null ? (Bitmap) reference.get() : null;
        }
        return bitmap;
    }
}
