/*
 * Fetches an image URL as bytes and decodes it to a Bitmap in the background. It then calls the
 * success listener with the bitmap, or else the failure listener. Both listeners are optional and
 * must be set before the task finishes.
 */
package jp.co.solnevan.mtl.cameranalbum.android.task;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

import calvizo.core.exception.R2SystemException;
import calvizo.core.util.BitmapUtil;
import calvizo.core.util.HttpClientUtil;

/**
 * URLの画像を取得するタスク
 */
public class GetUrlImageTask extends AsyncTask<Void, Void, Bitmap> {

	private String url;
	private OnSuccessTask onSuccessTask;
	private OnFailedTask onFailedTask;

	public GetUrlImageTask(String url) {
		this.url = url;
	}

	@SuppressLint("NewApi")
	public void doExecute() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			execute((Void) null);
		}
	}

	@Override
	protected Bitmap doInBackground(Void... v) {
		try {
			// A fetch or decode failure reported as R2SystemException becomes null, which
			// onPostExecute routes to onFailed.
			return BitmapUtil.getBitmap(HttpClientUtil.getContentAsBytes(url));
		} catch (R2SystemException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// Any null bitmap, whatever its cause, takes the failure path.
		if (result != null) {
			if (onSuccessTask != null) {
				onSuccessTask.onSuccess(result);
			}
		} else if (onFailedTask != null) {
			onFailedTask.onFailed();
		}
	}

	public void setOnSuccessTask(OnSuccessTask onSuccessTask) {
		this.onSuccessTask = onSuccessTask;
	}

	public void setOnFailedTask(OnFailedTask onFailedTask) {
		this.onFailedTask = onFailedTask;
	}

	/**
	 * 取得成功時
	 */
	public interface OnSuccessTask {
		public void onSuccess(Bitmap bmp);
	}

	/**
	 * 取得失敗時
	 */
	public interface OnFailedTask {
		public void onFailed();
	}
}
