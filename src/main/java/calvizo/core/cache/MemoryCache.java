/*
 * Keeps entries in memory in an LruHashMap keyed by string, each with an absolute expiry. Expired
 * entries are not swept; get removes one only when that key is asked for.
 */
package calvizo.core.cache;

import calvizo.core.util.LruHashMap;

/**
 * メモリキャッシュ（LRU）。
 *
 * @param <V> キャッシュする値の型
 */
public class MemoryCache<V> implements Cache<V> {

    /** 保持する最大件数。 */
    private static final int LIMIT_SIZE = 32;

    /**
     * Built with limit 32; every access goes through a method synchronized on this instance.
     */
    private final LruHashMap<String, CacheEntry<V>> mMap = new LruHashMap<String, CacheEntry<V>>(LIMIT_SIZE);

    @Override
    public synchronized V get(String key) {
        CacheEntry<V> entry = mMap.get(key);
        if (entry == null) {
            return null;
        }
        if (entry.isExpired()) {
            mMap.remove(key);
            return null;
        }
        return entry.value;
    }

    @Override
    public void set(String key, V value, long maxAge) {
        // Not synchronized itself; it only builds the entry with now + maxAge before the
        // synchronized put.
        put(key, new CacheEntry<V>(value, System.currentTimeMillis() + maxAge));
    }

    /**
     * Package-private so HybridCache can insert an entry whose expiry came from a file.
     */
    synchronized void put(String key, CacheEntry<V> entry) {
        mMap.put(key, entry);
    }

    @Override
    public synchronized void clear() {
        mMap.clear();
    }

}
