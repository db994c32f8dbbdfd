/*
 * Stores each cache entry as one file under the app cache directory, named by a digest of the key.
 * Each file holds an 8-byte expiry time written by DataOutputStream, followed by whatever the
 * OnCacheListener writes, and reading consumes them in the same order. A read deletes any file
 * that is expired, unreadable or decoded to null, so stale files are removed lazily. All file
 * access goes through synchronized methods of the instance. The nested listeners turn Bitmaps into
 * compressed image bytes and back.
 */
package calvizo.core.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import calvizo.core.exception.R2SystemException;
import calvizo.core.util.DigestUtil;
import calvizo.core.util.IOUtil;

/**
 * ファイルキャッシュ。
 * <p>
 * アプリのキャッシュディレクトリに、キーのMD5をファイル名として
 * 有効期限（long）と{@link OnCacheListener}が書き出した値を保存する。
 *
 * @param <V> キャッシュする値の型
 */
public class FileCache<V> implements Cache<V> {

    /** キャッシュディレクトリ名。 */
    private static final String CACHE_DIR = "r2cache";

    /**
     * Created on the first set, not in the constructor; getEntry and clear both cope with it being
     * absent.
     */
    private final File mDir;
    /**
     * Owns the value format: whatever onSave writes after the expiry long, onLoad must read back.
     */
    private final OnCacheListener<V> mListener;

    public FileCache(Context context, OnCacheListener<V> listener) {
        mDir = new File(context.getCacheDir(), CACHE_DIR);
        mListener = listener;
    }

    @Override
    public V get(String key) {
        // Goes through getEntry, which also deletes stale or broken files.
        CacheEntry<V> entry = getEntry(key);
        return entry == null ? null : entry.value;
    }

    /**
     * Package-private so HybridCache can copy the entry, with its stored expiry, into memory.
     * Returns null when the file is missing, expired, fails to read, or is decoded to null; in
     * each of these cases except the missing file, the file is deleted.
     */
    synchronized CacheEntry<V> getEntry(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        CacheEntry<V> entry = null;
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            // The expiry must be read first, matching the writeLong in set, which leaves the
            // stream positioned at the listener's payload.
            long expires = in.readLong();
            // A file is still valid at exactly its expiry millisecond, the same boundary
            // CacheEntry.isExpired uses.
            if (System.currentTimeMillis() <= expires) {
                V value = mListener.onLoad(in);
                if (value != null) {
                    entry = new CacheEntry<V>(value, expires);
                }
            }
        } catch (IOException e) {
            Log.w("r2core", e);
        } finally {
            IOUtil.closeQuietly(in);
        }
        // Deleting here covers expired, corrupt and undecodable files alike, so the next get finds
        // no file.
        if (entry == null) {
            file.delete();
        }
        return entry;
    }

    /**
     * Stores expiry as now + maxAge; for example, maxAge 60000 stores a time one minute ahead.
     * Failures are only logged. If the directory cannot be made, nothing is written. If writing or
     * the listener fails, the partial file is deleted so getEntry never reads a truncated entry.
     */
    @Override
    public synchronized void set(String key, V value, long maxAge) {
        if (!mDir.isDirectory() && !mDir.mkdirs()) {
            return;
        }
        File file = getFile(key);
        boolean saved = false;
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            out.writeLong(System.currentTimeMillis() + maxAge);
            mListener.onSave(value, out);
            // Flushing before marking success makes buffered bytes that fail to reach the file
            // count as a failure, leaving saved false.
            out.flush();
            saved = true;
        } catch (IOException e) {
            Log.w("r2core", e);
        } finally {
            IOUtil.closeQuietly(out);
        }
        if (!saved) {
            file.delete();
        }
    }

    @Override
    public synchronized void clear() {
        // listFiles returns null when the directory does not exist yet, hence the check; the
        // directory itself is kept.
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Maps a key to its file. When the digest call throws, it falls back to the hex form of the
     * key's hashCode; for example, "a" has hash 97 and gives "61".
     */
    private File getFile(String key) {
        String name;
        try {
            name = DigestUtil.digest(key, "MD5");
        } catch (R2SystemException e) {
            name = Integer.toHexString(key.hashCode());
        }
        return new File(mDir, name);
    }

    /**
     * 値とストリームの相互変換。
     *
     * @param <V> 値の型
     */
    public interface OnCacheListener<V> {
        /**
         * Writes the value after the expiry long; throwing IOException makes set delete the file.
         */
        void onSave(V value, OutputStream out) throws IOException;

        /**
         * Reads from just after the expiry long; returning null makes getEntry treat the entry as
         * absent and delete the file.
         */
        V onLoad(InputStream in) throws IOException;
    }

    /**
     * {@link Bitmap}を指定の形式・品質で保存する。
     */
    public static class OnBitmapCacheListener implements OnCacheListener<Bitmap> {
        /**
         * Applied to every saved bitmap; a null format falls back to JPEG in compress.
         */
        private final CompressFormat mFormat;
        private final int mQuality;

        public OnBitmapCacheListener(CompressFormat format, int quality) {
            mFormat = format;
            mQuality = quality;
        }

        @Override
        public void onSave(Bitmap value, OutputStream out) throws IOException {
            compress(value, mFormat, mQuality, out);
        }

        @Override
        public Bitmap onLoad(InputStream in) throws IOException {
            // decodeStream returns null for undecodable data, which getEntry turns into deleting
            // the file.
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * {@link BitmapCacheEntry}をその形式・品質で保存する。
     */
    public static class OnBitmapCacheEntryListener implements OnCacheListener<BitmapCacheEntry> {
        @Override
        public void onSave(BitmapCacheEntry value, OutputStream out) throws IOException {
            // Each entry carries its own format and quality instead of a per-listener setting.
            compress(value.mBitmap, value.mCompressFormat, value.mQuality, out);
        }

        /**
         * The format and quality are not stored in the file, so a loaded entry always has the
         * defaults JPEG and 100, whatever it was saved with.
         */
        @Override
        public BitmapCacheEntry onLoad(InputStream in) throws IOException {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            BitmapCacheEntry entry = new BitmapCacheEntry();
            entry.mBitmap = bitmap;
            return entry;
        }
    }

    /**
     * 画像と、その保存形式・品質。
     */
    public static class BitmapCacheEntry {
        public Bitmap mBitmap;
        /**
         * Defaults used when the caller does not set them, and on every entry read back from a
         * file.
         */
        public CompressFormat mCompressFormat = CompressFormat.JPEG;
        public int mQuality = 100;
    }

    /**
     * Shared by both bitmap listeners; turns a false return from Bitmap.compress into an
     * IOException so set deletes the partial file.
     */
    private static void compress(Bitmap bitmap, CompressFormat format, int quality, OutputStream out)
            throws IOException {
        if (!bitmap.compress(format == null ? CompressFormat.JPEG : format, quality, out)) {
            throw new IOException("Failed to compress bitmap.");
        }
    }

}
