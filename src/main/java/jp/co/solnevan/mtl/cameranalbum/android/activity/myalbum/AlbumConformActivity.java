/*
 * Shows the confirmation screen for one album or photo operation and carries it out when the user
 * taps Done. The operation is an integer mode read from the launch extras or the saved state.
 * setView picks one of four screen builders, each filling the same layout. Every builder reads the
 * selection (checked images, checked albums, the other-app image set and the target album) from
 * the application object. On Done the screen shows a non-cancelable progress dialog, sets the
 * home-tab reload flags and runs a CopyImageTask toward the target album, or toward a locally
 * built trash album for the delete modes. The task's success callback clears the shared selection,
 * shows a completion dialog, and that dialog's button sets RESULT_OK and finishes.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.RejectedExecutionException;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumFolderData;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumListData;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.SkinActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.task.CopyImageTask;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessage;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogThumbnailTitleMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.MicroTracker;
import jp.co.solnevan.mtl.cameranalbum.android.util.SendLogUtil;

import calvizo.core.util.DisplayUtil;

/**
 * オリジナルアルバム確認画面
 *
 */
public class AlbumConformActivity extends BaseFragmentActivity {

	/** アクティビティ起動パラメータ：アクティビティモード */
	private int activityMode = ACTIVITY_MODE_ADD_FOLDER;
	/** アルバム追加 */
	public static final int ACTIVITY_MODE_ADD_FOLDER = 0;
	/** アルバム削除 */
	public static final int ACTIVITY_MODE_DEL_FOLDER = 1;
	/** 画像追加 */
	public static final int ACTIVITY_MODE_ADD_IMAGE = 2;
	/** 画像削除 */
	public static final int ACTIVITY_MODE_DEL_IMAGE = 3;
	/** 別アルバムへ移動 */
	public static final int ACTIVITY_MODE_MOVE_IMAGE = 4;
	/** 別アルバムへ移動(ほかの画像があるか dialogを問い合わせがない) */
	public static final int ACTIVITY_MODE_OTHER_TRASH_MOVE = 5;
	/** セキュリティアルバムへ移動 */
	public static final int ACTIVITY_MODE_MOVE_SECURITY = 7;
	/** ほかのアプリ画像選択 */
	public static final int ACTIVITY_MODE_SELECT_IMAGE = 9;
	/** ほかのアプリ画像をコピー */
	public static final int ACTIVITY_MODE_COPY_IMAGE = 10;

	/** ダイアログ用のサムネイル画像 */
	private Bitmap dialogBmp = null;
	/** アルバム名 */
	public static String mAlbumName;
	/** セキュリティアルバムかチェック */
	public static int mAlubmStcurity = 0;
	/** コピーかチェック */
	private CheckBox cbCopy;

	/** ダイアログ */
	private DialogIconMessage dialogCopy;

