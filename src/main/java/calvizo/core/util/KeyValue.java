package calvizo.core.util;

import android.annotation.TargetApi;

/**
 * <pre>
 * Key-value pair.
 * </pre>
 * @param <K> key type
 * @param <V> value type
 * @see KeyValueUtil
 */
@TargetApi(4)
public class KeyValue<K, V> {

    public K key;
    public V value;

    public KeyValue(K key, V value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Spinner 等の表示用に value を返す。
     */
    @Override
    public String toString() {
        return String.valueOf(value);
    }

}
