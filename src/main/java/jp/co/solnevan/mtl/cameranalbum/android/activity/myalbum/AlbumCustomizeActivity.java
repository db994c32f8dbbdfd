/*
 * Lets the user edit one album's name, tag color, theme and thumbnail, and returns what changed to
 * the screen that opened it. The album's record is looked up by SD card CID plus folder path, and
 * the activity shows the current values from it. The tag, theme and thumbnail buttons open other
 * screens with request codes 1055, 1056 and 1057, and onActivityResult refreshes the matching
 * label or image when each returns OK. The close button runs SavingTask, which renames the folder
 * on disk and in the database off the UI thread if the name changed, then finishes through
 * onBackPressed. onBackPressed puts the changed flag and the old and new paths into the result
 * intent.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumFolderData;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.SkinActivity;
import jp.co.solnevan.mtl.cameranalbum.android.api.SkinResourceData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.db.DBOpenHelper;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.allalbum.AlbumFolderFragment;
import jp.co.solnevan.mtl.cameranalbum.android.task.GetMetadataJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessage;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.FileUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.MicroTracker;
import jp.co.solnevan.mtl.cameranalbum.android.util.SkinUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableEvent;

/**
 * アルバムのカスタマイズ画面
 *
 */
public class AlbumCustomizeActivity extends BaseFragmentActivity {

	private EditText albumNameEditText;
	private ImageView albumThumbnailImage;
	/**
	 * Blocking progress dialog shown by the close button and dismissed in
	 * SavingTask.onPostExecute.
	 */
	private DialogIconMessage dialogSave;

	/**
	 * Used as the lookup key for every DAO call here; after a successful rename it is replaced by
	 * the new path, so later lookups and the result intent use the renamed folder.
	 */
	private String mImgFolderPath;
	/**
	 * Name from the database at startup; setAlbumName compares the sanitized input against it to
	 * decide whether a rename is needed.
	 */
	private String mImgFolderName;
	private int folderProperty;

	/**
	 * Stays 0, which is RESULT_CANCELED, unless a sub-screen returned OK or a rename fully
	 * succeeded.
	 */
	private int resultCode;
	/**
	 * Set by tag color, thumbnail and rename changes but not by a theme change; it decides whether
	 * the album list is told to reload.
	 */
	private boolean bFolderChanged;
	/**
	 * Both stay null in the result intent unless runRenameFolder completed its database updates
	 * and the disk rename.
	 */
	private String oldFolder = null;
	private String newFolder = null;

	/**
	 * Pixel size for 130dp, computed once in onCreate and reused when the thumbnail is refreshed
	 * after selection.
	 */
	private int thumbnailSize;

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity#
	 * onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 画面表示時にソフトキーボードを表示しない
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		super.onCreate(savedInstanceState, R.layout.activity_album_customize);

		// 前画面からのデータを保持
		Bundle bundle = getIntent().getExtras();
		// The caller must supply these extras; the path identifies the album record and the
		// property is passed on to getThumbnail and the tag color screen.
		this.mImgFolderPath = bundle.getString("E_FOLDER_PATH");
		this.folderProperty = bundle.getInt("E_FOLDER_PROPERTY");

		// アルバム情報取得
		String sdKey = SharedPreferencesHelper.getSdCardCID(this);
		// Fields of the record are read without a null check, so a record for this path must
		// already exist.
		DbAddedAlbum album = DaoAddedAlbum.getAlbum(appContext, sdKey, mImgFolderPath);
		this.mImgFolderName = album.folderName;

		// アルバム名
		this.albumNameEditText = (EditText) findViewById(R.id.album_customize_album_name_edittext);
		MicroTracker.trackTapForEditText(this.albumNameEditText, this.screenData, this.itemData, "album name textfield");
		this.albumNameEditText.setText(mImgFolderName);
		// The no-name folder keeps its fixed name, so editing is disabled and no hint or cursor is
		// set for it.
		if (this.mImgFolderPath != null
				&& this.mImgFolderPath.equals(CommonUtils.getNoNameFolderPath(appContext))) {
			// 適当アルバムはアルバム名リネーム不可
			this.albumNameEditText.setEnabled(false);
		} else {
			this.albumNameEditText.setEnabled(true);
			// プレースホルダー
			String meatDataAlbumNameHint = GetMetadataJsonData.getMeatDataAlbumNameHint(appContext);
			if (meatDataAlbumNameHint == null) {
				// Without a metadata hint, the fallback string is formatted with 30.
				this.albumNameEditText.setHint(getString(R.string.groupalbumcreatecontroller_placeholder_albumname_format, 30));
			} else {
				this.albumNameEditText.setHint(meatDataAlbumNameHint);
			}
			// Puts the cursor after the existing name so typing appends to it.
			this.albumNameEditText.setSelection(this.albumNameEditText.getText().toString().length());
		}

