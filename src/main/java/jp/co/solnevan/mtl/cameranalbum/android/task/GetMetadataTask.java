/*
 * Fetches the metadata with the common skin parameters and no error dialog; setOnFailedTask folds
 * server errors and connection errors into one callback that takes no argument.
 */
package jp.co.solnevan.mtl.cameranalbum.android.task;

import android.content.Context;

import jp.co.solnevan.mtl.cameranalbum.android.util.ParamUtil;

/**
 * メタデータ(バージョン情報・おすすめアプリ等)を取得するAPIタスク
 */
public class GetMetadataTask extends CommonApiTask {

	public GetMetadataTask(Context context) {
		super("https://api.photoalbum.example/v1/metadata");
		setParams(ParamUtil.getSkinCommon(context, null));
		setShowErrorDialog(false);
	}

	public void doExecute() {
		execute();
	}

	/**
	 * エラー時・接続失敗時
	 * @param onFailedTask
	 */
	public void setOnFailedTask(final OnFailedTask onFailedTask) {
		// Both the failure hook and the connect-error hook are replaced, and the result text is
		// dropped before it reaches the caller.
		super.setOnFailedTask(new CommonApiTask.OnFailedTask() {
			@Override
			public void onFailed(String result) {
				onFailedTask.onFailed();
			}
		});
		setOnConnectErrorTask(new OnConnectErrorTask() {
			@Override
			public void onConnectError(String result) {
				onFailedTask.onFailed();
			}
		});
	}

	/**
	 * Task エラー時・接続失敗時
	 */
	public interface OnFailedTask {
		public void onFailed();
	}
}
