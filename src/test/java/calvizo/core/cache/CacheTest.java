/*
 * Tests the cache layer under a simulated Android runtime. It covers a size-bounded in-memory
 * cache with a lifetime per entry, a file cache that keeps entries in the app cache directory
 * across instances, and a hybrid cache that reads file entries into memory. It also covers a
 * helper that preloads URIs through clones of a download task. Most checks write through one
 * instance and read through a fresh one, or read again after clear. That way persistence, eviction
 * and expiry are seen only from outside.
 */
package calvizo.core.cache;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import calvizo.core.cache.FileCache.BitmapCacheEntry;
import calvizo.core.cache.FileCache.OnBitmapCacheEntryListener;
import calvizo.core.task.DownloadTask;
import calvizo.core.util.CacheUtil;
import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;

/** MemoryCache, FileCache, HybridCache, LruHashMap, CacheUtil */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class CacheTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void memoryCacheKeepsRecent32UntilExpiry() {
		MemoryCache<String> c = new MemoryCache<String>();
		for (int i = 0; i < 32; i++) {
			c.set("k" + i, "v" + i, 60000);
		}
		// Reading k0 after filling 32 entries makes it recently used. So when k32 is added as the
		// 33rd entry, k1 is evicted instead of k0.
		assertEquals("v0", c.get("k0"));
		c.set("k32", "v32", 60000);
		assertNull(c.get("k1"));
		assertEquals("v0", c.get("k0"));
		// A negative lifetime stores the entry already expired, so the next get returns null.
		c.set("old", "x", -1);
		assertNull(c.get("old"));
		c.clear();
		assertNull(c.get("k32"));
	}

	@Test
	public void fileCacheKeepsBitmapsUntilExpiry() {
		FileCache.OnBitmapCacheListener png = new FileCache.OnBitmapCacheListener(Bitmap.CompressFormat.PNG, 100);
		// This instance is dropped right after set. The read through a fresh instance at 57
		// therefore proves the bitmap was written to disk, not just held in the object.
		new FileCache<Bitmap>(mApp, png).set("http://a/1", Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888), 60000);
		FileCache<Bitmap> c = new FileCache<Bitmap>(mApp, png);
		assertEquals(8, c.get("http://a/1").getWidth());
		c.set("http://a/2", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), -1);
		assertNull(c.get("http://a/2"));
		// After a/2 was stored expired and then read, the r2cache directory under the app cache
		// dir holds exactly one file.
		assertEquals(1, new File(mApp.getCacheDir(), "r2cache").list().length);
		c.clear();
		assertNull(c.get("http://a/1"));
	}

	@Test
	public void hybridCacheLoadsFromFileIntoMemory() {
		BitmapCacheEntry e = new BitmapCacheEntry();
		e.mBitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
		new HybridCache<BitmapCacheEntry>(mApp, new OnBitmapCacheEntryListener()).set("u", e, 60000);
		HybridCache<BitmapCacheEntry> c = new HybridCache<BitmapCacheEntry>(mApp, new OnBitmapCacheEntryListener());
		assertEquals(4, c.get("u").mBitmap.getHeight());
		// A separate FileCache with the same listener clears only the files. The get at 73 still
		// succeeds, which shows the earlier get copied the entry into c's memory.
		new FileCache<BitmapCacheEntry>(mApp, new OnBitmapCacheEntryListener()).clear();
		assertNotNull(c.get("u"));
		// Clearing the hybrid cache empties both layers, so nothing is reloaded from memory or
		// disk.
		c.clear();
		assertNull(c.get("u"));
	}

	@Test
	public void preloadRunsACloneOfTheTaskPerUri() throws Exception {
		MemoryCache<String> cache = new MemoryCache<String>();
		cache.set("u1", "one", 60000);
		cache.set("u2", "two", 60000);
		List<String> done = Collections.synchronizedList(new ArrayList<String>());
		CacheUtil.preload(new Task(cache, done), Arrays.asList("u1", "u2"));
		// Polls at most 500 times, 10 ms apart (about 5 s). Each pass idles the main looper so the
		// posted onPostExecute callbacks can run.
		for (int i = 0; i < 500 && done.size() < 2; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Compared as sets because the clones may finish in any order.
		assertEquals(new HashSet<String>(Arrays.asList("one", "two")), new HashSet<String>(done));
	}

	/**
	 * getContent returns null, so the results "one" and "two" can only come from the cache entries
	 * set at 81 and 82.
	 */
	static class Task extends DownloadTask<Void, String> {
		final List<String> mDone;

		Task(Cache<String> cache, List<String> done) {
			super(cache);
			mDone = done;
		}

		@Override
		protected String getContent(byte[] content) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			mDone.add(result);
		}

		/**
		 * Each clone shares this task's cache and result list. So every task that preload starts
		 * reports into the same list.
		 */
		@Override
		public Object clone() {
			return new Task(cache, mDone);
		}
	}
}