		// アルバムサムネイル
		this.albumThumbnailImage = (ImageView) findViewById(R.id.album_customize_album_thumbnail_imageview);

		// タグカラーの名前を設定
		setTagColorName();

		// テーマ名を設定
		setAlbumSkinName();

		// サムネイル画像セット
		this.thumbnailSize = CommonUtils.convertDip2Pixels(appContext, 130);
		this.albumThumbnailImage.setImageBitmap(AlbumCustomizeActivity.getThumbnail(appContext,
				this.mImgFolderPath, this.folderProperty, thumbnailSize));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only OK results are handled; each request code matches a startActivityForResult call in
		// onClickBtn.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			// タグカラー選択から戻ってきた
			case 1055:
				// タグカラーの名前を設定
				setTagColorName();
				this.resultCode = RESULT_OK;
				bFolderChanged = true;
				break;
			// アルバムテーマから戻ってきた
			case 1056:
				// テーマ名を設定
				setAlbumSkinName();
				// A theme change marks the result OK but leaves bFolderChanged alone, so the album
				// list is not flagged for reload.
				this.resultCode = RESULT_OK;
				break;
			// アルバム選択から戻ってきた
			case 1057:
				// サムネイル画像セット
				this.albumThumbnailImage.setImageBitmap(AlbumCustomizeActivity.getThumbnail(appContext, this.mImgFolderPath, this.folderProperty, thumbnailSize));
				this.resultCode = RESULT_OK;
				bFolderChanged = true;
				break;
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {

		// The flag is stored in preferences so the album list tab reloads even if the caller
		// ignores the result intent.
		if (bFolderChanged) {
			// アルバム一覧を再描画
			SharedPreferencesHelper.setChangeTabReloadMyAlbum(appContext, true);
		}

		Intent intent = new Intent();
		intent.putExtra("E_DETAIL_CNANGED", bFolderChanged);
		intent.putExtra("E_FOLDER_PATH", mImgFolderPath);
		intent.putExtra("E_FOLDER_NEW", newFolder);
		intent.putExtra("E_FOLDER_OLD", oldFolder);
		// The result is set before super.onBackPressed finishes the activity, because the result
		// must be set before finish to reach the caller.
		this.setResult(this.resultCode, intent);

		super.onBackPressed();
	}

	/**
	 * ボタンリスナー
	 *
	 * @param v
	 */
	public void onClickBtn(View v) {

		Intent intent;
		TrackableEvent trkEvent;

		switch (v.getId()) {
		case R.id.album_customize_close_button:
			this.itemData.setItemName("done barbutton");
			trkEvent = MicroTracker
				.trackTapForItem(this.itemData, this.screenData, null);
			// 保存中のダイアログ
			String title = getString(R.string.shared_saving);
			dialogSave = DialogIconMessage.getInstance(R.anim.hourglass, title);
			// Not cancelable, so the user cannot leave while the save is still running.
			dialogSave.setCancelable(false);
			dialogSave.show(getSupportFragmentManager(), "dialog");
			// 保存タスク
			SavingTask task = new SavingTask();
			task.execute();
			break;

		case R.id.album_customize_select_tag_button:
			// アルバムタグ
			this.itemData.setItemName("album badge cell");
			trkEvent = MicroTracker
				.trackTapForItem(this.itemData, this.screenData, null);
			intent = new Intent(this, AlbumTagColorSelectActivity.class);
			intent.putExtra("E_FOLDER_PATH", this.mImgFolderPath);
			intent.putExtra("E_FOLDER_PROPERTY", folderProperty);
			startActivityForResult(intent, 1055);
			break;

		case R.id.album_customize_album_skin_button:
			// アルバムテーマ
			this.itemData.setItemName("album themes cell");
			trkEvent = MicroTracker.trackTapForItem(this.itemData, this.screenData, null);
			intent = new Intent(this, SkinActivity.class);
			intent.putExtra("E_FOLDER_PATH", this.mImgFolderPath);
			intent.putExtra("E_SCREENDATA_DISPLAYSOURCE", trkEvent);
			startActivityForResult(intent, 1056);
			break;

		case R.id.album_customize_select_thumbnail_button:
			// アルバムサムネイル
			this.itemData.setItemName("album thumbnail cell");
			 trkEvent = MicroTracker.trackTapForItem(this.itemData, this.screenData, null);
			intent = new Intent(this, AlbumFolderActivity.class);
			intent.putExtra("E_FOLDER_PATH", this.mImgFolderPath);
			intent.putExtra("E_FOLDER_MODE", AlbumFolderFragment.ACTIVITY_MODE_SELECT_THUMBNAIL);
			startActivityForResult(intent, 1057);
			break;
		}
	}

