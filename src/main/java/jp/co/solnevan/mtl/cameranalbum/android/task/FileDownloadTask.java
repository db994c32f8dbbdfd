/*
 * Downloads a file by POST into a local path while a progress dialog is shown. execute starts the
 * task, onPreExecute shows the dialog bound to this task, and doInBackground streams the reply to
 * disk, publishing (bytes so far, total). onPostExecute closes the dialog, then calls the success
 * listener or removes the partial file. setParams and setOnSuccessTask must be called before
 * execute, because the background step and the finish read them.
 */
package jp.co.solnevan.mtl.cameranalbum.android.task;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;

import calvizo.core.util.IOUtil;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogSkinDownload;
import jp.co.solnevan.mtl.cameranalbum.android.util.ApiManager;

/**
 * ファイル(スキンのzip)をダウンロードしてパスに保存するタスク<br>
 * 実行中はDialogSkinDownloadで進捗を表示し、ダイアログのキャンセルで中止する。
 */
public class FileDownloadTask extends AsyncTask<Void, Integer, Boolean> implements Parcelable {

	private BaseFragmentActivity activity;
	private String url;
	private String path;
	private HashMap<String, String> params;
	private OnSuccessTask onSuccessTask;
	private DialogSkinDownload dialog;

	/**
	 * @param activity Activity
	 * @param url ダウンロードAPIのURL
	 * @param path 保存先パス
	 */
	public FileDownloadTask(BaseFragmentActivity activity, String url, String path) {
		this.activity = activity;
		this.url = url;
		this.path = path;
	}

	@SuppressLint("NewApi")
	public void execute() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// The (Void) null argument selects AsyncTask's varargs execute; a bare execute() here
			// would call this method again.
			execute((Void) null);
		}
	}

	@Override
	protected void onPreExecute() {
		dialog = DialogSkinDownload.getInstance(this);
		dialog.show(activity.getSupportFragmentManager(), "dialog");
	}

	@Override
	protected Boolean doInBackground(Void... v) {
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("API-KEY", "YOUR_API_KEY");
		HttpEntity entity = ApiManager.httpPostRequestEntity(url, header, params, ApiManager.getUserAgent(activity));
		if (entity == null) {
			return false;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			// When the length is unknown, getContentLength gives -1, which onProgressUpdate
			// ignores as a maximum.
			int max = (int) entity.getContentLength();
			int now = 0;
			in = entity.getContent();
			out = new FileOutputStream(path);
			byte[] buf = new byte[IOUtil.IO_BUFFER_SIZE];
			int n;
			while ((n = in.read(buf)) != -1) {
				// Checked once per chunk, so a cancel stops within one buffer, and the partial
				// file stays on disk.
				if (isCancelled()) {
					return false;
				}
				out.write(buf, 0, n);
				now += n;
				publishProgress(now, max);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			IOUtil.closeQuietly(in);
			IOUtil.closeQuietly(out);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		try {
			// Only a positive total sets the maximum, so an unknown length leaves the dialog's
			// default.
			if (values[1] > 0) {
				dialog.setMax(values[1]);
			}
			dialog.setProressBar(values[0]);
		} catch (NullPointerException e) {
			// ダイアログ表示前
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// AsyncTask skips this method after a cancel, so a cancelled download's file is removed
		// only through deleteZip.
		dialog.dismissAllowingStateLoss();
		if (result) {
			if (onSuccessTask != null) {
				onSuccessTask.onSuccess();
			}
		} else {
			deleteZip();
		}
	}

	/**
	 * 保存途中のファイルを削除する
	 */
	public void deleteZip() {
		new File(path).delete();
	}

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}

	public void setOnSuccessTask(OnSuccessTask onSuccessTask) {
		this.onSuccessTask = onSuccessTask;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes nothing, so a parceled copy carries no task state.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// ダイアログの引数として渡すのみ
	}

	/**
	 * ダウンロード成功時
	 */
	public interface OnSuccessTask {
		public void onSuccess();
	}
}
