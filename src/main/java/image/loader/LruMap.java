/*
 * LinkedHashMap capped at 15 strong entries: an insert that makes 16 moves the eldest into
 * MemoryCache.cache as a SoftReference. The eldest entry is the least recently used only when
 * accessOrder is true.
 */
package image.loader;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("serial")
final class LruMap extends LinkedHashMap {

    LruMap(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected boolean removeEldestEntry(Map.Entry eldest) {
        if (size() > 15) {
            MemoryCache.cache.put(eldest.getKey(), new SoftReference(eldest.getValue()));
            return true;
        } else {
            return false;
        }
    }
}
