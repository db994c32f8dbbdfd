/*
 * Receives a shared album link, fetches the album description from the share API, creates a local
 * folder and album record, and then downloads the photos one at a time, registering each one in
 * the database. Control runs in a chain: the receive button starts a CommonApiTask, its success
 * leads to onSuccessGetAlbum, which shows the progress dialog and starts the first download, and
 * each finished download calls saveImageSuccess, which starts the next one until the photo array
 * is used up. The fields mSaveIndex, getedPhotos, folderPath and dialogSave carry the state of
 * this chain between callbacks. readyCancel is set by the cancel buttons and is checked and then
 * reset to false at the end of each API or download callback. Free space is checked before the
 * first download and again before each later one.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.api.share.url.UrlGetAlbumJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.dao.SkinDao;
import jp.co.solnevan.mtl.cameranalbum.android.ds.entity.SkinDbData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.task.CommonApiTask;
import jp.co.solnevan.mtl.cameranalbum.android.task.SaveUrlImageToStorageTask;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageOkCancel;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogThumbnailMessageProgressbarButton;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogThumbnailTitleMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;
import jp.co.solnevan.mtl.cameranalbum.android.util.GpsManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.MicroTracker;
import jp.co.solnevan.mtl.cameranalbum.android.util.ParamUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableEvent;

import calvizo.core.util.DisplayUtil;

/**
 * URL共有を受け取るときに表示するActivity<br>
 * <br>
 * 主な処理の流れ<br>
 * 1.URL共有を受け取るAPIパラメータを指定する<br>
 * 2.URL共有を受け取るAPIを叩く<br>
 * 3.APIレスポンスからDBにAlbumの追加情報を登録<br>
 * 4.画像をURLから1枚ずつダウンロード<br>
 * 5.1枚ずつダウンロードして画像処理後DBに画像の登録情報を追加していく<br>
 * <br>
 * APIを叩くタイミングと画像を1枚ずつダウンロードする前に、空きディスク容量をチェックし、正常を満たない場合はダイアログを表示する。<br>
 * <br>
 */
public class AlbumShareUrlReceiveActivity extends BaseFragmentActivity {
	/** URL共有からのID */
	private String urlShareId = "";
	/** URL共有からのパスワード認証 */
	private String urlPassword = "0";
	/** 明示的なキャンセルフラグ */
	private boolean readyCancel = false;
	/** 保存位置 */
	private String folderPath;
	/** ダウンロード中のダイアログ */
	private DialogThumbnailMessageProgressbarButton dialogSave;
	/** 接続中のダイアログ */
	private DialogIconMessageButton dialogSearch;
	/** 写真を保存するリクエストのindex */
	private int mSaveIndex = 0;
	/** AppData */
	private AppData appData;
	/** 画面の横幅 */
	private int displayWidth;
	/** 一覧の画像サイズ */
	private int imageSize;
	/** URL共有を受け取るAPIのレスポンス */
	private UrlGetAlbumJsonData getAlbumJson;
	/** パスワード */
	private EditText etPassword;
	/** 再取得パスワード */
	private String mPassword;
	/** 受け取ったデータ */
	private UrlGetAlbumJsonData.Photos getedPhotos[];

