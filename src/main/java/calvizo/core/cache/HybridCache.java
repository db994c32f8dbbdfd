/*
 * Two-level cache with an in-memory layer in front of the file cache. Reads try memory first, and
 * on a miss they copy the file entry into memory with its original expiry. Writes and clears go to
 * both layers, memory first.
 */
package calvizo.core.cache;

import android.content.Context;

/**
 * メモリキャッシュを前に置いたファイルキャッシュ。
 *
 * @param <V> キャッシュする値の型
 */
public class HybridCache<V> implements Cache<V> {

    private final MemoryCache<V> mMemoryCache = new MemoryCache<V>();
    private final FileCache<V> mFileCache;

    public HybridCache(Context context, FileCache.OnCacheListener<V> listener) {
        mFileCache = new FileCache<V>(context, listener);
    }

    @Override
    public V get(String key) {
        V value = mMemoryCache.get(key);
        if (value == null) {
            // ファイルにあればメモリにも載せる（有効期限はファイルのまま）
            CacheEntry<V> entry = mFileCache.getEntry(key);
            if (entry != null) {
                mMemoryCache.put(key, entry);
                value = entry.value;
            }
        }
        return value;
    }

    @Override
    public void set(String key, V value, long maxAge) {
        // Each layer computes now + maxAge on its own, so the two expiry times can differ by the
        // time between these calls.
        mMemoryCache.set(key, value, maxAge);
        mFileCache.set(key, value, maxAge);
    }

    @Override
    public void clear() {
        mMemoryCache.clear();
        mFileCache.clear();
    }

}
