/*
 * Immutable pair of a cached value and its absolute expiry time in epoch milliseconds, checked
 * against the system clock.
 */
package calvizo.core.cache;

/**
 * 値と有効期限（エポックミリ秒）の組。
 */
class CacheEntry<V> {

    final V value;
    final long expires;

    CacheEntry(V value, long expires) {
        this.value = value;
        this.expires = expires;
    }

    boolean isExpired() {
        return System.currentTimeMillis() > expires;
    }

}