	/**
	 * Takes one of two paths. An ACTION_VIEW intent with URI data stores the share key and
	 * password in preferences and relaunches the app. An ACTION_VIEW intent without data reads
	 * them from extras and sets up the receive form. For any other action, only the tracking
	 * source at the end is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_url_receive);

		Intent intent = this.getIntent();
		String action = intent.getAction();

		//自サービスからの起動の場合を想定してスキームを判定します。
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			if (uri != null) {
				// The "key" and "p" query parameters are saved so that the relaunched launcher
				// activity can pick them up.
				SharedPreferencesHelper.setShareUrlReceiveId(appContext, uri.getQueryParameter("key"));
				SharedPreferencesHelper.setShareUrlReceivePsw(appContext, uri.getQueryParameter("p"));

				// Builds the package's own launcher intent and passes the link's scheme and host
				// string as an extra. This activity then finishes, so it does not stay on the back
				// stack.
				Intent i = getPackageManager().getLaunchIntentForPackage(getApplicationInfo().packageName);
				String shemeStr = CommonUtils.getShemeHostString(uri);
				i.putExtra("E_LAUNCH_SHEME_HOME_STR", shemeStr);
				this.startActivity(i);

				finish();
			}else{
				// If there are no extras, the fields keep their defaults: an empty share id and
				// password flag "0".
				Bundle extras = this.getIntent().getExtras();
				if (extras != null) {
					urlShareId = extras.getString("E_SHARE_URL_ID");
					urlPassword = extras.getString("E_SHARE_URL_PSW");
				}

				appData = (AppData) this.getApplication();
				displayWidth = DisplayUtil.getDisplayWidth(appContext);
				// Thumbnails are one third of the screen width; for example, a width of 1080 gives
				// 360.
				imageSize = displayWidth /3;

				Button btnBack = (Button)findViewById(R.id.share_url_receive_close_button);
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

				TextView tvPassword = (TextView)findViewById(R.id.share_url_receive_password_textview);
				etPassword = (EditText)findViewById(R.id.share_url_receive_password_edittext);
				Button btnPasswordClear = (Button)findViewById(R.id.share_url_receive_password_clear_button);
				ImageView ivSeparator = (ImageView)findViewById(R.id.share_url_receive_info_separator_imageview);
				TextView tvWarning = (TextView)findViewById(R.id.share_url_receive_warning_textview);
				// The password widgets are shown only when the flag is exactly "1". For any other
				// value they are hidden, and no password is sent.
				if (!urlPassword.equals("1")) {
					tvPassword.setVisibility(View.GONE);
					etPassword.setVisibility(View.GONE);
					btnPasswordClear.setVisibility(View.GONE);
					ivSeparator.setVisibility(View.GONE);
					tvWarning.setVisibility(View.GONE);
				}else{
					MicroTracker.trackTapForEditText(etPassword, screenData, itemData, "password textfield");
					btnPasswordClear.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							etPassword.setText("");
						}
					});
				}

				Button btnReceive = (Button)findViewById(R.id.share_url_receive_recevie_button);
				btnReceive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						itemData.setItemName("download button");
						MicroTracker.trackTapForItem(itemData, screenData, null);

						// The request starts only when showConnectError returns false. mSaveIndex
						// is reset so that every new attempt starts from the first photo.
						if (!CommonUtils.showConnectError(AlbumShareUrlReceiveActivity.this)){
							mSaveIndex = 0;

							dialogSearch = DialogIconMessageButton.getInstance(R.anim.secrch, getString(R.string.albumlinkdownloadcontroller_dialog_downloadstarted),getString(R.string.shared_cancel));
							dialogSearch.setCancelable(false);
							dialogSearch.setOkBtnListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogSearch.dismiss();
									// Cancel only raises the flag and does not stop the request.
									// onSuccessGetAlbum reads the flag when the response arrives
									// and skips all saving.
									readyCancel = true;
								}
							});

							dialogSearch.show(getSupportFragmentManager(),"dialog");

							//パスワードセット
							if (!urlPassword.equals("1")) {
								mPassword = null;
							}else{
								mPassword = etPassword.getText().toString().trim();
							}

							CommonApiTask task = new CommonApiTask(AlbumShareUrlReceiveActivity.this, "https://api.photo-album.example/v2/key/snd/get");
							task.setParams(ParamUtil.getGetAlbum(appContext,urlShareId,mPassword));
							task.setOnSuccessTask(new CommonApiTask.OnSuccessTask(){
								@Override
								public void onSuccess(String result) {
									onSuccessGetAlbum(result);
								}
							});
							task.setOnFailedTask(new CommonApiTask.OnFailedTask(){
								@Override
								public void onFailed(String result) {
									// A failed request only closes the connecting dialog; no error
									// is shown here.
									dialogSearch.dismissAllowingStateLoss();
								}
							});
							task.setOnConnectErrorTask(new CommonApiTask.OnConnectErrorTask(){
								@Override
								public void onConnectError(String result) {
									CommonUtils.showConnectErrorDialog(AlbumShareUrlReceiveActivity.this);
									dialogSearch.dismissAllowingStateLoss();
								}
							});
							task.execute();
						}
					}
				});
			}
		}

		screenData.setDisplaySource(new TrackableEvent(null));
	}

	/**
	 * APIを実行成功時の処理
	 * @param result 実行結果
	 */
	public void onSuccessGetAlbum(String result) {
		// The connecting dialog is closed before anything else, whether or not the user cancelled.
		// The response is then parsed with Gson into UrlGetAlbumJsonData.
		dialogSearch.dismissAllowingStateLoss();

		Gson gson = new Gson();
		getAlbumJson = gson.fromJson(result, UrlGetAlbumJsonData.class);

		if (!readyCancel) {
			// Saving starts only for a parsed response whose status is "1". Anything else shows
			// the response's error text, or a default text if there is none.
			if (getAlbumJson != null && getAlbumJson.status.equals("1")) {
				// getNoExistsPath produces a folder path under the album root that does not exist
				// yet, based on the album name.
				folderPath = CommonUtils.getNoExistsPath(appContext,	Const.ALBUM_FOLDER_PATH + File.separator + CommonUtils.toAlbumFolderName(getAlbumJson.albumName));
				boolean folderCreated = ImageManager.createFolder(folderPath);
				if (folderCreated) {

					int dataCount = DaoAddedAlbum.getRecordCount( appContext, SharedPreferencesHelper.getSdCardCID(appContext)); // 並び順のオフセットを確定

					// The tag index defaults to 1. The loop replaces it with the position of the
					// palette colour equal to the response's tag colour; for example, a match on
					// the third palette entry gives 2. If the tag colour cannot be parsed, the
					// exception is swallowed and 1 is kept.
					int tagIndex = 1;
					try{
						int tagColor = Integer.valueOf(getAlbumJson.tagColor);
						int[] colorValues = getResources().getIntArray(R.array.tag_colors_value);

						for(int i=0; i<colorValues.length; i++){
							if(tagColor == CommonUtils.getColorInteger(colorValues[i])){
								tagIndex = i;
								break;
							}
						}
					}catch (Exception e) {
					}

					// スキンIDが正しく取得がきているか判定 無ければデフォルトを設定
					String skinId = getAlbumJson.skinId;
					if(getAlbumJson.skinId==null){
						skinId = SharedPreferencesHelper.getCurrentSkin(appContext);
					}else{
						// A skin id that SkinDao cannot find is replaced with the skin currently
						// selected in preferences.
						SkinDbData data = SkinDao.getSkinData(appContext, getAlbumJson.skinId);
						if(data==null){
							skinId = SharedPreferencesHelper.getCurrentSkin(appContext);
						}
					}

					// The album record is inserted only when the folder was created. It stores the
					// response's photo count, the record count read above, and the current time in
					// milliseconds as a string.
					DaoAddedAlbum.insertAlbum(appContext,
							SharedPreferencesHelper.getSdCardCID(appContext),
							folderPath,
							ImageManager.getPathNameByFolder(folderPath),
							getAlbumJson.photos.length,
							skinId,
							"",
							tagIndex,
							dataCount,
							0,
							""+System.currentTimeMillis());
				}

				// The photo array is kept so that later callbacks can index it with mSaveIndex.
				// isAvailableSize measures the photo at the current index, which is 0 here.
				getedPhotos = getAlbumJson.photos;
				//ストレージの空きチェック実行する
				if (!isAvailableSize())return;

				// The progress dialog must exist before the first download, because the download
				// callbacks update and dismiss it.
				showPostDialog(0);
				executeSaveUrlImageToStorageTask(folderPath);
			}	else{
				final DialogIconMessageButton dialog = DialogIconMessageButton.getInstance(R.drawable.dialog_icon_error, getAlbumJson != null && getAlbumJson.error != null ? getAlbumJson.error.desc : getString(R.string.requesterror_default), null);
				dialog.setCancelable(false);
				dialog.setOkBtnListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				CommonUtils.showDialogFragmentOnBackGround(AlbumShareUrlReceiveActivity.this, dialog);
			}
		}
		// The flag is cleared so that a cancel from this request does not carry over to the next
		// one.
		readyCancel = false;
	}

