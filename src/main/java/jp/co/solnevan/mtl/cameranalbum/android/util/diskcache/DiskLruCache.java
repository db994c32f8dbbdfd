/*
 * Stores bitmaps as JPEG files in one directory and evicts the least recently used ones once the
 * entry count or the summed file size passes its limit. A map from key to file path, kept in
 * access order, drives eviction, and mCacheByteSize tracks the bytes; both change only under the
 * map's lock. openCache builds the instance; put writes and records a file, while get and
 * containsKey go through findFile.
 */
package jp.co.solnevan.mtl.cameranalbum.android.util.diskcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import calvizo.core.util.IOUtil;

/**
 * サムネイル画像のディスクキャッシュ（古く使われていないものから削除する）
 */
public class DiskLruCache {

	private static final String CACHE_FILENAME_PREFIX = "cache_";

	private final File mCacheDir;
	private final int mMaxCacheItemSize;
	private final long mMaxCacheByteSize;
	private long mCacheByteSize = 0;

	/** キー → ファイルパス（アクセス順） */
	private final Map<String, String> mLinkedHashMap =
			Collections.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));

	/**
	 * キャッシュを開く
	 * @param context コンテキスト
	 * @param cacheDir キャッシュディレクトリ
	 * @param maxItemSize 最大件数
	 * @param maxByteSize 最大バイト数
	 * @return キャッシュ、ディレクトリに書き込めない場合はnull
	 */
	public static DiskLruCache openCache(Context context, File cacheDir, int maxItemSize, long maxByteSize) {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// mkdirs can fail without throwing, so only these checks decide the result: a plain file
		// at the path or a directory that can't be written gives null.
		if (cacheDir.isDirectory() && cacheDir.canWrite()) {
			return new DiskLruCache(cacheDir, maxItemSize, maxByteSize);
		}
		return null;
	}

	private DiskLruCache(File cacheDir, int maxItemSize, long maxByteSize) {
		mCacheDir = cacheDir;
		mMaxCacheItemSize = maxItemSize;
		mMaxCacheByteSize = maxByteSize;
	}

	/**
	 * 画像をキャッシュに書き込む
	 */
	public void put(String key, Bitmap data) {
		synchronized (mLinkedHashMap) {
			if (mLinkedHashMap.get(key) == null) {
				String file = createFilePath(key);
				OutputStream out = null;
				try {
					out = new FileOutputStream(file);
					// Only a successful compress records the key; the flush that follows can evict
					// this very entry if its file alone passes the byte limit.
					if (data.compress(Bitmap.CompressFormat.JPEG, 70, out)) {
						put(key, file);
						flushCache();
					}
				} catch (IOException e) {
				} finally {
					IOUtil.closeQuietly(out);
				}
			}
		}
	}

	private void put(String key, String file) {
		mLinkedHashMap.put(key, file);
		mCacheByteSize += new File(file).length();
	}

	/**
	 * 件数・容量を超えた分を古い順に削除する
	 */
	private void flushCache() {
		Iterator<Map.Entry<String, String>> it = mLinkedHashMap.entrySet().iterator();
		// The iterator starts at the least recently used entry. For example, with a 2-item limit
		// and entries A, B, C, one pass deletes A and stops, if the bytes are within the limit.
		while (it.hasNext() && (mLinkedHashMap.size() > mMaxCacheItemSize || mCacheByteSize > mMaxCacheByteSize)) {
			File file = new File(it.next().getValue());
			mCacheByteSize -= file.length();
			file.delete();
			it.remove();
		}
	}

	/**
	 * キャッシュから画像を取得する
	 * @return 画像、なければnull
	 */
	public Bitmap get(String key) {
		String file = findFile(key);
		// decodeFile gives null for a file it can't decode, so null can also mean an unreadable
		// file.
		return file == null ? null : BitmapFactory.decodeFile(file);
	}

	/**
	 * キーがキャッシュにあるか
	 */
	public boolean containsKey(String key) {
		return findFile(key) != null;
	}

	/**
	 * キーのファイルパスを返す（前回起動時に書き込まれたファイルも登録し直す）
	 */
	private String findFile(String key) {
		synchronized (mLinkedHashMap) {
			String file = mLinkedHashMap.get(key);
			if (file == null) {
				file = createFilePath(key);
				if (!new File(file).exists()) {
					return null;
				}
				put(key, file);
				flushCache();
			}
			return file;
		}
	}

	private String createFilePath(String key) {
		return new File(mCacheDir, CACHE_FILENAME_PREFIX + key).getAbsolutePath();
	}
}
