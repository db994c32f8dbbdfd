/*
 * Copies or moves the checked images into a target album folder in the background and keeps the
 * album photo counts in DaoAddedAlbum in step. doInBackground creates the target folder and
 * inserts or updates its album record. It then looks for .nomedia in the target or its parents and
 * copies each image through ImageManager. In move mode it also deletes each source and lowers the
 * source album counts. A media-busy flag in SharedPreferencesHelper is set at the start and
 * cleared in onPostExecute. RESULT_STORAGE_FAILED shows an error dialog and goes to the failed
 * listener; any other result goes to the success listener.
 */
package jp.co.solnevan.mtl.cameranalbum.android.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumFolderData;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumListData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;

public class CopyImageTask extends AsyncTask<String, Void, String> {

	private final String RESULT_SUCCESS = "RESULT_SUCCESS";
	private final String RESULT_STORAGE_FAILED = "RESULT_STORAGE_FAILED";

	private BaseFragmentActivity mActivity;
	private AlbumListData toAlbu;
	private HashSet<AlbumFolderData> checkedImageList;
	private OnCopySuccessTask onSuccessTask;
	private OnCopyFailedTask onFailedTask;
	/**
	 * True keeps the sources, as a copy. False makes a move: each source is deleted after a
	 * non-null copy result and its album count is lowered.
	 */
	private boolean isNoDelOldFile;

	public CopyImageTask(BaseFragmentActivity activity,
			HashSet<AlbumFolderData> _checkedImageList, AlbumListData _toAlbum,
			boolean _isNoDelOldFile) {
		this.mActivity = activity;
		checkedImageList = _checkedImageList;
		toAlbu = _toAlbum;
		isNoDelOldFile = _isNoDelOldFile;
	}