	/**
	 * ダウンロード中ダイアログ:初期表示
	 * @param nowIndex 一覧上のインデックス
	 */
	private void showPostDialog(int nowIndex) {

		// Shows progress as nowIndex out of the total photo count. It is called with 0 at the
		// start and with mSaveIndex when a retry resumes.
		dialogSave = DialogThumbnailMessageProgressbarButton.getInstance(null,R.drawable.albumgridcell_overlay, ImageManager.getPathNameByFolder(folderPath), getString(R.string.albumlinkdownloadcontroller_dialog_downloadprogress),nowIndex,getedPhotos.length,getString(R.string.shared_cancel));
		dialogSave.setCancelable(false);

		dialogSave.setOkBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogSave.dismiss();
				readyCancel = true;
			}
		});

		// The connecting-media preference is true while this dialog is visible. The dismiss
		// listener clears it no matter how the dialog closes: on cancel, on completion or on
		// error.
		dialogSave.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				SharedPreferencesHelper.setConnectingdMedia(appContext, false);
			}
		});

		SharedPreferencesHelper.setConnectingdMedia(appContext, true);
		CommonUtils.showDialogFragmentOnBackGround(this, dialogSave);
	}

	/**
	 * 一枚ダウンロード成功時の処理
	 * @param result ダウンロード成功時のパス
	 * @param folderPath アルバムのフォルダパス
	 */
	protected void saveImageSuccess(String result, final String folderPath) {
		// mSaveIndex still points at the photo that has just been saved, because it is only
		// advanced further down.
		UrlGetAlbumJsonData.Photos p = getedPhotos[mSaveIndex];
		String dateTime = CommonUtils.UTCTimeToLocal(p.datetime);
		int mediaType = 0;
		if (p.isVideo.equals("1")) {
			mediaType = 1;
		}

		String sLat = null,sLng = null;
		// Coordinates are stored only when both strings parse as doubles; otherwise both stay
		// null.
		if (CommonUtils.isParseDouble(p.latitude) && CommonUtils.isParseDouble(p.longitude)) {
			sLat = GpsManager.convertDEG2DMS(Double.parseDouble(p.latitude));
			sLng = GpsManager.convertDEG2DMS(Double.parseDouble(p.longitude));
		}

		// DBに新しく画像を登録
		String[] dt = dateTime.split(" ");
		long currentTimeMillis = System.currentTimeMillis();
		DaoImageFile.insertImage(appContext, result, SharedPreferencesHelper.getSdCardCID(appContext),mediaType,p.comment,Integer.valueOf(p.width),
				Integer.valueOf(p.height),p.duration,dt[0], dt[1], sLat, sLng,p.location,p.locationCd,p.weather, String.valueOf(currentTimeMillis));
		ImageManager.setImageInfo(appContext, result,dateTime,currentTimeMillis);
		ImageManager.setOrientation(result, p.orientation);

		// The cover is matched by position. The index from the response is compared with the photo
		// just saved, before mSaveIndex is advanced.
		if (CommonUtils.getCoverIndex(getAlbumJson.cover) == mSaveIndex) {
			// アルバムのカバーイメージをDBに登録
			DaoAddedAlbum.updateAlbumThumbnail(appContext, SharedPreferencesHelper.getSdCardCID(appContext), folderPath, result);
		}

		// After a cancel, the current photo is already saved and registered; only the chain stops
		// and the flag is reset.
		if (!readyCancel) {
			mSaveIndex++;
			if (mSaveIndex < getedPhotos.length) {
				// The progress bar shows how many photos are done; for example, 3 out of 10 after
				// the third save.
				dialogSave.setProressBar(mSaveIndex);
				dialogSave.setThumbnail(ImageManager.getThumbnailFormPath(appContext, result,imageSize));

				//ストレージの空きチェック実行する
				if (!isAvailableSize()){
					dialogSave.dismissAllowingStateLoss();
					return;
				}

				executeSaveUrlImageToStorageTask(folderPath);

			} else {
				// All photos are saved. The My Album tab is flagged for reload, and the last
				// photo's thumbnail is shown in the completion dialog.
				dialogSave.dismissAllowingStateLoss();

				SharedPreferencesHelper.setChangeTabReloadMyAlbum(appContext, true);
				final DialogThumbnailTitleMessageButton dialog = DialogThumbnailTitleMessageButton.getInstance(ImageManager.getThumbnailFormPath(appContext, result,imageSize),
						R.drawable.albumgridcell_overlay,
						ImageManager.getPathNameByFolder(folderPath),
						getString(R.string.albumlinkdownloadcontroller_dialog_downloadcompleted),
						getString(R.string.albumlinkdownloadcontroller_dialog_downloadcompleted_photocount_format,getAlbumJson.photos.length),
						getString(R.string.albumlinkdownloadcontroller_button_openalbum),
						getString(R.string.shared_close));

				dialog.setCancelable(false);
				dialog.setPositiveBtnListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Records the folder to open and returns RESULT_OK to the caller. The
						// close button returns RESULT_OK without recording a folder.
						appData.setOpenAlbum(folderPath);
						dialog.dismiss();

						setResult(RESULT_OK);
						finish();
					}
				});
				dialog.setNegativeBtnListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();

						setResult(RESULT_OK);
						finish();
					}
				});
				CommonUtils.showDialogFragmentOnBackGround(this, dialog);
			}
		}
		readyCancel = false;
	}

	/**
	 * 本体の空き容量が少ない場合の処理
	 */
	private boolean isAvailableSize() {
		boolean isAvailable = false;
		long imageSize = Integer.valueOf(getedPhotos[mSaveIndex].width)*Integer.valueOf(getedPhotos[mSaveIndex].height);

		if ((ImageManager.getMegAvailable() - ImageManager.getMegaSize(imageSize)) < 100L) {
			final DialogIconMessageOkCancel dialogConform = DialogIconMessageOkCancel.getInstance(R.drawable.dialog_icon_error, 	getString(R.string.albumlinkdownloadcontroller_dialog_diskfull),getString(R.string.albumlinkdownloadcontroller_dialog_diskfull_message),getString(R.string.albumlinkdownloadcontroller_button_openinbrowser),getString(R.string.shared_cancel));
			dialogConform.setCancelable(false);
			dialogConform.setOkBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogConform.dismiss();
					Uri uri = Uri.parse("https://photo-album.example/A/" + getAlbumJson.shareId + "?view=browser");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
			CommonUtils.showDialogFragmentOnBackGround(this, dialogConform);
		} else {
			isAvailable = true;
		}
		return isAvailable;
	}

	/**
	 * 写真をダウンロード開始
	 */
	private void executeSaveUrlImageToStorageTask(final String folderPath) {
		// showConnectErrorWithRetry returns true when there is no connection. In that case the
		// retry dialog is already showing, and only the progress dialog is closed here.
		if (showConnectErrorWithRetry(this)) {
			dialogSave.dismissAllowingStateLoss();
		} else {
			SaveUrlImageToStorageTask task = new SaveUrlImageToStorageTask();
			task.setParameter(appContext, getedPhotos[mSaveIndex].photo, folderPath,
					Integer.valueOf(getedPhotos[mSaveIndex].width),
					Integer.valueOf(getedPhotos[mSaveIndex].height),
					Integer.valueOf(getedPhotos[mSaveIndex].isVideo));
			task.setOnSuccessTask(new SaveUrlImageToStorageTask.OnSuccessTask() {
				@Override
				public void onSuccess(String result) {
					saveImageSuccess(result, folderPath);
				}
			});
			task.setOnConnectErrorTask(new SaveUrlImageToStorageTask.OnConnectErrorTask() {
				@Override
				public void onConnectError(String result) {
					// A connection error leaves mSaveIndex unchanged, so a retry downloads the
					// same photo again.
					showConnectErrorDialogWithRetry(AlbumShareUrlReceiveActivity.this);
					dialogSave.dismissAllowingStateLoss();
				}
			});
			task.execute();
		}
	}

	/**
	 * オンライン状態を検知して回線つながっていなければエラーダイアログを表示する。
	 * ダイアログには、リトライができるようなボタンを配置
	 * @param activity アクティビティー
	 * @return 回線接続状態
	 */
	private boolean showConnectErrorWithRetry(BaseFragmentActivity activity) {
		// isConnect holds the negation of isConnected, so true means offline.
		boolean isConnect = !CommonUtils.isConnected(activity);
		if (isConnect) {
			showConnectErrorDialogWithRetry(activity);
		}
		return isConnect;
	}

	/**
	 * ネットワークエラー時のダイアログを表示
	 */
	private void showConnectErrorDialogWithRetry(BaseFragmentActivity activity) {
		// Retry reopens the progress dialog at mSaveIndex and restarts the download of that photo.
		// Cancel only closes the dialog, and the photos and album record saved so far stay in
		// place.
		final DialogIconMessageOkCancel dialog = DialogIconMessageOkCancel.getInstance(R.drawable.dialog_icon_error, getString(R.string.baseshakedetectorcontroller_dialog_partnernotfound_tips), null,getString(R.string.backupurluploadcontroller_button_retry),getString(R.string.shared_cancel));
		dialog.setCancelable(false);
		dialog.setOkBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismissAllowingStateLoss();
				showPostDialog(mSaveIndex);
				executeSaveUrlImageToStorageTask(folderPath);
			}
		});
		dialog.setCancelBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismissAllowingStateLoss();
			}
		});
		CommonUtils.showDialogFragmentOnBackGround(activity, dialog);
	}
}
