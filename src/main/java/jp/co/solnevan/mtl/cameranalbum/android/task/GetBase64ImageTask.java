/*
 * Decodes a base64 data URL held in AppData's webview image map under fileName and writes the
 * bytes to filePath. The background step returns the path on success or null otherwise.
 * onPostExecute calls the listener only for a non-null result.
 */
package jp.co.solnevan.mtl.cameranalbum.android.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import java.io.File;

import calvizo.core.exception.R2SystemException;
import calvizo.core.util.FileUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;

/**
 * Webページの埋め込み画像(data:image/...;base64,...)をファイルに保存するタスク
 */
public class GetBase64ImageTask extends AsyncTask<Void, Void, String> {

	private AppData appData;
	private String fileName;
	private String filePath;
	private OnSuccessTask onSuccessTask;

	/**
	 * @param context Context
	 * @param appData AppData
	 * @param fileName Webviewイメージデータマップのキー
	 * @param filePath 保存先パス
	 */
	public GetBase64ImageTask(Context context, AppData appData, String fileName, String filePath) {
		this.appData = appData;
		this.fileName = fileName;
		this.filePath = filePath;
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
	protected String doInBackground(Void... v) {
		String data = appData.getWebviewImageDataMap().get(fileName);
		if (data == null) {
			return null;
		}
		try {
			// Everything up to the first comma is dropped, so "data:image/png;base64,AAAA" leaves
			// "AAAA". With no comma, indexOf gives -1 and the whole string is decoded.
			FileUtil.write(Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT), new File(filePath));
		} catch (IllegalArgumentException e) {
			// Base64.decode throws this for malformed input.
			return null;
		} catch (R2SystemException e) {
			return null;
		}
		return filePath;
	}

	@Override
	protected void onPostExecute(String result) {
		// A missing entry, bad base64 or a failed write all end silently here, with no callback.
		if (result != null && onSuccessTask != null) {
			onSuccessTask.onSuccess(result);
		}
	}

	public void setOnSuccessTask(OnSuccessTask onSuccessTask) {
		this.onSuccessTask = onSuccessTask;
	}

	/**
	 * 保存成功時
	 */
	public interface OnSuccessTask {
		public void onSuccess(String filePath);
	}
}
