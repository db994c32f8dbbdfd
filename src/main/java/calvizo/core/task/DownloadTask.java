/*
 * Background task that fetches the bytes at one URI and turns them into a Result through the
 * subclass's getContent, with a cache in front. doInBackground uses its first parameter as the URI
 * and hands it to getData. getData checks the cache, downloads on a miss, parses, and stores
 * non-null results for maxAge milliseconds. Download failures yield null instead of an exception.
 */
package calvizo.core.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InterruptedIOException;

import calvizo.core.cache.Cache;
import calvizo.core.cache.MemoryCache;
import calvizo.core.exception.R2SystemException;
import calvizo.core.util.HttpClientUtil;

/**
 * 非同期ダウンロード用のタスク。
 * 
 * @param <Progress> {@link #publishProgress(Object...)}によって{@link #onProgressUpdate(Object...)}に渡される進捗状況の型。
 * @param <Result> {@link #doInBackground(String...)}において返される値の型。
 */
@TargetApi(4)
public abstract class DownloadTask<Progress, Result> extends AsyncTask<String, Progress, Result> implements Cloneable {

	/** デフォルトキャッシュ有効時間。 */
	private static final int DEFAULT_CACHE_MAX_AGE = 21600000; // 6時間

	/** キャッシュ有効時間。 */
	protected long maxAge = DEFAULT_CACHE_MAX_AGE;

	/** キャッシュ。 */
	protected Cache<Result> cache;

	/** コンストラクタ。 */
	public DownloadTask(Cache<Result> cache) {
		// A null argument falls back to a new in-memory cache, so cache is never null after
		// construction.
		if(cache == null) {
			this.cache = new MemoryCache<Result>();
		} else {
			this.cache = cache;
		}
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Result doInBackground(String... params) {
		// Only the first parameter is used; executing with no parameters throws
		// ArrayIndexOutOfBoundsException.
		String uri = params[0];
		return getData(uri);
	}

	/**
	 * URIからデータを取得する。
	 * <p>
	 * キャッシュからの取得を試み、<br>
	 * キャッシュが見つからない場合は、URIからデータを取得する。<br>
	 * さらに、各クラスの固有実装によって本来のデータタイプに解析する。<br>
	 * 必要に応じてキャッシュに設定する。
	 * 
	 * @param uri URI
	 * @return 新しい結果
	 */
	protected Result getData(String uri) {
		Result data = cache.get(uri);
		if(data != null) {
			return data;
		}
		byte[] bytes = null;
		try {
			bytes = HttpClientUtil.getContentAsBytes(uri);
			data = getContent(bytes);
			if(data != null) {
				cache.set(uri, data, maxAge);
			}
		} catch (R2SystemException e) {
			// Failures caused by thread or I/O interruption are not logged; every other system
			// failure is logged as a warning.
			if(!((e.getCause() instanceof InterruptedException) || (e.getCause() instanceof InterruptedIOException))) {
				Log.w("r2core", e);
			}
			data = null;
		}
		return data;
	}

	/**
	 * URIから取得したデータから本来のデータを解析して取得する。
	 * 
	 * @param content データ
	 * @return 本来のデータ
	 */
	protected abstract Result getContent(byte[] content);

	/**
	 * サポート外とする。
	 * 
	 * @return 常に{@code null}
	 */
	@Override
	public Object clone() {
		Log.e("r2core", "Not supported.");
		return null;
	}

}
