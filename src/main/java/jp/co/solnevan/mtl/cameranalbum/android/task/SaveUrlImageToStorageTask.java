/*
 * Saves one image from a URL to storage on a background thread and reports the result on the UI
 * thread through one of two optional callbacks. Callers call setParameter before executing,
 * because doInBackground reads only the fields that setParameter fills and ignores the execute
 * arguments. ImageManager.saveUrlImageToStorage returns the saved path or null, and onPostExecute
 * sends null to the connect-error callback and any other path to the success callback.
 */
package jp.co.solnevan.mtl.cameranalbum.android.task;

import android.content.Context;
import android.os.AsyncTask;

import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;

public class SaveUrlImageToStorageTask extends AsyncTask<String, Void, String> {

	private Context context;
	private String photoUrl;
	private String folderPath;
	private int width;
	private int height;
	private int fileType;
	private OnSuccessTask onSuccessTask;
	private OnConnectErrorTask onConnectErrorTask;

	/**
	 * set context and url of image
	 *
	 * @param context
	 * @param photoUrl
	 */
	public void setParameter(Context context, String photoUrl, String folderPath, int width, int height, int fileType) {
		this.context = context;
		this.photoUrl = photoUrl;
		this.folderPath = folderPath;
		this.width = width;
		this.height = height;
		this.fileType = fileType;
	}

	@Override
	protected String doInBackground(String... params) {
		// Runs off the UI thread, so every field must already be set; the varargs passed to
		// execute are not used.
		String path = ImageManager.saveUrlImageToStorage(context, photoUrl, folderPath, width, height, fileType);
		return path;
	}

	@Override
	protected void onPostExecute(String path) {
		// A null path means the save failed, so the error callback always receives null as its
		// argument.
		if (path == null) {
			if (onConnectErrorTask != null) {
				onConnectErrorTask.onConnectError(path);
			}
		} else {
			if (onSuccessTask != null) {
				onSuccessTask.onSuccess(path);
			}
		}
	}

	public void setOnSuccessTask(OnSuccessTask onSuccessTask) {
		this.onSuccessTask = onSuccessTask;
	}

	public void setOnConnectErrorTask(OnConnectErrorTask onConnectErrorTask) {
		this.onConnectErrorTask = onConnectErrorTask;
	}

	public interface OnSuccessTask {
		void onSuccess(String path);
	}

	public interface OnConnectErrorTask {
		void onConnectError(String path);
	}
}
