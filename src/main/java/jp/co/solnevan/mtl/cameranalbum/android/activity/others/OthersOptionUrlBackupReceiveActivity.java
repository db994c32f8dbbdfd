/*
 * Restores a backup fetched from a web service into local albums and image records. When the
 * activity is opened by a VIEW intent with a data URI, it saves the link's key as the backup ID,
 * relaunches the app through its launcher intent and closes itself. Otherwise it shows a password
 * form, and Receive starts a chain of steps that run one after another: the recovery request, then
 * one request per album by gettingAlbumIndex, then one download per photo by mSaveIndex. Each step
 * begins only from the callback of the step before it. The counters and the readyCancel flag are
 * shared by all these callbacks, and each callback checks readyCancel before it starts the next
 * step.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.others;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;

import java.io.File;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.api.share.urlbackup.UrlBackupRecoveryAlbumJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.api.share.urlbackup.UrlBackupRecoveryJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.dao.SkinDao;
import jp.co.solnevan.mtl.cameranalbum.android.ds.entity.SkinDbData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.task.CommonApiTask;
import jp.co.solnevan.mtl.cameranalbum.android.task.SaveUrlImageToStorageTask;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogThumbnailMessageProgressbarButton;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogThumbnailTitleMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;
import jp.co.solnevan.mtl.cameranalbum.android.util.GpsManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.ParamUtil;

import calvizo.core.util.DisplayUtil;

/**
 * 
 * URLバックアップ復元(アプリ外からの復帰動作)のクラス
 * 
 */
