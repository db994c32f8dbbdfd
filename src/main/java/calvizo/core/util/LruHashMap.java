/*
 * A LinkedHashMap kept in access order that drops its least recently used entry once it holds more
 * than limitSize entries.
 */
package calvizo.core.util;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <pre>
 * LRU LinkedHashMap.
 * </pre>
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class LruHashMap<K, V> extends LinkedHashMap<K, V> {
    private static final long serialVersionUID = 1L;

    protected final int limitSize;
    protected static final int DEFAULT_INITIAL_CAPACITY = 16;
    protected static final float DEFAULT_LOAD_FACTOR = 0.75f;

    public LruHashMap(int limitSize) {
        this(limitSize, DEFAULT_INITIAL_CAPACITY, DEFAULT_LOAD_FACTOR);
    }

    public LruHashMap(int limitSize, int initialCapacity, float loadFactor) {
        // The true flag orders entries by access, so reading or re-putting a key moves it to the
        // newest end.
        super(initialCapacity, loadFactor, true);
        this.limitSize = limitSize;
    }

    public int getLimitSize() {
        return limitSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // This is checked after each insertion. With limitSize 2, putting a third key makes size
        // 3, so the eldest entry is removed.
        if (size() > limitSize) {
            return true;
        }
        return false;
    }
}
