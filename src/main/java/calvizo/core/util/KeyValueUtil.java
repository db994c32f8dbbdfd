package calvizo.core.util;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * KeyValue utility.
 * </pre>
 * @see KeyValue
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class KeyValueUtil {

    protected KeyValueUtil() {
    }

    /**
     * Find key-value.
     * @param keyValueList the key value list that contains the key value
     * @param key the key value to find
     * @param <K> key type
     * @param <V> value type
     * @return if not found, null.
     */
    public static <K, V> KeyValue<K, V> findKeyValue(List<KeyValue<K, V>> keyValueList, K key) {
        // The first matching entry wins and later duplicates are ignored. A null key finds
        // nothing, but an entry whose key is null throws NullPointerException.
        KeyValue<K, V> retKeyValue = null;
        for (KeyValue<K, V> keyValue : keyValueList) {
            if (keyValue.key.equals(key)) {
                retKeyValue = keyValue;
                break;
            }
        }
        return retKeyValue;
    }

    /**
     * Create KeyValueContext.
     * @param <K> key type
     * @param <V> value type
     * @return KeyValueContext
     */
    public static <K, V> KeyValueContext<K, V> list() {
        // Usage: list().add(k1, v1).add(k2, v2).get().
        return new KeyValueContext<K, V>();
    }

    /**
     * KeyValueContext class.
     * @param <K> key type
     * @param <V> value type
     */
    public static class KeyValueContext<K, V> {
        /**
         * get() returns this same list instance. Calling add() after get() also changes the list
         * the caller already holds.
         */
        List<KeyValue<K, V>> list = new ArrayList<KeyValue<K, V>>();

        /**
         * Add KeyValue instance to list.
         * @param key key
         * @param value value
         * @return this
         */
        public KeyValueContext<K, V> add(K key, V value) {
            list.add(new KeyValue<K, V>(key, value));
            return this;
        }

        /**
         * Get list.
         * @return key-value list
         */
        public List<KeyValue<K, V>> get() {
            return list;
        }
    }
}