public class OthersOptionUrlBackupReceiveActivity extends BaseFragmentActivity {
	/**
	 * ID of the backup to restore, taken from the "E_RESTORE_BACKUP_ID" extra and sent with both
	 * the recovery request and every album request. It stays empty when the intent has no extras.
	 */
	private String backupId = "";
	private EditText etPassword;
	/**
	 * Set to true by the Cancel button on the search dialog or the progress dialog. The response
	 * callbacks check it before going on, then set it back to false.
	 */
	private boolean readyCancel = false;
	/**
	 * Index into getBackupReceverJson.albums of the album being fetched. It is raised after every
	 * photo of that album is saved, or at once when the album has no photos.
	 */
	private int gettingAlbumIndex = 0;
	/**
	 * Index into getedPhotos of the photo being downloaded or recorded. It goes back to 0 for each
	 * album.
	 */
	private int mSaveIndex=0;
	private AppData appData;
	private int displayWidth;
	/**
	 * Edge length for thumbnails, set to a third of the display width; for example, a 1080 px wide
	 * screen gives 360.
	 */
	private int imageSize;
	private DialogThumbnailMessageProgressbarButton dialogSave;
	private DialogIconMessageButton dialogSearch;
	private String mPassword;
	/**
	 * Number of photos saved across all albums, used as the progress bar value. The bar's maximum
	 * is photoCount from the recovery response.
	 */
	private int mAllSaveIndex = 0;
	/**
	 * Parsed recovery response; its status, auth, albumCount, photoCount and albums are read
	 * throughout the album loop.
	 */
	private UrlBackupRecoveryJsonData getBackupReceverJson;
	private UrlBackupRecoveryAlbumJsonData backupRecoveryAlbumJson;
	/**
	 * Photo list of the album currently being restored.
	 */
	private UrlBackupRecoveryAlbumJsonData.Photos[] getedPhotos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_other_option_url_backup_receive);
		
		Intent intent = getIntent();
		String action = intent.getAction();
		
		// Only ACTION_VIEW launches are handled here; with any other action the layout is shown
		// but no buttons are wired.
		if(Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			// A data URI means the activity was opened from a link. Without one, it was started
			// inside the app and shows the password form for the backup ID in the extras.
			if(uri != null) {
				String key = uri.getQueryParameter("key");
				SharedPreferencesHelper.setUrlBackupId(appContext, key);
				Intent intentApp = getPackageManager().getLaunchIntentForPackage(getApplicationInfo().packageName);
				intentApp.putExtra("E_LAUNCH_SHEME_HOME_STR", CommonUtils.getShemeHostString(uri));
				startActivity(intentApp);
				finish();
			} else {
            	
				Bundle bundle = getIntent().getExtras();
				
				// 渡し値からバックアップIDを取得。
				if (bundle != null) {
					backupId = bundle.getString("E_RESTORE_BACKUP_ID");
				}
		    	appData = (AppData)getApplication();
		    	
		    	displayWidth = DisplayUtil.getDisplayWidth(appContext);
		    	imageSize =  displayWidth / 3;
		    	
		    	Button btnBack = (Button) findViewById(R.id.url_backup_receive_close_button);
		    	btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OthersOptionUrlBackupReceiveActivity.this.finish();
					}
				});
		    	
		    	etPassword = (EditText) findViewById(R.id.url_backup_receive_password_edittext);
		    	Button btnPasswordClear = (Button) findViewById(R.id.url_backup_receive_password_clear_button);
		    	btnPasswordClear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						etPassword.setText("");
					}
				});
		    	
		    	Button btnReceive = (Button) findViewById(R.id.url_backup_receive_recevie_button);
		    	btnReceive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A true result stops the press before any request is made.
						if (CommonUtils.showConnectError(OthersOptionUrlBackupReceiveActivity.this)) {
							return;
						}
						// The password is trimmed, so input made only of spaces counts as empty
						// and gets the placeholder error dialog.
						mPassword = etPassword.getText().toString().trim();
						if (mPassword.equals("")) {
							final DialogIconMessageButton dialog = DialogIconMessageButton.getInstance(
									R.drawable.dialog_icon_error, 
									getString(R.string.backupurlrecoverycontroller_placeholder_keyword), 
									getString(R.string.shared_ok));
							dialog.setCancelable(false);
							dialog.setOkBtnListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
		     				dialog.show(getSupportFragmentManager(), "dialog");
						} else {
						//パスワード IDチェック
							mAllSaveIndex = 0;
							// Resetting all three counters means a repeated Receive starts again
							// from the first album and the first photo.
							mSaveIndex = 0;
							gettingAlbumIndex = 0;
							// The Cancel button here does not stop the request. It only sets
							// readyCancel, so a response that arrives later is dropped in
							// onSuccessBackupRecovery.
							dialogSearch = DialogIconMessageButton.getInstance(
									R.anim.secrch, 
		        					getString(R.string.backupurlrecoverycontroller_dialog_recoverystarted), 
		        					getString(R.string.shared_cancel));
							dialogSearch.setCancelable(false);
							dialogSearch.setOkBtnListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									readyCancel = true;
									dialogSearch.dismiss();
								}
							});
							dialogSearch.show(getSupportFragmentManager(), "dialog");
							
							// On success the response goes to onSuccessBackupRecovery. On failure
							// only the search dialog closes; on a connection error a connection
							// dialog is also shown.
							CommonApiTask task = new CommonApiTask(OthersOptionUrlBackupReceiveActivity.this, "https://api.backup-service.example/v2/backup/recovery");
							task.setParams(
									ParamUtil.getBackupRecovery(
											OthersOptionUrlBackupReceiveActivity.this.appContext, 
											OthersOptionUrlBackupReceiveActivity.this.backupId, 
											OthersOptionUrlBackupReceiveActivity.this.mPassword
											)
									);
							task.setOnSuccessTask(new CommonApiTask.OnSuccessTask() {
								
								@Override
								public void onSuccess(String result) {
									onSuccessBackupRecovery(result);
								}
							});
							task.setOnFailedTask(new CommonApiTask.OnFailedTask() {
								
								@Override
								public void onFailed(String result) {
									dialogSearch.dismissAllowingStateLoss();
								}
							});
							task.setOnConnectErrorTask(new CommonApiTask.OnConnectErrorTask() {
								
								@Override
								public void onConnectError(String result) {
									CommonUtils.showConnectErrorDialog(OthersOptionUrlBackupReceiveActivity.this);
									dialogSearch.dismissAllowingStateLoss();
								}
							});
							task.execute();
						}
					}
				});
		    	
		    	
			}
		}

	}

	/**
	 * Closes the search dialog first in every case. If the user cancelled, nothing more is shown.
	 * Status "1" with a passing auth opens the progress dialog and starts the album chain. A false
	 * auth shows the wrong-password dialog, and any other status shows the server's error
	 * description or the default error text.
	 */
	public void onSuccessBackupRecovery(String result) {
		dialogSearch.dismissAllowingStateLoss();
		Gson gson = new Gson();
		getBackupReceverJson = gson.fromJson(result, UrlBackupRecoveryJsonData.class);
		if(!readyCancel) {
			if(getBackupReceverJson!=null && getBackupReceverJson.status.equals("1")) {
				// バックアップID OK
				if( Boolean.valueOf(getBackupReceverJson.auth) == false ){ //auth == 0
					// password NG
					final DialogIconMessageButton dialog = DialogIconMessageButton.getInstance(
							R.drawable.dialog_icon_critical, 
							getString(R.string.backupurlrecoverycontroller_error_wrongpassword), 
							getString(R.string.shared_ok));
					dialog.setCancelable(false);
					dialog.setOkBtnListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					CommonUtils.showDialogFragmentOnBackGround(OthersOptionUrlBackupReceiveActivity.this,dialog); 
				} else { // == 1
					// password OK dialog表示
					dialogSave = DialogThumbnailMessageProgressbarButton.getInstance(
							null, 
							R.drawable.albumgridcell_overlay, 
							getString(R.string.backupurlrecoverycontroller_label_albumcount_format,Integer.valueOf(getBackupReceverJson.albumCount)), 
							getString(R.string.backupurlrecoverycontroller_dialog_recoveryprogress), 
			        		0, Integer.valueOf(getBackupReceverJson.photoCount), 
							getString(R.string.shared_cancel));
					dialogSave.setCancelable(false);
					dialogSave.setOkBtnListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							/* キャンセル時の処理 */
							readyCancel = true;
							dialogSave.dismiss();
						}
					});
					// 閉じたら接続中フラグを解除
					dialogSave.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							SharedPreferencesHelper.setConnectingdMedia(OthersOptionUrlBackupReceiveActivity.this.appContext, false);
						}
					});
					// The connecting flag stays true while restoring. The dismiss listener above
					// clears it however the dialog closes: cancel, error or completion.
					SharedPreferencesHelper.setConnectingdMedia(OthersOptionUrlBackupReceiveActivity.this.appContext, true);
					CommonUtils.showDialogFragmentOnBackGround(OthersOptionUrlBackupReceiveActivity.this,dialogSave);

					// アルバム復元処理開始
					startRecoveryAlbumTask(null);
				}
			} else {
				// The dialog has no button text, and the message falls back to the default request
				// error when the body or its error field is missing.
				final DialogIconMessageButton dialog = DialogIconMessageButton.getInstance(
						R.drawable.dialog_icon_error, 
						getBackupReceverJson != null && getBackupReceverJson.error != null ? getBackupReceverJson.error.desc : getString(R.string.requesterror_default), 
						null);
				dialog.setCancelable(false);
				dialog.setOkBtnListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				CommonUtils.showDialogFragmentOnBackGround(OthersOptionUrlBackupReceiveActivity.this,dialog); 
			}

		}
		readyCancel = false;
	}
	/**
	 * Requests the album at gettingAlbumIndex, or shows completion once every album is done.
	 * result is the path of the last saved image and is used only for the completion thumbnail.
	 * For example, with albumCount "3", indices 0, 1 and 2 are fetched, and at 3 the completion
	 * branch runs.
	 */
	private void startRecoveryAlbumTask(String result){
		int totalAlbumIndex = Integer.valueOf(getBackupReceverJson.albumCount);
		// albums must hold at least albumCount entries, or the index lookup throws.
		if( gettingAlbumIndex < totalAlbumIndex ) {
			mSaveIndex =0;
			String backupAlbumId =  getBackupReceverJson.albums[gettingAlbumIndex].backupAlbumId;
			
			CommonApiTask task = new CommonApiTask(this, "https://api.backup-service.example/v2/backup/recovery/album");
			task.setParams(
					ParamUtil.getBackupRecoveryAlbum(this.appContext, backupId, backupAlbumId)
					);
			task.setOnSuccessTask(new CommonApiTask.OnSuccessTask() {
				
				@Override
				public void onSuccess(String result) {
					onSuccessBackupRecoveryAlbum(result);
				}
			});
			task.setOnFailedTask(new CommonApiTask.OnFailedTask() {
				
				@Override
				public void onFailed(String result) {
					// A failure ends the chain; closing the dialog also clears the connecting flag
					// through its dismiss listener.
					dialogSave.dismissAllowingStateLoss();
				}
			});
			task.setOnConnectErrorTask(new CommonApiTask.OnConnectErrorTask() {
				
				@Override
				public void onConnectError(String result) {
					CommonUtils.showConnectErrorDialog(OthersOptionUrlBackupReceiveActivity.this);
					dialogSave.dismissAllowingStateLoss();
				}
			});
			task.execute();
		}else{// 全アルバム復元完了
			dialogSave.dismissAllowingStateLoss();
			SharedPreferencesHelper.setChangeTabReloadMyAlbum(this.appContext, true);//復帰完了でマイアルバム再描画
			
			// The Close button sets RESULT_OK and finishes the activity, while the other button
			// only dismisses the dialog.
			final DialogThumbnailTitleMessageButton dialog = DialogThumbnailTitleMessageButton.getInstance(
					ImageManager.getThumbnailFormPath(this.appContext, result, imageSize), 
					R.drawable.albumgridcell_overlay,
		        	getString(R.string.backupurlrecoverycontroller_label_albumcount_format,Integer.valueOf(getBackupReceverJson.albumCount)), 
					getString(R.string.backupurlrecoverycontroller_dialog_recoverycompleted), 
					null, 
		        	getString(R.string.shared_close),
					null);
			dialog.setCancelable(false);
			dialog.setPositiveBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					setResult(RESULT_OK);
					OthersOptionUrlBackupReceiveActivity.this.finish();
				}
			});
			dialog.setNegativeBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			CommonUtils.showDialogFragmentOnBackGround(OthersOptionUrlBackupReceiveActivity.this,dialog);
		}
	}
	/**
	 * Handles one album response. A folder path that does not yet exist is built from the album
	 * name, and the album row is inserted only if that folder was created. Then either the next
	 * album is requested (for an empty album) or the first photo download starts. A cancelled or
	 * failed response ends the chain here.
	 */
	protected void onSuccessBackupRecoveryAlbum(String result) {
		/* アルバム取得 */
		
		Gson gson = new Gson();
		backupRecoveryAlbumJson = gson.fromJson(result, UrlBackupRecoveryAlbumJsonData.class);
		if(!readyCancel) {

			if(backupRecoveryAlbumJson!=null && backupRecoveryAlbumJson.status.equals("1")) {
				/* アルバムフォルダの作成 */
				String folderPath  = CommonUtils.getNoExistsPath(this.appContext, Const.ALBUM_FOLDER_PATH  + File.separator + CommonUtils.toAlbumFolderName(backupRecoveryAlbumJson.albumName)); 
				boolean folderCreated = ImageManager.createFolder(folderPath);
				if (folderCreated) {
					/* SQLiteのアルバムの追加処理 */
					int dataCount = DaoAddedAlbum.getRecordCount(this.appContext, SharedPreferencesHelper.getSdCardCID(this.appContext));
					// The tag defaults to index 1. It becomes the first index of tag_colors_value
					// whose converted colour equals the backup's tagColor integer. A tagColor that
					// is null or not numeric is caught and keeps the default; for example, a match
					// on the third entry gives 2.
					int tagIndex = 1;
					try {
						int backupRecorverTag = Integer.valueOf(backupRecoveryAlbumJson.tagColor);
						int[] colorArr = getResources().getIntArray(R.array.tag_colors_value);
						for (int i=0;i < colorArr.length;i++) {
							if (backupRecorverTag == CommonUtils.getColorInteger(colorArr[i])) {
								tagIndex = i;
								break;
							}
						}
					} catch(Exception e){}
					
					// The skin falls back to the currently selected skin when the backup has none
					// or when the skin table has no row for its ID.
					String skin = backupRecoveryAlbumJson.skinId;
					
					if (backupRecoveryAlbumJson.skinId == null) {
						// 復元データにSkinIdがない場合、復元後に選択されているSkinが入るようにする
						skin = SharedPreferencesHelper.getCurrentSkin(this.appContext);
					} else {
						SkinDbData sData  = SkinDao.getSkinData(this.appContext, backupRecoveryAlbumJson.skinId);
						if (sData == null) {
							// 復元データのSkinが存在しない場合、復元後に選択されているSkinが入るようにする
							skin = SharedPreferencesHelper.getCurrentSkin(this.appContext);
						}
					}
					
					// dataCount is read before this insert, so it equals the number of albums
					// recorded for this SD card ID before this one. The photo count stored is
					// photos.length.
					DaoAddedAlbum.insertAlbum(this.appContext,
							SharedPreferencesHelper.getSdCardCID(this.appContext),
							folderPath, 
							ImageManager.getPathNameByFolder(folderPath),
							backupRecoveryAlbumJson.photos.length,
							skin,
							"", 
							tagIndex,
							dataCount, 
							0, 
							"" + System.currentTimeMillis());
				}
				/* save画像情報設定 */

		 		getedPhotos = backupRecoveryAlbumJson.photos;
		 		// An empty album skips straight to the next one. Otherwise the first download
		 		// starts only if the space check passes; if it fails, only the disk-full dialog is
		 		// shown.
		 		if(getedPhotos.length == 0){
		 			gettingAlbumIndex++;
		 			startRecoveryAlbumTask(null);
		 		}else if(isAvailableSize()){
		 			executeSaveUrlImageToStorageTask(folderPath);
		 		}
			} else {
				/* 異常時 その旨メッセージ表示 */

				final DialogIconMessageButton dialog = DialogIconMessageButton.getInstance(
						R.drawable.dialog_icon_error, 
						backupRecoveryAlbumJson != null && backupRecoveryAlbumJson.error != null ? backupRecoveryAlbumJson.error.desc : getString(R.string.requesterror_default), 
						null);
				dialog.setCancelable(false);
				dialog.setOkBtnListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				CommonUtils.showDialogFragmentOnBackGround(OthersOptionUrlBackupReceiveActivity.this,dialog);
			}
		}
    }

	/**
	 * Downloads the photo at mSaveIndex into folderPath. Width, height and isVideo are parsed with
	 * Integer.valueOf, so non-numeric values throw here. On success the saved file's path goes to
	 * saveImageSuccess; on a connection error the progress dialog closes and the chain stops.
	 */
	private void executeSaveUrlImageToStorageTask(final String folderPath){
    	SaveUrlImageToStorageTask Task = new SaveUrlImageToStorageTask();
    	Task.setParameter(
    			this.appContext, 
    			getedPhotos[mSaveIndex].photo, 
    			folderPath, 
    			Integer.valueOf(getedPhotos[mSaveIndex].width), 
    			Integer.valueOf(getedPhotos[mSaveIndex].height),
    			Integer.valueOf(getedPhotos[mSaveIndex].isVideo));
    	
    	Task.setOnSuccessTask(new SaveUrlImageToStorageTask.OnSuccessTask() {
			
			@Override
			public void onSuccess(String result) {
				saveImageSuccess(result,folderPath);
			}
		});
    	Task.setOnConnectErrorTask(new SaveUrlImageToStorageTask.OnConnectErrorTask() {
			
			@Override
			public void onConnectError(String result) {
				CommonUtils.showConnectErrorDialog(OthersOptionUrlBackupReceiveActivity.this);
				dialogSave.dismissAllowingStateLoss();
			}
		});
    	Task.execute();
    }
    
	/**
	 * Records the photo just saved at mSaveIndex in the image table and in the file's metadata.
	 * Then it either downloads the next photo or moves on to the next album.
	 */
	protected void saveImageSuccess(String result,String folderPath) {
		// DBにデータ追加

		UrlBackupRecoveryAlbumJsonData.Photos photo = getedPhotos[mSaveIndex];

		String dateTime = CommonUtils.UTCTimeToLocal(photo.datetime);

		int isVideo = 0;
		if (photo.isVideo.equals("1")) {
			isVideo = 1;
		}

		String sLat = null;
		String sLng = null;
		// Coordinates are converted to degrees-minutes-seconds only when both parse as doubles;
		// otherwise both stay null.
		if (CommonUtils.isParseDouble(photo.latitude) && CommonUtils.isParseDouble(photo.longitude)) {
			sLat = GpsManager.convertDEG2DMS(Double.parseDouble(photo.latitude));
			sLng = GpsManager.convertDEG2DMS(Double.parseDouble(photo.longitude));
		}
		// The converted local time must contain a space: dt[0] is stored as the date part and
		// dt[1] as the time part.
		String[] dt  = dateTime.split(" ");

		// The same timestamp goes to both the database row and setImageInfo, so the two records
		// match.
		long currentTimetmps = System.currentTimeMillis();
		
		String sdcardId  = SharedPreferencesHelper.getSdCardCID(this.appContext);
		
		DaoImageFile.insertImage(this.appContext, 
				result,
				sdcardId,
				isVideo, 
				photo.comment,
				Integer.valueOf(photo.width), 
				Integer.valueOf(photo.height), 
				photo.duration, 
				dt[0],
				dt[1],
				sLat,
				sLng,
				photo.location, 
				photo.locationCd, 
				photo.weather, 
				String.valueOf(currentTimetmps));
		ImageManager.setImageInfo(this.appContext, result, dateTime, currentTimetmps);
		ImageManager.setOrientation(result, photo.orientation);

		// The album thumbnail is set to the saved photo whose position equals the backup's cover
		// index.
		if(CommonUtils.getCoverIndex(backupRecoveryAlbumJson.cover) == mSaveIndex){
			DaoAddedAlbum.updateAlbumThumbnail(this.appContext, sdcardId, folderPath, result);
		}

		// For example, in an album of 3 photos, after index 2 is saved mSaveIndex becomes 3. That
		// is not less than 3, so the next album is requested with this photo's path.
		if(!readyCancel) {
			mSaveIndex++;
			mAllSaveIndex++;
			if(mSaveIndex < getedPhotos.length) {
				
				dialogSave.setProressBar(mAllSaveIndex);
				
				dialogSave.setThumbnail(ImageManager.getThumbnailFormPath(this.appContext, result, imageSize));

 				// Free space is checked again before each following photo. Too little space closes
 				// the progress dialog and ends the chain.
 				if(!isAvailableSize()){
 					dialogSave.dismissAllowingStateLoss();
 					return;
 				}else{
 					executeSaveUrlImageToStorageTask(folderPath);
 				}
			}else{
				/* 次のアルバムの復元へ */
				
				gettingAlbumIndex++;
				startRecoveryAlbumTask(result);
			}
		}
		readyCancel = false;
	}
	/**
	 * SDカード容量チェック
	 * @return 容量不足の場合 false
	 */
	private boolean isAvailableSize(){
		boolean success = false;

		int saveImageSizeW = Integer.valueOf(getedPhotos[mSaveIndex].width);
		int saveImageSizeH = Integer.valueOf(getedPhotos[mSaveIndex].height);
		
		
		long saveImageSize = saveImageSizeW * saveImageSizeH;
		long memorySize = ImageManager.getMegAvailable() - ImageManager.getMegaSize(saveImageSize);
		if (memorySize < 100L) {
			final DialogIconMessageButton dialogConform = DialogIconMessageButton.getInstance(
					R.drawable.dialog_icon_error, 
					getString(R.string.requesterror_diskfull), 
					getString(R.string.shared_cancel));
			dialogConform.setCancelable(false);
			dialogConform.setOkBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogConform.dismiss();
				}
			});
			CommonUtils.showDialogFragmentOnBackGround(OthersOptionUrlBackupReceiveActivity.this,dialogConform);
		}else{
			success = true;
		}
		return success;
	}
}