	/**
	 * Screen width in pixels, read once in onCreate; only used to derive imageSize.
	 */
	private int displayWidth; // 画面幅
	// スマホ表示では3分割想定
	private int imageSize; // displayWidth/3;
	/**
	 * Application object holding the shared selection lists and target album; every view builder
	 * reads it and the success handlers clear it, so its contents outlive this activity.
	 */
	private AppData appData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_conform);

		// The cast requires the manifest's application class to be AppData; otherwise onCreate
		// throws ClassCastException.
		appData = (AppData) getApplication();

		// 画面幅
		displayWidth = DisplayUtil.getDisplayWidth(appContext);
		// Thumbnail edge for every thumbnail load here, by integer division: a width of 1080 gives
		// 360, a width of 1000 gives 333.
		imageSize = displayWidth / 3;

		// A first launch reads the mode from the intent; a recreated activity reads the value
		// written by onSaveInstanceState, so the mode survives rotation or process restore.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras == null) {
				activityMode = ACTIVITY_MODE_ADD_FOLDER;
			} else {
				// An extras bundle without the key returns 0 here, which equals
				// ACTIVITY_MODE_ADD_FOLDER.
				activityMode = extras.getInt("E_CONFORM_MODE");
			}
		} else {
			activityMode = savedInstanceState.getInt("E_CONFORM_MODE", ACTIVITY_MODE_ADD_FOLDER);
		}

		// 画面相違
		setView(activityMode);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read in onCreate, or a recreated screen falls back to the
		// add-album mode.
		outState.putInt("E_CONFORM_MODE", activityMode);
	}

	/**
	 * 画面ごとにビューを設定
	 *
	 * @param mode
	 */
	private void setView(int mode) {
		// A mode value not listed here (6, 8 or ACTIVITY_MODE_SELECT_IMAGE) builds nothing,
		// leaving the inflated layout without button listeners.
		switch (mode) {
		case ACTIVITY_MODE_ADD_FOLDER:
		case ACTIVITY_MODE_ADD_IMAGE:
		case ACTIVITY_MODE_MOVE_IMAGE:
		case ACTIVITY_MODE_OTHER_TRASH_MOVE:
		case ACTIVITY_MODE_MOVE_SECURITY:
		case ACTIVITY_MODE_COPY_IMAGE:
			// アルバム追加
			if (appData.getTargetAlbum() == null) {
				finish();
			} else {
				if (mode == ACTIVITY_MODE_ADD_FOLDER) {
					setAddAlbumView();
				} else {
					// All non-folder add, move and copy modes share one builder that branches on
					// the activityMode field, not on this parameter.
					setAddImageView();
				}
			}
			break;
		case ACTIVITY_MODE_DEL_FOLDER:
			// アルバム削除
			setDelAlbumView();
			break;
		case ACTIVITY_MODE_DEL_IMAGE:
			// イメージ削除
			setDelImageView();
			break;
		}
	}

	/**
	 * アルバム削除画面
	 */
	private void setDelAlbumView() {
		TextView tvTitle = (TextView) findViewById(R.id.album_conform_title_textview);
		tvTitle.setText(R.string.albumdeletealbumselectcontroller_title);
		Button btnBack = (Button) findViewById(R.id.album_conform_back_button);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clickBackButton();
			}
		});

		// Each checked album is expanded into its images through a database search, and these are
		// appended to the shared checked-image list, so the count below covers all selected
		// albums; clickBackButton clears that list again in this mode.
		for (AlbumListData data : appData.getCheckedAlbumList()) {
			ArrayList<AlbumFolderData> image = ImageManager.searchFolderImageDb(appContext, data.folderPath);
			appData.addCheckedImageList(image);
		}

		int num = appData.getCheckedImageListNumber();
		TextView tvFrom = (TextView) findViewById(R.id.album_conform_from_textview);
		tvFrom.setText(getString(R.string.shared_photocount_format, num));

		TextView tvTo = (TextView) findViewById(R.id.album_conform_to_textview);
		// The destination side is blanked and framed with the trash drawable because deleted
		// albums go to the trash folder rather than to a chosen album.
		tvTo.setText("");
		tvTo.setBackgroundColor(getResources().getColor(R.color.alpha));
		ImageView ivToImg = (ImageView) findViewById(R.id.album_conform_to_image_imageview);
		ivToImg.setImageBitmap(null);
		ImageView ivToMask = (ImageView) findViewById(R.id.album_conform_to_image_frame_imageview);
		ivToMask.setBackgroundResource(R.drawable.phototransfer_trash);
		final Button btnDone = (Button) findViewById(R.id.album_conform_done_button);
		btnDone.setText(R.string.albumdeletecompletioncontroller_button_delete);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The tap is logged before any work, including on repeated taps while the button
				// is still clickable.
				setDoneButtonTap();

				// Disabling the button blocks a second task while one runs; both callbacks
				// re-enable it.
				btnDone.setClickable(false);

				// ダイアログ表示
				dialogCopy = DialogIconMessage.getInstance(R.anim.hourglass,
						getString(R.string.albumdeletecompletioncontroller_dialog_deleteprogress));
				// ダイアログ外タッチで消さない
				dialogCopy.setCancelable(false);
				// The progress dialog is non-cancelable, so it stays up until a callback dismisses
				// it.
				dialogCopy.show(getSupportFragmentManager(), "dialog");

				// home画面全体のアルバムタブの再ロード
				setContentChanged(true);

				// ロケーションをトラッシュに
				AlbumListData toAlbu = new AlbumListData(Const.TRASH_FOLDER_PATH, null,
						getString(R.string.recyclebinalbum_title), 0, 2);

				// コピー処理
				final CopyImageTask task = new CopyImageTask(AlbumConformActivity.this,
						appData.getCheckedImageList(), toAlbu, false);

				// On success the album folders and their database rows are removed, then the
				// progress dialog closes; dismissAllowingStateLoss avoids an exception when the
				// callback arrives after the activity state has been saved.
				task.setOnCopySuccessTask(new CopyImageTask.OnCopySuccessTask() {
					@Override
					public void onSuccess(String result) {
						// asynctask 成功時
						delAlbumCopySuccess();

						dialogCopy.dismissAllowingStateLoss();
						btnDone.setClickable(true);
					}
				});

				// 失敗時の処理
				task.setOnCopyFailedTask(new CopyImageTask.OnCopyFailedTask() {
					// Failure only closes the dialog and re-enables the button; the selection
					// lists are kept, so the user can retry.
					@Override
					public void onFailed(String result) {
						// asynctask 失敗時
						dialogCopy.dismissAllowingStateLoss();
						btnDone.setClickable(true);
					}
				});

				task.execute();
			}
		});

		ImageView ivSeparator = (ImageView) findViewById(R.id.album_conform_info_separator_imageview);
		ivSeparator.setVisibility(View.VISIBLE);

		TextView tvDialog = (TextView) findViewById(R.id.album_conform_dialog_textview);
		tvDialog.setVisibility(View.VISIBLE);
		TextView tvHint = (TextView) findViewById(R.id.album_conform_hint_textview);
		// A thumbnail is loaded only when there are images, preferring the content URI over the
		// file path; it is kept in dialogBmp for the completion dialog, which otherwise gets null.
		if (num > 0) {
			AlbumFolderData data = appData.getCheckedImageListThumbnail();
			ImageView ivFrom = (ImageView) findViewById(R.id.album_conform_from_image_imageview);

			if (data != null) {
				if (data.contentsUri != null) {
					dialogBmp = ImageManager.getThumbnailFormUri(appContext, data.contentsUri, imageSize);
				} else {
					dialogBmp = ImageManager.getThumbnailFormPath(appContext, data.filePath, imageSize);
				}
				ivFrom.setImageBitmap(dialogBmp);
			}
			tvHint.setText(getString(R.string.albumdeletecompletioncontroller_label_photocount_format, num,
					getString(R.string.recyclebinalbum_title)));
		} else {
			// With no images the hint says so, but Done still runs the task so the albums are
			// removed.
			tvHint.setText(R.string.albumdeletecompletioncontroller_label_nophoto);
		}
	}

	/**
	 * アルバム（フォルダ）追加画面
	 */
	private void setAddAlbumView() {

		TextView tvTitle = (TextView) findViewById(R.id.album_conform_title_textview);
		tvTitle.setText(R.string.groupalbumcreatecompletioncontroller_title);
		Button btnBack = (Button) findViewById(R.id.album_conform_back_button);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back here only finishes and does not clear the shared image list, unlike the
				// album-delete screen.
				finish();
			}
		});

		int num = appData.getCheckedImageListNumber();
		TextView tvFrom = (TextView) findViewById(R.id.album_conform_from_textview);
		tvFrom.setText(getString(R.string.shared_photocount_format, num));

		TextView tvHint = (TextView) findViewById(R.id.album_conform_hint_textview);
		// The copy checkbox is shown, and cbCopy assigned, only when images exist; with zero
		// images cbCopy stays null and the Done handler passes true.
		if (num > 0) {
			AlbumFolderData data = appData.getCheckedImageListThumbnail();
			ImageView ivFrom = (ImageView) findViewById(R.id.album_conform_from_image_imageview);

			if (data != null) {
				if (data.contentsUri != null) {
					dialogBmp = ImageManager.getThumbnailFormUri(appContext, data.contentsUri, imageSize);
				} else {
					dialogBmp = ImageManager.getThumbnailFormPath(appContext, data.filePath, imageSize);
				}
				ivFrom.setImageBitmap(dialogBmp);
			}
			tvHint.setText(getString(R.string.albumaddphotoscompletioncontroller_label_photocount_format, num,
					appData.getTargetAlbum().folderShowName));

			// コピー時のみ
			TextView tvCopy = (TextView) findViewById(R.id.album_conform_copy_hint_textview);
			tvCopy.setVisibility(View.VISIBLE);
			cbCopy = (CheckBox) findViewById(R.id.album_conform_copy_checkbox);
			cbCopy.setVisibility(View.VISIBLE);

			// logging
			MicroTracker.trackStateSwitchForCheckBox(cbCopy, screenData, itemData, "copy toggle");

		} else {
			tvHint.setText(R.string.albumcreatecompletioncontroller_label_nophotos);
		}

		TextView tvTo = (TextView) findViewById(R.id.album_conform_to_textview);
		// Safe without a null check because setView finishes the activity when there is no target
		// album.
		tvTo.setText(appData.getTargetAlbum().folderShowName);

		final Button btnDone = (Button) findViewById(R.id.album_conform_done_button);
		btnDone.setText(R.string.groupalbumcreatecompletioncontroller_button_confirm);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setDoneButtonTap();

				btnDone.setClickable(false);

				// KPI：アルバムの作成数
				SendLogUtil.KPIAlbumDidCreate(googleAnalytics, logger);

				// ダイアログ表示
				dialogCopy = DialogIconMessage.getInstance(R.anim.hourglass,
						getString(R.string.groupalbumcreatecompletioncontroller_dialog_createprogress));
				// ダイアログ外タッチで消さない
				dialogCopy.setCancelable(false);
				dialogCopy.show(getSupportFragmentManager(), "dialog");

				// home画面全体のアルバムタブの再ロード
				setContentChanged(true);

				// コピーorムーブ処理
				boolean isNoDelOldFile = true;
				// The flag is the checkbox state when the box exists: checked passes true,
				// unchecked passes false; no checkbox passes true.
				if (cbCopy == null) {
					isNoDelOldFile = true;
				} else {
					isNoDelOldFile = cbCopy.isChecked();
				}
				final CopyImageTask task = new CopyImageTask(AlbumConformActivity.this,
						appData.getCheckedImageList(), appData.getTargetAlbum(),
						isNoDelOldFile);

				task.setOnCopySuccessTask(new CopyImageTask.OnCopySuccessTask() {
					@Override
					public void onSuccess(String result) {
						// 成功時
						addAlbumCopySuccess();

						dialogCopy.dismissAllowingStateLoss();
						btnDone.setClickable(true);
					}
				});

				// 失敗時の処理
				task.setOnCopyFailedTask(new CopyImageTask.OnCopyFailedTask() {
					@Override
					public void onFailed(String result) {
						dialogCopy.dismissAllowingStateLoss();
						btnDone.setClickable(true);
					}
				});

				// タスク開始
				task.execute();
			}
		});
	}

	/**
	 * イメージ削除画面
	 */
	private void setDelImageView() {
		TextView tvTitle = (TextView) findViewById(R.id.album_conform_title_textview);
		tvTitle.setText(R.string.photorecyclecompletioncontroller_title);
		Button btnBack = (Button) findViewById(R.id.album_conform_back_button);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// This count drives both the source label and whether a thumbnail and the photo-count hint
		// are shown.
		int num = appData.getCheckedImageListNumber();
		TextView tvFrom = (TextView) findViewById(R.id.album_conform_from_textview);
		tvFrom.setText(getString(R.string.shared_photocount_format, num));

		TextView tvTo = (TextView) findViewById(R.id.album_conform_to_textview);
		tvTo.setText("");
		tvTo.setBackgroundColor(getResources().getColor(R.color.alpha));
		ImageView ivToImg = (ImageView) findViewById(R.id.album_conform_to_image_imageview);
		ivToImg.setImageBitmap(null);
		ImageView ivToMask = (ImageView) findViewById(R.id.album_conform_to_image_frame_imageview);
		// As for album deletion, the destination side shows the trash frame instead of an album
		// thumbnail.
		ivToMask.setBackgroundResource(R.drawable.phototransfer_trash);
		final Button btnDone = (Button) findViewById(R.id.album_conform_done_button);
		btnDone.setText(R.string.albumdeletecompletioncontroller_button_delete);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setDoneButtonTap();

				btnDone.setClickable(false);

				// ダイアログ表示
				dialogCopy = DialogIconMessage.getInstance(R.anim.hourglass,
						getString(R.string.albumdeletecompletioncontroller_dialog_deleteprogress));
				// ダイアログ外タッチで消さない
				dialogCopy.setCancelable(false);
				dialogCopy.show(getSupportFragmentManager(), "dialog");

				// home画面全体のアルバムタブの再ロード
				setContentChanged(true);

				// ロケーションをトラッシュに
				AlbumListData toAlbu = new AlbumListData(Const.TRASH_FOLDER_PATH, null,
						getString(R.string.recyclebinalbum_title), 0, 2);

				// コピー処理
				final CopyImageTask task = new CopyImageTask(AlbumConformActivity.this,
						appData.getCheckedImageList(), toAlbu, false);

				task.setOnCopySuccessTask(new CopyImageTask.OnCopySuccessTask() {
					@Override
					public void onSuccess(String result) {
						// 成功時
						delImageCopySuccess();
						dialogCopy.dismissAllowingStateLoss();
						btnDone.setClickable(true);
					}
				});

				// 失敗時の処理
				task.setOnCopyFailedTask(new CopyImageTask.OnCopyFailedTask() {
					@Override
					public void onFailed(String result) {
						// 削除失敗時
						dialogCopy.dismissAllowingStateLoss();
						btnDone.setClickable(true);
					}
				});

				// Only this screen guards execute; if the executor refuses the task, an error
				// dialog is shown in addition to the progress dialog already on screen.
				try {
					task.execute();
				} catch (RejectedExecutionException e) {
					DialogIconMessageButton dialog = DialogIconMessageButton.getInstance(R.drawable.dialog_icon_error,
							getString(R.string.photodeletephotoselectcontroller_dialog_deletefailed),
							getString(R.string.shared_ok));
					dialog.show(getSupportFragmentManager(), "dialog");
				}
			}
		});

		ImageView ivSeparator = (ImageView) findViewById(R.id.album_conform_info_separator_imageview);
		ivSeparator.setVisibility(View.VISIBLE);

		TextView tvDialog = (TextView) findViewById(R.id.album_conform_dialog_textview);
		tvDialog.setVisibility(View.VISIBLE);
		TextView tvHint = (TextView) findViewById(R.id.album_conform_hint_textview);

		// The selected image's thumbnail goes to dialogBmp so the completion dialog can show it;
		// with zero images dialogBmp stays null.
		if (num > 0) {
			AlbumFolderData data = appData.getCheckedImageListThumbnail();
			ImageView ivFrom = (ImageView) findViewById(R.id.album_conform_from_image_imageview);

			if (data != null) {
				if (data.contentsUri != null) {
					dialogBmp = ImageManager.getThumbnailFormUri(appContext, data.contentsUri, imageSize);
				} else {
					dialogBmp = ImageManager.getThumbnailFormPath(appContext, data.filePath, imageSize);
				}
				ivFrom.setImageBitmap(dialogBmp);

			}
			tvHint.setText(getString(R.string.albumdeletecompletioncontroller_label_photocount_format, num,
					getString(R.string.recyclebinalbum_title)));

		} else {
			tvHint.setText(R.string.albumdeletecompletioncontroller_label_nophoto);
		}
	}

	/**
	 * イメージ追加画面/セキュリティアルバム移動/別アルバムへ移動/他のアプリ追加画面
	 */
	private void setAddImageView() {
		TextView tvTitle = (TextView) findViewById(R.id.album_conform_title_textview);
		// The title follows the mode; ACTIVITY_MODE_COPY_IMAGE and any other value get the copy
		// title.
		switch (activityMode) {
		case ACTIVITY_MODE_ADD_IMAGE:
			tvTitle.setText(R.string.albumaddphotosalbumselectcontroller_title);
			break;
		case ACTIVITY_MODE_MOVE_IMAGE:
		case ACTIVITY_MODE_OTHER_TRASH_MOVE:
			tvTitle.setText(R.string.photomultipleaddcompletioncontroller_title_move);
			break;
		case ACTIVITY_MODE_MOVE_SECURITY:
			tvTitle.setText(R.string.photolockcompletioncontroller_title);
			break;
		case ACTIVITY_MODE_COPY_IMAGE:
		default:
			tvTitle.setText(R.string.photomultipleaddcompletioncontroller_title_copy);
			break;
		}

		Button btnBack = (Button) findViewById(R.id.album_conform_back_button);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Images selected from another app are kept in a separate set, so the count and the source
		// thumbnail come from that set in copy mode and from the checked list otherwise.
		int num = 0;
		if (activityMode == ACTIVITY_MODE_COPY_IMAGE) {
			num = appData.getOtherAppSelectImageList().size();
		} else {
			num = appData.getCheckedImageListNumber();
		}

		TextView tvFrom = (TextView) findViewById(R.id.album_conform_from_textview);
		tvFrom.setText(getString(R.string.shared_photocount_format, num));

		TextView tvHint = (TextView) findViewById(R.id.album_conform_hint_textview);
		if (num >= 0) { // 0の場合でもサムネイルは追加する
			AlbumFolderData data;
			if (activityMode == ACTIVITY_MODE_COPY_IMAGE) {
				data = appData.getOtherAppSelectImageListThumbnail();
			} else {
				data = appData.getCheckedImageListThumbnail();
			}

			// Unlike the other builders, the source thumbnail is not stored in dialogBmp; the
			// completion dialog shows the destination thumbnail set further below.
			ImageView ivFrom = (ImageView) findViewById(R.id.album_conform_from_image_imageview);
			if (data != null) {
				if (data.contentsUri != null) {
					ivFrom.setImageBitmap(ImageManager.getThumbnailFormUri(appContext, data.contentsUri, imageSize));
				} else {
					ivFrom.setImageBitmap(ImageManager.getThumbnailFormPath(appContext, data.filePath, imageSize));
				}
			}

			// The hint wording depends on the mode; the move and copy hints are set only when a
			// target album exists, otherwise the layout text stays.
			if (activityMode == ACTIVITY_MODE_MOVE_SECURITY) {
				// セキュリティアルバムの場合
				tvHint.setText(getString(R.string.photolockcompletioncontroller_label_photocount_format, num));
			} else if (activityMode == ACTIVITY_MODE_MOVE_IMAGE || activityMode == ACTIVITY_MODE_OTHER_TRASH_MOVE) {
				// 別アルバムへ移動モードはmovecount
				if (appData.getTargetAlbum() != null) {
					tvHint.setText(getString(R.string.photomultipleaddcompletioncontroller_label_movecount_format, num,
							appData.getTargetAlbum().folderShowName));
				}
			} else {
				// copycount
				if (appData.getTargetAlbum() != null) {
					tvHint.setText(getString(R.string.photomultipleaddcompletioncontroller_label_copycount_format, num,
							appData.getTargetAlbum().folderShowName));
				}
			}

			// cbCopy is assigned in every mode here, even when the box stays hidden; the Done
			// handler then reads the hidden box's layout state for the trash-move and security
			// modes.
			cbCopy = (CheckBox) findViewById(R.id.album_conform_copy_checkbox);

			// OTHER_TRASH_MOVE・セキュリティ・他アプリの場合はチェックボックスを表示しない
			if (activityMode != ACTIVITY_MODE_OTHER_TRASH_MOVE && activityMode != ACTIVITY_MODE_MOVE_SECURITY
					&& activityMode != ACTIVITY_MODE_COPY_IMAGE) {
				TextView tvCopy = (TextView) findViewById(R.id.album_conform_copy_hint_textview);
				tvCopy.setVisibility(View.VISIBLE);
				cbCopy.setVisibility(View.VISIBLE);

				// logging
				MicroTracker.trackStateSwitchForCheckBox(cbCopy, screenData, itemData, "copy toggle");

			}
		}

		// When the destination has a thumbnail path it becomes dialogBmp; otherwise dialogBmp
		// keeps its previous value, null on a fresh screen.
		if (appData.getTargetAlbum() != null && appData.getTargetAlbum().thumbnail != null) {
			// 普通場合はtargetAlbumの情報でロードする
			ImageView ivToImg = (ImageView) findViewById(R.id.album_conform_to_image_imageview);
			dialogBmp = ImageManager.getThumbnailFormPath(appContext, appData.getTargetAlbum().thumbnail, imageSize);
			ivToImg.setImageBitmap(dialogBmp);
		} else {
			if (activityMode == ACTIVITY_MODE_MOVE_SECURITY) {
				// セキュリティアルバムへ移動で、移動先のサムネイルがない場合
				((ImageView) findViewById(R.id.album_conform_to_image_imageview)).setImageBitmap(null);
				ImageView ivToMask = (ImageView) findViewById(R.id.album_conform_to_image_frame_imageview);

				// The lock overlay is the filled variant when the security album already holds
				// photos (count above 0), the empty variant at 0.
				if (appData.getTargetAlbum().albumPhotoNum > 0) {
					ivToMask.setBackgroundResource(R.drawable.uncategorizedgridcell_overlay_locked_filled);
				} else {
					ivToMask.setBackgroundResource(R.drawable.uncategorizedgridcell_overlay_locked);
				}

			}
		}
		TextView tvToNum = (TextView) findViewById(R.id.album_conform_to_num_textview);
		tvToNum.setVisibility(View.VISIBLE);
		// The destination's current photo count, shown as the number before the operation runs.
		tvToNum.setText(String.valueOf(appData.getTargetAlbum().albumPhotoNum));
		TextView tvTo = (TextView) findViewById(R.id.album_conform_to_textview);
		tvTo.setText(appData.getTargetAlbum().folderShowName);

		final Button btnDone = (Button) findViewById(R.id.album_conform_done_button);
		// The trash-move and security modes share the move label; copy mode and any other mode get
		// the copy label.
		if (activityMode == ACTIVITY_MODE_ADD_IMAGE) {

			btnDone.setText(R.string.albumaddphotoscompletioncontroller_button_confirm);
		} else if (activityMode == ACTIVITY_MODE_MOVE_IMAGE || activityMode == ACTIVITY_MODE_OTHER_TRASH_MOVE
				|| activityMode == ACTIVITY_MODE_MOVE_SECURITY) {
			btnDone.setText(R.string.photomultipleaddcompletioncontroller_button_confirmmove);
		} else {
			btnDone.setText(R.string.photomultipleaddcompletioncontroller_button_confirmcopy);
		}

		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setDoneButtonTap();

				btnDone.setClickable(false);

				// The progress text stays empty for a mode not matched below.
				String dialogMessage = "";

				switch (activityMode) {
				case ACTIVITY_MODE_ADD_IMAGE:
					dialogMessage = getString(R.string.albumaddphotoscompletioncontroller_dialog_addprogress);
					break;
				case ACTIVITY_MODE_MOVE_IMAGE:
					dialogMessage = getString(R.string.photomultipleaddcompletioncontroller_dialog_movestarted);
					break;
				case ACTIVITY_MODE_OTHER_TRASH_MOVE:
					dialogMessage = getString(R.string.photobrowsercontroller_dialog_moveprogress);
					break;
				case ACTIVITY_MODE_MOVE_SECURITY:
					dialogMessage = getString(R.string.photolockcompletioncontroller_dialog_movestarted);
					break;
				case ACTIVITY_MODE_COPY_IMAGE:
					dialogMessage = getString(R.string.photomultipleaddcompletioncontroller_dialog_copystarted);
				}

				// ダイアログ表示
				dialogCopy = DialogIconMessage.getInstance(R.anim.hourglass, dialogMessage);

				// ダイアログ外タッチで消さない
				dialogCopy.setCancelable(false);
				dialogCopy.show(getSupportFragmentManager(), "dialog");

				// home画面全体のアルバムタブの再ロード
				setContentChanged(true);

				// コピーorムーブ処理
				boolean isNoDelOldFile = true;
				// The value ends up true in copy mode whatever the box says, and otherwise equals
				// the checkbox state, e.g. ACTIVITY_MODE_MOVE_IMAGE with the box unchecked passes
				// false; the null branch covers a cbCopy never assigned.
				if (cbCopy == null) {
					isNoDelOldFile = true;
				} else if (activityMode == ACTIVITY_MODE_COPY_IMAGE) { // 他アプリからのときは常にコピー
					isNoDelOldFile = true;
				} else {
					isNoDelOldFile = cbCopy.isChecked();
				}

				// The source set matches the one counted for the labels above: other-app images in
				// copy mode, checked images otherwise.
				HashSet<AlbumFolderData> imageList = null;
				if (activityMode == ACTIVITY_MODE_COPY_IMAGE) {
					// 他のアプリからの画像選択場合
					imageList = appData.getOtherAppSelectImageList();
				} else {
					imageList = appData.getCheckedImageList();
				}

				final CopyImageTask task = new CopyImageTask(AlbumConformActivity.this, imageList,
						appData.getTargetAlbum(), isNoDelOldFile);

				task.setOnCopySuccessTask(new CopyImageTask.OnCopySuccessTask() {
					@Override
					public void onSuccess(String result) {
						// 成功時
						addImageCopySuccess();
						dialogCopy.dismissAllowingStateLoss();
						btnDone.setClickable(true);
					}
				});

				// 失敗時の処理
				task.setOnCopyFailedTask(new CopyImageTask.OnCopyFailedTask() {
					@Override
					public void onFailed(String result) {
						// 保存失敗時
						dialogCopy.dismissAllowingStateLoss();
						btnDone.setClickable(true);
					}
				});

				// タスク開始
				task.execute();
			}
		});
	}

	/**
	 * 画像追加・移動完了時
	 */
	private void addImageCopySuccess() {
		// キャッシュ削除
		ImageManager.deleteWebImageCache(appContext);
		// ムーブ個数
		final int imageListSize = appData.getCheckedImageListNumber();

		// The count is captured before clearing so the OK-button tracking still knows it: 1 logs
		// the single-photo event, any other number the plural one.
		appData.clearCheckedImageList();

		// Security moves get an icon dialog without the album thumbnail.
		if (activityMode == ACTIVITY_MODE_MOVE_SECURITY) {
			// セキュリティアルバムの場合

			final DialogIconMessageButton dialog = DialogIconMessageButton.getInstance(R.drawable.dialog_icon_success,
					getString(R.string.photobrowsercontroller_dialog_movetosecuritycompleted), null);
			dialog.setCancelable(false);
			dialog.setOkBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MicroTracker.trackTapForDialogButton("Photos Secure Completion Popup", "ok button");
					dialog.dismiss();
					setResult(Activity.RESULT_OK);
					finish();
				}
			});
			CommonUtils.showDialogFragmentOnBackGround(this, dialog);
		} else {
			String sDialogMessage;
			String sDialogButton;
			// Add mode always reports added; other modes report copied when the checkbox is
			// checked or the mode is copy mode, otherwise moved.
			if (activityMode == ACTIVITY_MODE_ADD_IMAGE) {
				sDialogMessage = getString(R.string.albumaddphotoscompletioncontroller_dialog_addcompleted);
				sDialogButton = getString(R.string.shared_ok);
			} else {
				if ((cbCopy != null && cbCopy.isChecked()) || activityMode == ACTIVITY_MODE_COPY_IMAGE) {

					sDialogMessage = getString(R.string.photomultipleaddcompletioncontroller_dialog_copycompleted);
				} else {
					sDialogMessage = getString(R.string.photomultipleaddcompletioncontroller_dialog_movecompleted);
				}
				sDialogButton = getString(R.string.shared_ok);
			}

			// The thumbnail is dialogBmp, here the destination album's thumbnail or null when it
			// has none.
			final DialogThumbnailTitleMessageButton dialog = DialogThumbnailTitleMessageButton.getInstance(dialogBmp, R.drawable.albumgridcell_overlay, appData.getTargetAlbum().folderShowName, sDialogMessage,
					null, sDialogButton, null);
			dialog.setCancelable(false);
			dialog.setPositiveBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Trackerログ
					if (imageListSize == 1) {
						MicroTracker.trackTapForDialogButton("Photo Move Completion Popup", "ok button");
					} else {
						MicroTracker.trackTapForDialogButton("Photos Move Completion Popup", "ok button");
					}
					dialog.dismiss();
					setResult(Activity.RESULT_OK);
					finish();
				}
			});
			CommonUtils.showDialogFragmentOnBackGround(this, dialog);
		}
	}

	/**
	 * Completes album creation: clears the checked images and offers to open the theme screen for
	 * the new album or to simply close.
	 */
	private void addAlbumCopySuccess() {
		// キャッシュ削除
		ImageManager.deleteWebImageCache(appContext);
		appData.clearCheckedImageList();

		final DialogThumbnailTitleMessageButton dialog = DialogThumbnailTitleMessageButton.getInstance(dialogBmp, R.drawable.albumgridcell_overlay, appData.getTargetAlbum().folderShowName,
				getString(R.string.groupalbumcreatecompletioncontroller_dialog_createcompleted),
				getString(R.string.albumcreatecompletioncontroller_dialog_createcompleted_message),
				getString(R.string.groupalbumcreatecompletioncontroller_button_customize),
				getString(R.string.groupalbumcreatecompletioncontroller_button_dontcustomize));
		dialog.setCancelable(false);
		dialog.setPositiveBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MicroTracker.trackTapForDialogButton("Album Create Completion Popup", "theme button"); 
				dialog.dismiss();
				setResult(Activity.RESULT_OK);
				// finish only schedules closing, so the following startActivity still opens the
				// skin screen, passing the new album's folder path.
				finish();

				// スキン設定画面へ
				Intent intent = new Intent(AlbumConformActivity.this, SkinActivity.class);
				intent.putExtra("E_FOLDER_PATH", appData.getTargetAlbum().folderPath);
				startActivity(intent);
			}
		});
		dialog.setNegativeBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MicroTracker.trackTapForDialogButton("Album Create Completion Popup", "dont theme button"); 
				dialog.dismiss();
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		CommonUtils.showDialogFragmentOnBackGround(this, dialog);
	}

	/**
	 * アルバムフォルダ削除
	 */
	private void delAlbumCopySuccess() {
		// 各アルバムフォルダ削除
		for (AlbumListData data : appData.getCheckedAlbumList()) {
			// ファイル削除
			ImageManager.delete(appContext, new File(data.folderPath));
			// dbから登録されたことを削除
			DaoAddedAlbum.deleteAlbum(appContext,
					SharedPreferencesHelper.getSdCardCID(appContext),
					data.folderPath);
		}
		// Runs after the images reached the trash: the loop above deletes each checked album
		// folder from storage and removes its registration, keyed by the SD card CID and folder
		// path, then both shared lists are cleared.
		appData.clearCheckedAlbumList();
		appData.clearCheckedImageList();

		// The title is the trash album's name and the thumbnail is the first image's, or null when
		// the albums held no images.
		final DialogThumbnailTitleMessageButton dialog = DialogThumbnailTitleMessageButton.getInstance(dialogBmp, R.drawable.albumgridcell_overlay, getString(R.string.recyclebinalbum_title),
				getString(R.string.albumdeletecompletioncontroller_dialog_deletecompleted), null, getString(R.string.shared_ok), null);
		dialog.setCancelable(false);
		dialog.setPositiveBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MicroTracker.trackTapForDialogButton("Albums Delete Completion Popup", "ok button");
				dialog.dismiss();
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		CommonUtils.showDialogFragmentOnBackGround(this, dialog);
	}

	/**
	 * アルバムイメージ削除
	 */
	private void delImageCopySuccess() {
		// Only the checked-image list is cleared here; unlike the add paths, the web image cache
		// is left as is.
		appData.clearCheckedImageList();

		final DialogThumbnailTitleMessageButton dialog = DialogThumbnailTitleMessageButton.getInstance(dialogBmp, R.drawable.albumgridcell_overlay, getString(R.string.recyclebinalbum_title),
				getString(R.string.photorecyclecompletioncontroller_dialog_deletecompleted), null, getString(R.string.shared_ok), null);
		dialog.setCancelable(false);
		dialog.setPositiveBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MicroTracker.trackTapForDialogButton("Photos Recycle Completion Popup", "ok button"); 
				dialog.dismiss();
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		CommonUtils.showDialogFragmentOnBackGround(this, dialog);
	}

	/**
	 * リストリロードするため
	 *
	 * @param changed
	 */
	private void setContentChanged(boolean changed) {
		// Every caller passes true; with false nothing is written.
		if (changed) {
			// 普通のタブアルバムの更新
			SharedPreferences pref = getSharedPreferences("CameranPrefs", Context.MODE_PRIVATE);

			// 現在のホームのタブごとに再ロードフラグを設定
			switch (appData.getHomeCurrentFragmentNum()) {
			// Tab indexes 0 to 2 all set the same two reload flags, and any other index writes
			// nothing; each put uses a new editor committed synchronously, so the flags are on
			// disk before the task starts.
			case 0:
				pref.edit().putBoolean("CameranPrefsChangeTabReloadAllAlbumActivityId", changed).commit();
				pref.edit().putBoolean("CameranPrefsChangeTabReloadMyAlbumActivityId", changed).commit();
				break;
			case 1:
				pref.edit().putBoolean("CameranPrefsChangeTabReloadAllAlbumActivityId", changed).commit();
				pref.edit().putBoolean("CameranPrefsChangeTabReloadMyAlbumActivityId", changed).commit();
				break;
			case 2:
				pref.edit().putBoolean("CameranPrefsChangeTabReloadAllAlbumActivityId", changed).commit();
				pref.edit().putBoolean("CameranPrefsChangeTabReloadMyAlbumActivityId", changed).commit();
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The hardware back key goes through the same path as the on-screen back button of the
			// album-delete screen and is consumed; every other key returns false.
			clickBackButton();
			ret = true;
			break;
		default:
			break;
		}

		return ret;
	}

	// backボタンを押した場合
	protected void clickBackButton() {
		if (activityMode == ACTIVITY_MODE_DEL_FOLDER) {
			// アルバム削除時に追加した画像リストは共用データなのでクリアする
			appData.clearCheckedImageList();
		}
		// Finishing without setResult leaves the caller with the default canceled result.
		finish();
	}

	/**
	 * done button tap log
	 */
	private void setDoneButtonTap() {
		// itemData is shared with other tracking calls, so its name is overwritten just before
		// each Done tap is logged.
		itemData.setItemName("done button");
		MicroTracker.trackTapForItem(itemData, screenData, null);
	}
}
