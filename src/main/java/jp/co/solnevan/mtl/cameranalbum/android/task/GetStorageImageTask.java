/*
 * Builds a thumbnail for a stored image off the main thread, caches it in AppData and shows it on
 * an ImageView. doTask is the only way to create one, because the constructor is private. doTask
 * registers the task in AppData under the file path before running it.
 */
package jp.co.solnevan.mtl.cameranalbum.android.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;

/**
 * ストレージの画像からサムネイルを作成してImageViewに表示するタスク
 */
public class GetStorageImageTask extends AsyncTask<Void, Void, Bitmap> {

	/** 対象ファイルパス */
	public String mFilePath;
	private Context context;
	private AppData appData;
	/**
	 * Held weakly so that a pending task does not keep a discarded view alive; onPostExecute
	 * checks for null.
	 */
	private WeakReference<ImageView> imageViewReference;
	private int size;

	private GetStorageImageTask(Context context, AppData appData, ImageView imageView, String filePath, int size) {
		this.context = context;
		this.appData = appData;
		this.imageViewReference = new WeakReference<ImageView>(imageView);
		this.mFilePath = filePath;
		this.size = size;
	}

	/**
	 * サムネイルの読み込みを開始する。<br>
	 * 読み込み後、ImageViewのタグが同じパスのままなら背景に表示し、キャッシュに保存する。
	 */
	@SuppressLint("NewApi")
	public static void doTask(Context context, AppData appData, ImageView imageView, String filePath, int size) {
		GetStorageImageTask task = new GetStorageImageTask(context, appData, imageView, filePath, size);
		appData.addLoadStorageImageTaskMap(filePath, task);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute((Void) null);
		}
	}

	@Override
	protected Bitmap doInBackground(Void... v) {
		Bitmap bmp = ImageManager.getThumbnailFormPath(context, mFilePath, size);
		// A task cancelled while building does not cache its bitmap, but it still returns it.
		if (bmp != null && !isCancelled()) {
			appData.setAlbumThumbnailImage(context, mFilePath, bmp);
		}
		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap bmp) {
		ImageView imageView = imageViewReference.get();
		// The tag check drops results for a view that has since been reused for another path; the
		// tag must equal the path string.
		if (bmp != null && imageView != null && mFilePath.equals(imageView.getTag())) {
			CommonUtils.setViewBackgroundBitmap(context, imageView, bmp, size, size);
		}
	}
}
