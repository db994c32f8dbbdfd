package calvizo.core.cache;

/**
 * キャッシュ。
 *
 * @param <V> キャッシュする値の型
 */
public interface Cache<V> {

    /**
     * 値を取得する。
     *
     * @param key キー
     * @return 値（無いか有効期限切れなら{@code null}）
     */
    V get(String key);

    /**
     * 値を設定する。
     *
     * @param key キー
     * @param value 値
     * @param maxAge 有効時間（ミリ秒）
     */
    void set(String key, V value, long maxAge);

    /**
     * 全て削除する。
     */
    void clear();

}