	@Override
	protected String doInBackground(String... params) {

		// コピー処理
		Context context = mActivity.getAppContext();

		// Set before any work starts and cleared only in onPostExecute.
		SharedPreferencesHelper.setConnectingdMedia(context, true);

		// ファイルがなければファイルを作成
		if (toAlbu != null && toAlbu.folderPath != null) {
			File toFile = new File(toAlbu.folderPath);
			if (!toFile.exists()) {
				// mkdirs also creates any missing parent folders of the album path.
				toFile.mkdirs();
			}
		}

		// This id scopes every DaoAddedAlbum lookup, insert and update below.
		String uuid = SharedPreferencesHelper.getSdCardCID(context);

		// コピー先のアルバムが作成されていない場合はテーブルにアルバム情報insert
		if (toAlbu != null) {

			//コピー先のアルバムレコードが存在しない場合はレコードinsert
			if (DaoAddedAlbum.getAlbum(mActivity, uuid, toAlbu.folderPath) == null) {

				// マイ端末上の作成アルバムレコードの数
				int albumCount = DaoAddedAlbum.getRecordCount(context, uuid);

				// A new record starts with the number of checked images as its photo count, set
				// before any copy runs. For example, with 3 records already and 5 images, it gets
				// photo count 5 and count argument 3.
				DaoAddedAlbum.insertAlbum(context, uuid, toAlbu.folderPath,
						toAlbu.folderShowName, checkedImageList.size(),
						toAlbu.skinId, toAlbu.thumbnail, toAlbu.tagColor,
						albumCount, toAlbu.albumType, String.valueOf(System
								.currentTimeMillis()));
			} else {
				//コピー先のアルバムレコードが既に存在している場合は付随データ（終枚数）の更新のみ
				int albumPhotoNum = DaoAddedAlbum.getAlbumPhotoNum(context, uuid,
						toAlbu.folderPath);
				// An existing record's count rises by the number of checked images, for example 10
				// + 5 = 15, whatever each copy later returns.
				DaoAddedAlbum.updateAlbumPhotoNum(mActivity, uuid,
						toAlbu.folderPath, albumPhotoNum
								+ checkedImageList.size());
			}
		}

		String copyFolderPath = null;
		//コピー先が親まで辿ってnomediaの存在確認
		boolean isExistsNoMedia = false;
		if (toAlbu != null && toAlbu.folderPath != null) {
			String folderPath = toAlbu.folderPath;

			File noMediaFolder = new File(folderPath);

			// Walks from the target folder up through its parents. For /a/b it checks b, then a,
			// then /. getParentFile returns null past the root, which ends the loop with false.
			while (true) {

				if (noMediaFolder == null) {
					isExistsNoMedia = false;
					break;
				}

				File f = new File(folderPath, ".nomedia");
				if (!f.exists()) {
					folderPath = noMediaFolder.getParent();
					noMediaFolder = noMediaFolder.getParentFile();
				} else {
					isExistsNoMedia = true;
					break;
				}
			}
		}

		// 移動元アルバムの状態を一度格納するための変数
		// <移動元アルバムListのpath, 移動元から移動する終枚数>
		HashMap<String, Integer> oldAlbumState = null;

		//コピー（移動）元アルバムの移動モードアルバムがある場合、付随データの更新をしなければならないので
		//移動処理を行なう場合は必ずmapを初期化しておく
		if (!isNoDelOldFile) {
			// The map exists only in move mode, and every use of it below is guarded by the same
			// flag.
			oldAlbumState = new HashMap<String, Integer>();
		}

		for (AlbumFolderData cInfo : checkedImageList) {

			String imagePath = cInfo.getPath(context);

			// Each file is checked against free space first. For example, 150 available minus a
			// 60-sized file gives 90, under 100, so the task returns at once. Files copied so far
			// stay, and the source count update below is skipped.
			if (ImageManager.getMegAvailable()
					- ImageManager.getFileMegaSize(new File(imagePath)) < 100) {
				copyFolderPath = RESULT_STORAGE_FAILED;
				return copyFolderPath;
			}

			if (toAlbu != null && toAlbu.folderPath != null) {
				copyFolderPath = ImageManager.copyFile(mActivity, imagePath,
						toAlbu.folderPath, toAlbu.albumType, isExistsNoMedia,
						isNoDelOldFile);
			}

			//コピー時に追加されるか否かで付随データの更新を行なう
			if (!isNoDelOldFile) {

				// A source is deleted and tallied only when copyFile returned non-null.
				if (copyFolderPath != null) {

					String oldAlbumPath = ImageManager
							.getPathByFile(imagePath);

					//既にMapのキーとして存在していければvalue値を+1

					//キーが存在しないければキー作成
					if (oldAlbumState.containsKey(oldAlbumPath)) {
						// Counts moved files per source folder, so three images from /x give
						// {"/x": 3}.
						oldAlbumState.put(oldAlbumPath, oldAlbumState
								.get(oldAlbumPath) + 1);
					} else {
						oldAlbumState.put(oldAlbumPath, 1);
					}
					//移動元ファイル削除 コピー成功時のみ削除
					ImageManager.delete(context, new File(imagePath));
				}
			}

		}

		//コピー（移動）元のアルバムに対して付随データ(終枚数)の更新処理をかける
		if (!isNoDelOldFile) {

			// Marks the my-album tab for reload, since its counts are about to change.
			SharedPreferencesHelper.setChangeTabReloadMyAlbum(mActivity, true);

			for (Map.Entry<String, Integer> entry : oldAlbumState.entrySet()) {

				String movePath = entry.getKey();
				int movePhotoNum = entry.getValue();

				//コピー（移動）元の現在の終枚数を拾ってくる
				int oldPhotoNum = DaoAddedAlbum.getAlbumPhotoNum(context,
						uuid, movePath);

				//終枚数が0の場合は何もしない
				if (oldPhotoNum != 0) {
					//現在の終枚数から移動した枚数を差し引いた数が終枚数となる
					//計算上0枚以下になる場合は0で終枚数をアップデート
					int resultPhotoNum = oldPhotoNum - movePhotoNum;
					// A count of 2 minus 3 moved files is clamped to 0. A stored count of 0 is
					// left untouched.
					if (resultPhotoNum < 0)
						resultPhotoNum = 0;

					DaoAddedAlbum.updateAlbumPhotoNum(context, uuid,
							movePath, resultPhotoNum);
				}

			}

		}

		// Returns the last copyFile result. It is null when there is no target folder or no
		// images, and that null also reaches the success listener.
		return copyFolderPath;
	}

	@Override
	protected void onPostExecute(String result) {
		// Clears the busy flag set at the start of doInBackground, on every outcome.
		SharedPreferencesHelper.setConnectingdMedia(mActivity, false);
		if (result != null && result.equals(RESULT_STORAGE_FAILED)) {
			DialogIconMessageButton dialogStrorage = DialogIconMessageButton
					.getInstance(R.drawable.dialog_icon_error, mActivity
							.getString(R.string.common_sdcard_not_free_block),
							mActivity.getString(R.string.shared_ok));
			dialogStrorage.setCancelable(false);
			CommonUtils.showDialogFragmentOnBackGround(mActivity,
					dialogStrorage);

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

	public void setOnCopySuccessTask(OnCopySuccessTask onSuccessTask) {
		this.onSuccessTask = onSuccessTask;
	}

	public void setOnCopyFailedTask(OnCopyFailedTask onFailedTask) {
		this.onFailedTask = onFailedTask;
	}

	// コピー Task 成功時
	public interface OnCopySuccessTask {
		public void onSuccess(String result);
	}

	// コピー Task エラー時
	public interface OnCopyFailedTask {
		public void onFailed(String result);
	}
}