	/**
	 * タグカラーの名前を設定
	 */
	private void setTagColorName() {

		String[] colorNames = getResources().getStringArray(R.array.tag_colors_name);
		String sdKey = SharedPreferencesHelper.getSdCardCID(this);
		DbAddedAlbum album=DaoAddedAlbum.getAlbum(appContext, sdKey, mImgFolderPath);

		// タグカラーセット
		TextView colorNameTextView = (TextView) findViewById(R.id.album_customize_album_tag_color_name_textview);
		// tagColor is used directly as an index into the color name array, so it must lie within
		// that array's range.
		colorNameTextView.setText(colorNames[album.tagColor]);
	}

	/**
	 * アルバム名リネーム
	 * @return　true:正常終了、false：異常終了
	 */
	private boolean setAlbumName() {

		// ユーザーが入力したアルバム名
		String newAlbumName = this.albumNameEditText.getText().toString();

		// バリデーション
		newAlbumName = CommonUtils.toAlbumFolderName(newAlbumName);

		// toAlbumFolderName may strip the input to nothing; for example, a name that is entirely
		// removed by sanitizing is rejected here rather than creating a folder with an empty name.
		if (newAlbumName.length() == 0) {
			int imgResId = R.drawable.dialog_icon_error;
			String msgText = getString(R.string.groupalbumcreatecontroller_error_invalidalbumname);
			String btnText = getString(R.string.shared_ok);
			final DialogIconMessageButton dialog = DialogIconMessageButton
					.getInstance(imgResId, msgText, btnText);
			dialog.setOkBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// 保存タスクのバックグラウンドから呼ばれるため、UIスレッドで表示する
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.show(getSupportFragmentManager(), "dialog");
				}
			});
			// Returning false keeps the screen open, because onPostExecute only closes it on true.
			return false;
		}

		// 異なる場合は、フォルダ名を更新
		if (!newAlbumName.equals(this.mImgFolderName)) {
			String path = ImageManager.getPathByFile(this.mImgFolderPath) + '/'
					+ newAlbumName;
			// A sibling path with the new name is adjusted so it does not collide with an existing
			// folder; the name actually used is read back from this path in runRenameFolder.
			String newPath = CommonUtils.getNoExistsPath(appContext, path);

			runRenameFolder(newPath);
			// runRenameFolder sets mImgFolderPath to newPath only when the database updates and
			// the disk rename all succeed, so this comparison reports whether the rename worked.
			return newPath.equals(this.mImgFolderPath);
		}

		// An unchanged name counts as success without touching the database or the files.
		return true;
	}

	/**
	 * アルバム リネーム
	 *
	 * @param newFolderPath
	 */
	private void runRenameFolder(String newFolderPath) {

		// リネーム後のアルバム名
		String newFolderName = ImageManager.getPathNameByFolder(newFolderPath);

		String sdKey = SharedPreferencesHelper.getSdCardCID(appContext);
		// Holds the record under the old path, whose name is updated inside the transaction.
		DbAddedAlbum albumData = DaoAddedAlbum.getAlbum(appContext, sdKey, mImgFolderPath);

		// 元アルバムに含まれる子フォルダを取得
		ArrayList<String> oldFolderPathList = FileUtil.getFolderList(mImgFolderPath);

		// 自分のフォルダも含める
		oldFolderPathList.add(mImgFolderPath);

		// 元アルバムフォルダ配下にあるファイルを全取得
		ArrayList<String> oldFilePathList = FileUtil.getPathList(mImgFolderPath);

		// 新旧フォルダパスのマップ
		Map<String, String> mapFolderPath = new HashMap<String, String>();

		// 新旧サムネイルパスのマップ
		Map<String, String> mapThumbnailPath = new HashMap<String, String>();

		// Maps each folder, including subfolders, from old to new path by substituting the prefix;
		// for example, /sd/A/Trip/day1 with new path /sd/A/Beach becomes /sd/A/Beach/day1.
		for (String oldFolderPath : oldFolderPathList) {
			// This local variable shadows the newFolder field, so the field stays untouched until
			// the rename succeeds.
			String newFolder = oldFolderPath.replace(mImgFolderPath, newFolderPath);
			mapFolderPath.put(oldFolderPath, newFolder);

			// サムネイル画像
			DbAddedAlbum album = DaoAddedAlbum.getAlbum(appContext, sdKey, oldFolderPath);
			if (album != null && album.thumbnailPath != null) {
				// The new thumbnail path keeps only the thumbnail's file name and places it
				// directly under the renamed folder; the map is keyed by the new folder path.
				String newThumbnailPath = newFolder + "/" + ImageManager.getFileName(album.thumbnailPath);
				mapThumbnailPath.put(newFolder, newThumbnailPath);
			}
		}

		// フォルダパス＋ファイル名
		Map<String, String> mapFilePath = new HashMap<String, String>();

		for (String oldFilePath : oldFilePathList) {
			// Files get the same prefix substitution, so the image table rows follow their files
			// to the new folder.
			String newFile = oldFilePath.replace(mImgFolderPath, newFolderPath);
			mapFilePath.put(oldFilePath, newFile);
		}

		SQLiteDatabase db = DBOpenHelper.getInstance(appContext).getWritableDatabase();
		try {
			db.beginTransaction();

			// ***** トランザクション Start *****

			// リネームフォルダ パスの更新、名称の更新
			DaoAddedAlbum.updateAlbumName(appContext, sdKey, albumData.folderPath, newFolderName);
			// Each later step runs only if the previous one returned true, and the first false
			// skips the rest.
			boolean result = DaoAddedAlbum.updateAlbumPaths(appContext, sdKey, mapFolderPath);

			if (result) {

				// サムネイルのパスを変更
				result = DaoAddedAlbum.updateAlbumThumbnails(appContext, sdKey, mapThumbnailPath);

				if(result) {
					// フォルダパス＋ファイル名を変更
					result = DaoImageFile.updateImagePaths(appContext, sdKey, mapFilePath);

					if (result) {
						// DBは正常終了
						// リネーム実行
						result = rename(mImgFolderPath, newFolderName);
						if (result) {
							// ファイルは正常終了
							db.setTransactionSuccessful();
							oldFolder = mImgFolderPath;
							newFolder = newFolderPath;
							this.resultCode = RESULT_OK;
							bFolderChanged = true;
							// 画面更新後のために mImgFolderPathを変更しておく
							mImgFolderPath = newFolderPath;
						}
					}
				}
			}

			// ***** トランザクション End *****

		} finally {
			// Without setTransactionSuccessful, ending the transaction rolls back the changes made
			// in it, so a failed disk rename does not leave the database pointing at new paths.
			db.endTransaction();
		}
	}

	/**
	 * 実ファイルをリネームする <br>
	 * <p>
	 * 旧フォルダを新フォルダ名へリネームする。
	 * </p>
	 *
	 * @param oldfPath
	 * @param newfName
	 * @return `true' Renameの成功時 `false' Renameの失敗時
	 */
	private boolean rename(String oldfPath, String newfName) {

		// 旧フォルダ・ファイルの存在チェック
		File oldfile = new File(oldfPath);
		// A missing source folder fails at once, without trying a rename.
		if (!oldfile.exists()) {
			return false;
		}

		// 新フォルダ・ファイル名を正規化
		String newfPath = ImageManager.getPathByFile(oldfPath) + '/' + newfName;

		// The target is a sibling of the old folder; the result is whatever File.renameTo reports,
		// and no exception is thrown on failure.
		File newfile = new File(newfPath);
		return oldfile.renameTo(newfile);
	}

	/**
	 * テーマ名を設定
	 */
	private void setAlbumSkinName() {

		String sdKey = SharedPreferencesHelper.getSdCardCID(appContext);
		DbAddedAlbum album = DaoAddedAlbum.getAlbum(appContext, sdKey, mImgFolderPath);

		SkinResourceData skinResData = null;
		String skinId = album.skinId;

		// スキンリソースがまだ生成されていない時
		if (skinId == null) {
			// 現在のテーマを取得
			skinId = SharedPreferencesHelper.getCurrentSkin(appContext);
		}

		// An album with no skin of its own shows the app's current theme name.
		skinResData = SkinUtil.getResData(appContext, skinId);

		String skinName = SkinUtil.getLocaleStr(appContext, skinResData.getName());

		// テーマセット
		TextView skinNameTextView = (TextView) findViewById(R.id.album_customize_album_skin_name_textview);
		skinNameTextView.setText(skinName);
	}

	/**
	 * フォルダのサムネイル画像
	 *
	 * @param context
	 * @param folderPath
	 * @return Bitmap
	 */
	public static Bitmap getThumbnail(Context context, String folderPath, int folderProperty, int thumbnailSize) {

		// Picks the image in this order: a placeholder when the folder has no images, the first
		// image when no thumbnail is stored, the stored thumbnail when its file exists, and
		// otherwise the first image.
		Bitmap bmp;
		String sdKey = SharedPreferencesHelper.getSdCardCID(context);
		DbAddedAlbum album = DaoAddedAlbum.getAlbum(context, sdKey, folderPath);

		// 必要なカラムのみ取得し、対象フォルダの画像一覧を取得
		ArrayList<AlbumFolderData> albumFolderDataList = ImageManager.searchFolderImageDb(context, folderPath);
		// アルバムの画像なし
		if (albumFolderDataList.size() == 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes the placeholder as purgeable so the system can reclaim its pixel memory.
			options.inPurgeable = true;
			try {
				bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.noimage_background, options);
			} catch (OutOfMemoryError ex) {
				// On an out-of-memory error, the method asks for garbage collection and returns
				// null, so callers get no image.
				System.gc();
				bmp = null;
			}
		}
		// アルバムの画像あり
		else {
			// サムネイルファイルパス未設定
			if (album.thumbnailPath == null) {
				// Falls back to the first entry returned by the folder image search.
				AlbumFolderData property = albumFolderDataList.get(0);
				bmp = ImageManager.getThumbnailFormPath(context, property.getPath(context), thumbnailSize);
			}
			// サムネイルファイルパス設定済
			else {
				// サムネイルファイル 存在
				if (FileUtil.exsistsFile(album.thumbnailPath)) {
					bmp = ImageManager.getThumbnailFormPath(context, album.thumbnailPath, thumbnailSize);
				}
				// サムネイルファイル 存在しない
				else {
					// 先頭の写真をサムネイル画像にする
					AlbumFolderData property = albumFolderDataList.get(0);
					// The stored path points to a missing file, so the first image is shown and
					// the stored path is cleared, which sends the next call to the no-thumbnail
					// branch.
					bmp = ImageManager.getThumbnailFormPath(context, property.getPath(context), thumbnailSize);
					// サムネイルパス情報は削除する（次回再処理のため）
					DaoAddedAlbum.deleteAlbumThumbnail(context, sdKey, folderPath);
				}
			}
		}

		return bmp;
	}

	/**
	 * Runs setAlbumName off the UI thread; its error dialog is posted back to the UI thread from
	 * inside setAlbumName.
	 */
	private class SavingTask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			if (!AlbumCustomizeActivity.this.setAlbumName()){
				return false;
			} else {
				return true;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Dismissing with state loss allowed avoids an exception if the activity state was
			// saved while the task ran.
			AlbumCustomizeActivity.this.dialogSave.dismissAllowingStateLoss();
			if (result) {
				// On success, closing goes through onBackPressed so the result intent and the
				// reload flag are set the same way as a manual back press.
				onBackPressed();
			}
			super.onPostExecute(result);
		}
	}
}
