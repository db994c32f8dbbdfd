/*
 * Writes a Bitmap to a path as a full-quality JPEG and can then register the file with the media
 * store. saveJpgFile creates parent directories, replaces any existing file and compresses the
 * bitmap. When asked, it calls addGalleryJpg, which tries a direct ContentResolver insert and
 * falls back to a MediaScanner scan if that throws. Subclasses can override the two empty onFinish
 * hooks to learn how registration ended; the scan hook runs later, from the scanner's callback.
 */
package jp.co.solnevan.mtl.cameran.common.android.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.MediaColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import calvizo.core.exception.R2SystemException;
import calvizo.core.util.IOUtil;

public class SaveJpgUtil {

	/**
	 * Shared by both getInstance overloads: whichever runs first fixes the context, and later
	 * calls return the same object and ignore their argument.
	 */
	private static SaveJpgUtil sInstance;

	protected Context mContext;

	public SaveJpgUtil(Context context) {
		mContext = context;
	}

	public synchronized static SaveJpgUtil getInstance(Activity context) {
		if (sInstance == null) {
			// Stores the application context rather than the Activity, unlike the Context
			// overload, which keeps whatever it is given.
			sInstance = new SaveJpgUtil(context.getApplicationContext());
		}
		return sInstance;
	}

	public synchronized static SaveJpgUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SaveJpgUtil(context);
		}
		return sInstance;
	}

	public void saveJpgFileAndAddGallery(String filepath, Bitmap bmp) throws R2SystemException {
		saveJpgFile(filepath, bmp, true);
	}

	/**
	 * JPEGで保存し、保存後にビットマップをrecycleする
	 *
	 * @param filepath
	 * @param bmp
	 * @param addGallery
	 * @throws R2SystemException
	 */
	public void saveJpgFile(String filepath, Bitmap bmp, boolean addGallery) throws R2SystemException {
		FileOutputStream fos = null;
		try {
			File file = new File(filepath);
			// ディレクトリが存在しないときは作成する
			file.getParentFile().mkdirs();
			if (file.exists()) {
				file.delete();
			}
			fos = new FileOutputStream(filepath);
			// Quality 100 is the maximum JPEG setting; flush follows so the bytes reach the file
			// before its length is read for the gallery entry.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			Logger.d("saveJpgFile success: %s size:%dx%d", filepath, bmp.getWidth(),
					bmp.getHeight());

			if (addGallery) {
				this.addGalleryJpg(file);
				Logger.d("addGallery success: %s", file.getPath());
			}

		} catch (FileNotFoundException e) {
			Logger.exception(e);
			throw new R2SystemException(e.getMessage());
		} catch (IOException e) {
			Logger.exception(e);
			throw new R2SystemException(e.getMessage());
		} finally {
			// Runs on success and failure alike, so the caller must not use bmp after this method
			// returns or throws.
			IOUtil.closeQuietly(fos);
			if (bmp != null) {
				bmp.recycle();
			}
		}
	}

	/**
	 * ContentProviderへの登録に失敗したときはMediaScannerで登録する
	 *
	 * @param file
	 */
	private void addGalleryJpg(final File file) throws R2SystemException {
		try {
			this.addGalleryJpgContentProvider(file);
			// Reports success only when the insert returned without throwing; on failure the hook
			// gets the message before the scanner fallback starts.
			this.onFinishContentProvider(true, null);
		} catch (R2SystemException e) {
			Logger.exception(e);
			this.onFinishContentProvider(false, e.getMessage());
			addGalleryJpgMediaScannerConnection(file);
		}
	}

	private void addGalleryJpgContentProvider(final File file) throws R2SystemException {
		try {
			ContentValues values = new ContentValues();
			ContentResolver resolver = mContext.getContentResolver();
			values.put(Media.MIME_TYPE, "image/jpeg");
			// Media store dates are in seconds, so milliseconds are divided by 1000 with integer
			// division; for example 5500 ms becomes 5.
			values.put(Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
			values.put(Media.SIZE, file.length());
			values.put(Media.TITLE, file.getName());
			values.put(MediaColumns.DATA, file.getPath());
			resolver.insert(Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			Logger.exception(e);
			throw new R2SystemException(e.getMessage());
		}
	}

	private void addGalleryJpgMediaScannerConnection(final File file) throws R2SystemException {
		try {
			String[] filePaths = {
				file.getPath()
			};
			String[] mimeTypes = {
				"image/jpeg"
			};
			// scanFile returns at once; onScanCompleted is delivered later and forwards the path
			// and uri to onFinishMediaScan.
			MediaScannerConnection.scanFile(mContext.getApplicationContext(), filePaths,
					mimeTypes, new OnScanCompletedListener() {

				@Override
				public void onScanCompleted(String path, Uri uri) {
					SaveJpgUtil.this.onFinishMediaScan(path, uri);
				}
			});
		} catch (Exception e) {
			Logger.exception(e);
			throw new R2SystemException(e.getMessage());
		}
	}

	protected void onFinishContentProvider(boolean success, String error) {
	}

	protected void onFinishMediaScan(String filepath, Uri uri) {
	}
}
