/*
 * Deletes each checked image file through ImageManager on a background thread, then calls the
 * success or the failed listener on the UI thread, depending on whether doInBackground returned
 * RESULT_SUCCESS or RESULT_FAILED.
 */
package jp.co.solnevan.mtl.cameranalbum.android.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.HashSet;

import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumFolderData;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;

public class DeleteImageTask extends AsyncTask<String, Void, String> {

	private final String RESULT_SUCCESS = "RESULT_SUCCESS";
	private final String RESULT_FAILED = "RESULT_FAILED";

	private Context mContext;
	private HashSet<AlbumFolderData> checkedImageList;
	private OnDeleteSuccessTask onSuccessTask;
	private OnDeleteFailedTask onFailedTask;

	public DeleteImageTask(Context context,
			HashSet<AlbumFolderData> _checkedImageList) {
		this.mContext = context;
		checkedImageList = _checkedImageList;
	}

	@Override
	protected String doInBackground(String... params) {

		// 削除処理
		boolean isDeleteSuccess = false;
		// isDeleteSuccess is overwritten on each pass, so only the last file decides. Fail, ok,
		// fail gives RESULT_FAILED, fail, fail, ok gives RESULT_SUCCESS, and an empty set stays
		// false and gives RESULT_FAILED.
		for (AlbumFolderData cInfo : checkedImageList) {
			String imagePath = cInfo.getPath(mContext);
			isDeleteSuccess = ImageManager.delete(mContext,new File(imagePath));
		}

		if (isDeleteSuccess == false) {
			return RESULT_FAILED;
		}

		return RESULT_SUCCESS;
	}

	@Override
	protected void onPostExecute(String result) {

		// doInBackground never returns null. Only an exact RESULT_FAILED goes to the failed
		// listener.
		if (result != null) {
			// 失敗時
			if (result.equals(RESULT_FAILED)) {
				if (onFailedTask != null) {
					onFailedTask.onFailed(result);
				}
			} else {
				// 成功時
				if (onSuccessTask != null) {
					onSuccessTask.onSuccess(result);
				}
			}
		}
	}

	public void setOnDeleteSuccessTask(OnDeleteSuccessTask onSuccessTask) {
		this.onSuccessTask = onSuccessTask;
	}

	public void setOnDeleteFailedTask(OnDeleteFailedTask onFailedTask) {
		this.onFailedTask = onFailedTask;
	}

	// 削除 Task 成功時
	public interface OnDeleteSuccessTask {
		public void onSuccess(String result);
	}

	// 削除 Task エラー時
	public interface OnDeleteFailedTask {
		public void onFailed(String result);
	}
}
