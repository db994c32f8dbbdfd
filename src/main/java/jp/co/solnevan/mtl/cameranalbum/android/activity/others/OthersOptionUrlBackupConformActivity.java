/*
 * Backs up the albums the user checked on an earlier screen to a remote service, protected by a
 * keyword the user types, and then opens a result screen with the recovery URL. When the screen is
 * created, the checked albums are turned into album paths and photo lists, and the first photo
 * becomes the thumbnail. The upload is a chain of asynchronous requests: a start request, then for
 * each album an album request followed by one photo request per photo, and finally a finish
 * request. Each success callback starts the next step. Shared sequence counters track the current
 * album, the photo within it and the overall progress. The cancel and retry dialogs stop the chain
 * by resetting those counters.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.others;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumFolderData;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumListData;
import jp.co.solnevan.mtl.cameranalbum.android.api.share.urlbackup.UrlBackupAlbumJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.api.share.urlbackup.UrlBackupFinishJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.api.share.urlbackup.UrlBackupJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.api.share.urlbackup.UrlBackupListJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.api.share.urlbackup.UrlBackupListJsonData.Backups;
import jp.co.solnevan.mtl.cameranalbum.android.api.share.urlbackup.UrlBackupPhotoJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.task.CommonApiTask;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogThumbnailMessageProgressbarButton;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogThumbnailTitleMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.util.AnimeManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;
import jp.co.solnevan.mtl.cameranalbum.android.util.GpsManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.ParamUtil;

import calvizo.core.util.DisplayUtil;

/**
 * URLバックアップ確認画面
 *
 */
public class OthersOptionUrlBackupConformActivity extends BaseFragmentActivity {

	/**
	 * Application-wide state; supplies the checked album list and is cleared of it after a
	 * successful backup.
	 */
	private AppData appData;
	
	// user data
	private ArrayList<String> albumListPath;
	/**
	 * Parallel to albumListPath: entry i holds the photos of album i, and albums with no photos
	 * are left out of both lists.
	 */
	private ArrayList<ArrayList<AlbumFolderData>> allPhotoPathList;
	/**
	 * Photos of the album currently being uploaded, taken from allPhotoPathList at postAlbumSeq by
	 * postAlbumTask.
	 */
	private ArrayList<AlbumFolderData> photoListPath;
	/**
	 * postAlbumSeq indexes the current album, postPhotoSeq the photo within it, and
	 * postAllPhotoSeq counts photos across all albums to drive the progress bar; each Count is the
	 * matching upper bound.
	 */
	private int postAlbumCount = 0; 
	private int postAlbumSeq = 0;
	private int postPhotoCount = 0;
	private int postPhotoSeq = 0;
	private int postAllPhotoCount = 0;
	private int postAllPhotoSeq = 0;
	
	// failed info
	private int mFailedIndex = 0;
	
	// dialog
	private boolean readyCancel = false;
	/**
	 * readyCancel is set by the cancel button of the start dialog and postCancel by the cancel
	 * button of the progress dialog; the success callbacks read them because cancelling does not
	 * stop a request already running.
	 */
	private boolean postCancel = false;
	private DialogIconMessageButton dialogReady;
	/**
	 * Progress dialog for the album and photo uploads; it is rebuilt by showPostDialog and
	 * dismissed on any failure.
	 */
	private DialogThumbnailMessageProgressbarButton dialogPost;
	
	// api data
	private UrlBackupJsonData backupJson;
	/**
	 * Responses kept between steps: backupJson supplies the backup id for every later request, and
	 * backupAlbumJson supplies the album id for the photo requests of the current album.
	 */
	private UrlBackupAlbumJsonData backupAlbumJson;
	
	/**
	 * Keyword entered by the user; it is sent with the start request, stored with the saved backup
	 * entry and passed to the result screen.
	 */
	private String password;
	private String thumbnailPath;
	private Bitmap bmpThumbnail;
	/**
	 * Thumbnail edge in pixels, one third of the display width.
	 */
	private int imageSize;
	private int displayWidth;

	private EditText etPassword;

	private TextView tvWarning;

	private RelativeLayout rlPassword;

	private RelativeLayout rlWarning;

	/**
	 * Tells the retry dialog which step to run again: the album request or the current photo
	 * request.
	 */
	private final int RETRY_ALUBM = 0;
	
	private final int RETRY_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fields below read the checked albums from the application state, so they are filled
		// only after the layout is set.
		setContentView(R.layout.activity_other_option_url_backup_conform);

		// 共通データー取得
		appData = ((AppData) getApplication());
		
		displayWidth = DisplayUtil.getDisplayWidth(appContext);
		imageSize = displayWidth / 3;
		
		Button btnBack = (Button) findViewById(R.id.url_backup_conform_back_button);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		albumListPath = new ArrayList<String>();
		allPhotoPathList = new ArrayList<ArrayList<AlbumFolderData>>();
		
		// Works on a copy, so later changes to the application's checked list do not affect this
		// loop.
		ArrayList<AlbumListData> originalCheckedList = new ArrayList<AlbumListData>(appData.getCheckedAlbumList());
		for (AlbumListData data : originalCheckedList) {
			ArrayList<AlbumFolderData> photoList = ImageManager.searchFolderImageDb(
					appContext, data.folderPath, 0);
			
			// Albums with no photos are dropped from the upload lists, but they still add their
			// size of zero to the total.
			if (photoList.size() > 0) {
				albumListPath.add(data.folderPath);
				allPhotoPathList.add(photoList);
			}
			
			postAllPhotoCount += photoList.size();
		}
		
		// Counts only the albums that contain photos; this is the number shown on screen and
		// passed to the result screen.
		postAlbumCount = albumListPath.size();

		// Because empty albums were skipped, the first list holds at least one photo whenever any
		// album does; thumbnailPath stays null when nothing can be uploaded.
		if (allPhotoPathList.size() > 0 && allPhotoPathList.get(0).size() > 0) {
			thumbnailPath = allPhotoPathList.get(0).get(0).getPath(appContext);
			bmpThumbnail = ImageManager.getThumbnailFormPath(appContext, thumbnailPath, imageSize);
		}
		
		ImageView ivThumbnail = (ImageView) findViewById(R.id.url_backup_conform_thumbnail_image_imageview);
		if (thumbnailPath != null) {
			ivThumbnail.setImageBitmap(bmpThumbnail);
		}
		
		TextView tvAlbum = (TextView) findViewById(R.id.url_backup_conform_thumbnail_textview);
		tvAlbum.setText(getString(
				R.string.backupurlrecoverycontroller_label_albumcount_format, 
				postAlbumCount));
		
		Button btnNext = (Button) findViewById(R.id.url_backup_conform_next_button);
		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// check connection
				boolean isError = CommonUtils.showConnectError(OthersOptionUrlBackupConformActivity.this);
				if (isError) {
					return;
				}
				
				// check password
				password = etPassword.getText().toString().trim();
				// The trimmed keyword must be 1 to 30 characters long. The input filter already
				// caps raw input at 30, so in practice this check rejects empty or all-space
				// input.
				if (password.length() == 0 || password.length() > 30) {
					final DialogIconMessageButton ok = DialogIconMessageButton.getInstance(
							R.drawable.dialog_icon_error,
							getString(R.string.albumlinksharecontroller_error_invalidkeywordlength_format, 30),
							getString(R.string.shared_ok));
					ok.setCancelable(false);
					ok.setOkBtnListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ok.dismiss();
						}
					});
					ok.show(getSupportFragmentManager(), "dialog");
					return;
				}
				
				// Every checked album was empty, so there is nothing to upload.
				if (postAllPhotoCount == 0) {
					final DialogIconMessageButton dialog = DialogIconMessageButton.getInstance(
							R.drawable.dialog_icon_error,
							getString(R.string.albumfacebooksharecontroller_error_emptyalbum),
							getString(R.string.shared_cancel));
					dialog.setCancelable(false);
					dialog.setOkBtnListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show(getSupportFragmentManager(), "dialog");
					return;
				}
				
				// The flag is reset before the start request is sent. Pressing cancel only hides
				// the dialog and sets the flag, which onSuccessSendAlbum checks when the response
				// arrives.
				readyCancel = false;
				dialogReady = DialogIconMessageButton.getInstance(
						R.drawable.dialog_icon_network,
						getString(R.string.appdelegate_dialog_syncstarting),
						getString(R.string.shared_cancel));
				dialogReady.setCancelable(false);
				dialogReady.setOkBtnListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogReady.dismiss();
						readyCancel = true;
					}
				});
				dialogReady.show(getSupportFragmentManager(), "dialog");
				
				CommonApiTask task = new CommonApiTask(
						OthersOptionUrlBackupConformActivity.this, 
						"https://api.album-backup.example/v1/backup");
				task.setParams(ParamUtil.getBackup(
						appContext, 
						password));
				// The first photo's thumbnail bitmap is written to a file and sent along with the
				// start request.
				task.setFileParams(ParamUtil.getBackupFile(appContext, ImageManager.bitmapToFile(appContext, bmpThumbnail)));
				task.setOnSuccessTask(new CommonApiTask.OnSuccessTask() {
					@Override
					public void onSuccess(String result) {
						onSuccessSendAlbum(result);
					}
				});
				task.setOnFailedTask(new CommonApiTask.OnFailedTask() {
					@Override
					public void onFailed(String result) {
						// A failed start only hides the waiting dialog; the user can press the
						// button again.
						dialogReady.dismissAllowingStateLoss();
					}
				});
				task.setOnConnectErrorTask(new CommonApiTask.OnConnectErrorTask() {
					@Override
					public void onConnectError(String result) {
						CommonUtils.showConnectErrorDialog(OthersOptionUrlBackupConformActivity.this);
						dialogReady.dismissAllowingStateLoss();
					}
				});
				task.execute();
			}
		});
		
		etPassword = (EditText) findViewById(R.id.url_backup_conform_password_edittext);
		etPassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
		etPassword.setHint(getString(R.string.albumbookmarkcontroller_placeholder_bookmarktitle_format, 30));
		
		Button btnClear = (Button) findViewById(R.id.url_backup_conform_password_clear_button);
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etPassword.setText("");
			}
		});
		
		tvWarning = (TextView) findViewById(R.id.url_backup_conform_dialog_textview);
		rlPassword = (RelativeLayout) findViewById(R.id.url_backup_conform_password_relativelayout);
		rlWarning = (RelativeLayout) findViewById(R.id.url_backup_conform_dialog_relativelayout);
	
	}
	
	/**
	 * Switches the password row between shown and gone. The warning area fades out, then fades
	 * back in after a 200 ms delay with the caution text that matches the new state.
	 */
	protected void showInputPassword(boolean isShow) {
		if (isShow) {
			tvWarning.setText(getString(R.string.albumlinksharecontroller_textview_caution));
			AnimeManager.feedin(rlPassword, 200, rlPassword.getHeight());
			AnimeManager.feedout(rlWarning, 200, rlWarning.getHeight());
			AnimeManager.waitAndFeedin(rlWarning, 200, 200, tvWarning.getHeight());
		} else {
			tvWarning.setText(getString(R.string.albumlinksharecontroller_textview_caution_nokeyword));
			AnimeManager.feedoutGone(rlPassword, 200, rlPassword.getHeight());
			AnimeManager.feedout(rlWarning, 200,  rlWarning.getHeight());
			AnimeManager.waitAndFeedin(rlWarning, 200, 200, tvWarning.getHeight());
		}
	}
	
	private void onSuccessSendAlbum(String result) {
		Gson gson = new Gson();
		backupJson = gson.fromJson(result, UrlBackupJsonData.class);
		
		// The waiting dialog is closed in every case. The album chain starts only if the user did
		// not cancel and the service returned status "1".
		dialogReady.dismissAllowingStateLoss();
		if (!readyCancel) {
			if (backupJson != null && backupJson.status.equals("1")) {
				// The skipped-photo count starts at zero for each new backup run.
				mFailedIndex = 0;
				showPostDialog();
				postAlbumTask();
			}
		}
	}
	
	private void showPostDialog() {
		postCancel = false;
		// The dialog shows the thumbnail of the photo at the current album and photo position, so
		// after a retry it shows the photo being retried. Its progress starts at postAllPhotoSeq
		// out of postAllPhotoCount.
		dialogPost = DialogThumbnailMessageProgressbarButton.getInstance(
				ImageManager.getThumbnailFormPath(appContext, allPhotoPathList.get(postAlbumSeq).get(postPhotoSeq).getPath(appContext), imageSize),
				R.drawable.albumgridcell_overlay,
				getString(R.string.backupurlrecoverycontroller_label_albumcount_format, postAlbumCount),
				getString(R.string.backupurluploadcontroller_dialog_backupprogress),
				postAllPhotoSeq, postAllPhotoCount,
				getString(R.string.shared_cancel));
		dialogPost.setCancelable(false);
		dialogPost.setOkBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogPost.dismiss();
				postCancel = true;
				// Zeroing the counters means the in-flight callback stops the chain, and a later
				// run starts again from the first album.
				postAlbumSeq = postPhotoSeq = postAllPhotoSeq = mFailedIndex = 0;
			}
		});
		CommonUtils.showDialogFragmentOnBackGround(this, dialogPost);
	}
	
	private void postAlbumTask() {
		// postPhotoSeq is reset before the connectivity check, so a retry of the album step also
		// restarts that album's photos from the first one.
		photoListPath = allPhotoPathList.get(postAlbumSeq);
		postPhotoSeq = 0;
		// When offline, the retry dialog is shown and nothing is sent; choosing retry there calls
		// this method again.
		if (showRetryError(this, RETRY_ALUBM)) return;
		
		String folderPath = albumListPath.get(postAlbumSeq);
		DbAddedAlbum album = DaoAddedAlbum.getAlbum(
				appContext, SharedPreferencesHelper.getSdCardCID(appContext), folderPath);
		
		// The album's stored tag color is an index into the tag color resource array, and the
		// color at that index is sent.
		int tagColorIndex = album.tagColor;
		int[] tagArray = getResources().getIntArray(R.array.tag_colors_value);
		
		CommonApiTask task = new CommonApiTask(
				OthersOptionUrlBackupConformActivity.this,
				"https://api.album-backup.example/v1/backup/album");
		// The album thumbnail is sent as a 1-based position in the photo list. If indexOf finds no
		// match it returns -1, so the sent position is "0".
		task.setParams(ParamUtil.getBackupAlbum(
				appContext, 
				backupJson.backupId, 
				album.folderName, 
				String.valueOf(album.albumType),
				album.skinId,
				String.valueOf(photoListPath.indexOf(new AlbumFolderData(null, album.thumbnailPath)) + 1),
				String.valueOf(CommonUtils.getColorInteger(tagArray[tagColorIndex]))));
		task.setOnSuccessTask(new CommonApiTask.OnSuccessTask() {
			@Override
			public void onSuccess(String result) {
				onSuccessPostAlbum(result);
			}
		});
		task.setOnFailedTask(new CommonApiTask.OnFailedTask() {
			@Override
			public void onFailed(String result) {
				dialogPost.dismissAllowingStateLoss();
			}
		});
		task.setOnConnectErrorTask(new CommonApiTask.OnConnectErrorTask() {
			@Override
			public void onConnectError(String result) {
				showRetryErrorDialog(OthersOptionUrlBackupConformActivity.this, RETRY_ALUBM);
			}
		});
		task.execute();
	}
	
	private void onSuccessPostAlbum(String result) {
		Gson gson = new Gson();
		backupAlbumJson = gson.fromJson(result, UrlBackupAlbumJsonData.class);
		
		// When the user cancelled, the album request is not followed by photo requests and the
		// album position is reset.
		if (!postCancel) {
			if (backupAlbumJson != null && backupAlbumJson.status.equals("1")) {
				postPhotoSeq = 0;
				// postPhotoCount is set per album so postNext knows when this album is finished.
				postPhotoCount = photoListPath.size();
				postPhotoTask();
			} else {
				dialogPost.dismissAllowingStateLoss();
			}
		} else {
			postAlbumSeq = 0;
		}
	}
	
	private void postPhotoTask() {
		// When offline, the retry dialog is shown; retrying reruns this method for the same photo.
		if (showRetryError(this, RETRY_PHOTO)) return;
		
		File photo = null;
		File preview = null;
		
		// The file's last-modified time gives the fallback date and time, formatted with colons so
		// they can be split the same way as stored values.
		File file = new File(photoListPath.get(postPhotoSeq).getPath(appContext));
		
		Date date = new Date(file.lastModified());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd", Locale.US);
		String sDate = sdf.format(date);

		sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
		String sTime = sdf.format(date);

		String weather = null;
		String lat = null;
		String lng = null;
		String location = null;
		String locationCd = null;
		
		// check gps
		DbImageFile dbImage = DaoImageFile.getImage(
				appContext,
				photoListPath.get(postPhotoSeq).getPath(appContext), 
				SharedPreferencesHelper.getSdCardCID(appContext));
		// A stored image record takes priority: its date, time, GPS position, location, location
		// code and weather replace the fallbacks.
		if (dbImage != null) {
			sDate = dbImage.fileDate;
			sTime = dbImage.fileTime;

			if (dbImage.fileLat != null && dbImage.fileLng != null) {
				// Stored coordinates are in degrees-minutes-seconds form and are converted to
				// decimal degrees before sending.
				lat = String.valueOf(GpsManager.convertDMS2DEG(dbImage.fileLat));
				lng = String.valueOf(GpsManager.convertDMS2DEG(dbImage.fileLng));
			}

			location = dbImage.location;
			// The location name is cut to its first 100 characters.
			if (location != null && location.length() > 100) {
				location = location.substring(0, 100);
			}
			
			locationCd = dbImage.locationCd;
			weather = dbImage.weather;
		}

		// Both strings must split on ':' into three numeric parts, because all six parts go to
		// Integer.valueOf before the local time is converted to UTC.
		String[] mDate = sDate.split(":");
		String[] mTime = sTime.split(":");
		String utc = CommonUtils.LocalTimeToUTC(
				Integer.valueOf(mDate[0]),
				Integer.valueOf(mDate[1]),
				Integer.valueOf(mDate[2]),
				Integer.valueOf(mTime[0]),
				Integer.valueOf(mTime[1]),
				Integer.valueOf(mTime[2]));
		
		int width = 0;
		int height = 0;
		int orientation = 0;
		
		String isVideo = "0";
		String videoLength = null;
		
		SharedPreferences pref = getSharedPreferences("CameranPrefs", MODE_PRIVATE);
		
		// check video
		String resizePhotoFilePath = photoListPath.get(postPhotoSeq).getPath(appContext);
		int fileType = ImageManager.getFileType(appContext, resizePhotoFilePath);
		// A file type of 1 is treated as a video: the original file is uploaded, with its size
		// taken from a decoded frame and a micro thumbnail sent as the preview.
		if (fileType == 1) {
			isVideo = "1";
			try {
				photo = new File(resizePhotoFilePath);
				MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
				metadataRetriever.setDataSource(resizePhotoFilePath);
				Bitmap bmpTemp = metadataRetriever.getFrameAtTime();
				
				width = bmpTemp.getWidth();
				height = bmpTemp.getHeight();
				bmpTemp.recycle();
				
				// The duration metadata is in milliseconds and is sent in whole seconds by integer
				// division; for example 65432 ms becomes "65".
				long timeInmillisec = Long.parseLong( metadataRetriever.extractMetadata( MediaMetadataRetriever.METADATA_KEY_DURATION ) );
				videoLength = timeInmillisec / 1000 + "";
				
				bmpTemp = ThumbnailUtils.createVideoThumbnail(resizePhotoFilePath, MediaStore.Images.Thumbnails.MICRO_KIND);
				preview = ImageManager.bitmapToFile(appContext, bmpTemp);
			} catch (Exception e) {
				// skip
				postNext();
				// Any error while reading the video counts as a skipped photo, and the chain goes
				// on to the next item.
				mFailedIndex++;
				return;
			}
		} else {
			// Photos are resized to the stored share width, 640 pixels when no preference is set.
			int sharePhotoWidth = pref.getInt("CameranPrefsSharePhotoWidth", 640);
			Bitmap bmpResize = ImageManager.getShareSizeBmp(resizePhotoFilePath, sharePhotoWidth, true);
			photo = ImageManager.bitmapToFile(appContext, bmpResize);
			
			if (bmpResize == null) {
				// skip
				postNext();
				mFailedIndex++;
				return;
			} else {
				width = sharePhotoWidth;
				// The reported height keeps the resized aspect ratio; the multiplication happens
				// first so integer division loses little. For example, a 640x480 result gives 640
				// * 480 / 640 = 480.
				height = sharePhotoWidth * bmpResize.getHeight()/bmpResize.getWidth();
				bmpResize.recycle();
			}
		}
		
		CommonApiTask task = new CommonApiTask(
				OthersOptionUrlBackupConformActivity.this, 
				"https://api.album-backup.example/v1/backup/photo");
		// The photo position is 1-based within the album, the comment is null when there is no
		// stored record, and orientation is always sent as 0.
		task.setParams(ParamUtil.getBackupPhoto(
				appContext, 
				backupJson.backupId, 
				backupAlbumJson.backupAlbumId, 
				String.valueOf(postPhotoSeq + 1), 
				dbImage != null ? dbImage.fileComment : null, 
				weather,
				utc, 
				lat, 
				lng, 
				location, 
				locationCd, 
				width + "", 
				height + "",
				"1",
				String.valueOf(orientation),
				isVideo,
				videoLength));
		// For photos the preview file stays null, so only video uploads send a preview.
		task.setFileParams(ParamUtil.getBackupPhotoFile(appContext, photo, preview));
		task.setOnSuccessTask(new CommonApiTask.OnSuccessTask() {
			@Override
			public void onSuccess(String result) {
				onSuccessPostPhoto(result);
			}
		});
		task.setOnFailedTask(new CommonApiTask.OnFailedTask() {
			@Override
			public void onFailed(String result) {
				dialogPost.dismissAllowingStateLoss();
			}
		});
		task.setOnConnectErrorTask(new CommonApiTask.OnConnectErrorTask() {
			@Override
			public void onConnectError(String result) {
				showRetryErrorDialog(OthersOptionUrlBackupConformActivity.this, RETRY_PHOTO);
			}
		});
		task.execute();
	}
	
	private void onSuccessPostPhoto(String result) {
		Gson gson = new Gson();
		UrlBackupPhotoJsonData backupPhotoJson = gson.fromJson(result, UrlBackupPhotoJsonData.class);
		
		if (!postCancel) {
			if (backupPhotoJson != null && backupPhotoJson.status.equals("1")) {
				postNext();
			} else {
				dialogPost.dismissAllowingStateLoss();
			}
		} else {
			postAlbumSeq = postPhotoSeq = mFailedIndex = 0;
		}
	}
	
	private void postNext() {
		// Both counters advance. For albums of 3 and 2 photos, after the third photo postPhotoSeq
		// is 3, equal to postPhotoCount, so the next album starts. postAlbumTask then resets
		// postPhotoSeq to 0 while postAllPhotoSeq stays at 3.
		postPhotoSeq++;
		postAllPhotoSeq++;
		
		if (postPhotoSeq < postPhotoCount) {
			// The progress bar and thumbnail are refreshed only when moving to the next photo in
			// the same album; the next album's first photo sets neither.
			dialogPost.setProressBar(postAllPhotoSeq);
			dialogPost.setThumbnail(ImageManager.getThumbnailFormPath(
					appContext,  photoListPath.get(postPhotoSeq).getPath(appContext), imageSize));
			postPhotoTask();
		} else {
			postAlbumSeq++;
			if (postAlbumSeq < postAlbumCount) {
				postAlbumTask();
			} else {
				// After the last album the positions are reset and the finish request closes the
				// backup.
				postAlbumSeq = postPhotoSeq = 0;
				postFinishTask();
			}
		}
	}
	
	private void postFinishTask() {
		CommonApiTask task = new CommonApiTask(
				OthersOptionUrlBackupConformActivity.this,
				"https://api.album-backup.example/v1/backup/finish");
		// Only the backup id from the start response is needed to finish.
		task.setParams(ParamUtil.getBackupFinish(appContext, backupJson.backupId));
		task.setOnSuccessTask(new CommonApiTask.OnSuccessTask() {
			@Override
			public void onSuccess(String result) {
				onSuccessPostFinish(result);
			}
		});
		task.setOnFailedTask(new CommonApiTask.OnFailedTask() {
			@Override
			public void onFailed(String result) {
				dialogPost.dismissAllowingStateLoss();
			}
		});
		task.setOnConnectErrorTask(new CommonApiTask.OnConnectErrorTask() {
			@Override
			public void onConnectError(String result) {
				CommonUtils.showConnectErrorDialog(OthersOptionUrlBackupConformActivity.this);
				// After a connection error at the finish step, an error dialog is shown with no
				// retry option.
				dialogPost.dismissAllowingStateLoss();
			}
		});
		task.execute();
	}


	protected void onSuccessPostFinish(String result) {
		Gson gson = new Gson();
		UrlBackupFinishJsonData backupFinishJson = 
				gson.fromJson(result, UrlBackupFinishJsonData.class);
		
		if (!postCancel) {
			if (backupFinishJson != null && backupFinishJson.status.equals("1")) {
				dialogPost.dismissAllowingStateLoss();
				
				// remove old file (only the first stored backup)
				String oldResult = SharedPreferencesHelper.getUrlBackupJson(appContext);
				Gson oldGson = new Gson();
				UrlBackupListJsonData oldBackupJson = 
						oldGson.fromJson(oldResult, UrlBackupListJsonData.class);
				if (oldBackupJson != null && oldBackupJson.status.equals("1")) {
					// The delete request is started and not awaited; its callbacks are empty, so
					// whether it succeeds has no effect on the rest of this method.
					if (oldBackupJson.backups.length > 0) {
						Backups backup = oldBackupJson.backups[0];
						CommonApiTask task = new CommonApiTask(
								OthersOptionUrlBackupConformActivity.this, 
								"https://api.album-backup.example/v1/backup/delete");
						task.setParams(ParamUtil.getBackupDelete(appContext, backup.backupId));
						task.setOnSuccessTask(new CommonApiTask.OnSuccessTask() {
							@Override
							public void onSuccess(String result) {
							}
						});
						task.setOnFailedTask(new CommonApiTask.OnFailedTask() {
							@Override
							public void onFailed(String result) {
							}
						});
						task.setOnConnectErrorTask(new CommonApiTask.OnConnectErrorTask() {
							@Override
							public void onConnectError(String result) {
							}
						});
						task.execute();
					}
				}
				
				// save json
				UrlBackupListJsonData json = new UrlBackupListJsonData();
				// The stored list is overwritten with a single entry, so only the newest backup is
				// kept locally.
				Backups[] backups = new Backups[1];
				// Arguments in order: backup id, recovery URL, keyword, current time in epoch
				// milliseconds as text, the literal "1", total photo count and the literal "0".
				Backups backup = new Backups(
						backupJson.backupId,
		        		backupJson.recoveryUrl,
		        		password,
		        		System.currentTimeMillis() + "",
		        		"1",
		        		String.valueOf(postAllPhotoCount),
		        		String.valueOf(0));
				backups[0] = backup;
		        json.status = "1";
				json.backups = backups;
				
				Gson saveGson = new Gson();
		        String strJson = saveGson.toJson(json);
				SharedPreferencesHelper.setUrlBackupJson(appContext, strJson);
		        
				// The album selection is consumed, so returning to the previous screen starts with
				// nothing checked.
				appData.clearCheckedAlbumList();
				postAllPhotoSeq = postAlbumSeq = postPhotoSeq = 0;
				
				// Posting with zero delay runs the screen change after this callback returns, on
				// the looper of the thread that created the handler.
				new Handler().postDelayed(showOthersOptionUrlBackupConformActivityDelay, 0);
			}
		}
	}
	
	/**
	 * Opens the result screen, passing the keyword, recovery URL, thumbnail path, album count and
	 * number of skipped photos.
	 */
	public final Runnable showOthersOptionUrlBackupConformActivityDelay = new Runnable() {
		public void run() {
			Intent intent = new Intent(
					OthersOptionUrlBackupConformActivity.this, 
					OthersOptionUrlBackupResultActivity.class);
			intent.putExtra("E_URL_KEYWORD", password);
			intent.putExtra("E_RECOVERY_URL", backupJson.recoveryUrl);
			intent.putExtra("E_IMAGE_PATH", thumbnailPath);
			intent.putExtra("E_ALBUM_COUNT", postAlbumCount);
			intent.putExtra("E_FAILED_COUNT", mFailedIndex);
			intent.setAction(Intent.ACTION_VIEW);
			// Request code 1068 is matched in onActivityResult to pass an OK result back up the
			// stack.
			startActivityForResult(intent, 1068);
		}
	};
	
	/**
	 * Returns true and shows the retry dialog when there is no connection, so callers return
	 * before building a request.
	 */
	public boolean showRetryError (Context context, int page) {
		boolean isError = false;
		if (!(CommonUtils.isConnected(context))) {
			isError = true;
		}
		
		if (isError) {
			showRetryErrorDialog(context, page);
		}
		
		return isError;
	}
	
	/**
	 * Replaces the progress dialog with a retry/skip dialog that shows the current photo and its
	 * album folder name. It reads photoListPath and albumListPath at the current positions, so
	 * those must be in range when it is called.
	 */
	public void showRetryErrorDialog(final Context context, final int type) {
		dialogPost.dismissAllowingStateLoss();
		
		final DialogThumbnailTitleMessageButton dialog = DialogThumbnailTitleMessageButton.getInstance(
				ImageManager.getThumbnailFormPath(context, photoListPath.get(postPhotoSeq).getPath(context), imageSize),
				R.drawable.albumgridcell_overlay,
				ImageManager.getPathNameByFolder(albumListPath.get(postAlbumSeq)),
				getString(R.string.backupurluploadcontroller_error_photofailed),
				getString(R.string.backupurluploadcontroller_error_photofailed_message_format, getString(R.string.requesterror_default)),
				getString(R.string.backupurluploadcontroller_button_retry),
				getString(R.string.backupurluploadcontroller_button_skip));
		dialog.setCancelable(false);
		dialog.setPositiveBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Retry rebuilds the progress dialog at the current positions and reruns the step
				// named by type.
				showPostDialog();
				
				if (type == RETRY_ALUBM) {
					postAlbumTask();
				} else if (type == RETRY_PHOTO) {
					postPhotoTask();
				}
			}
		});
		dialog.setNegativeBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Skip starts no further request and zeroes all positions, so the backup run ends
				// here without a finish request.
				postAlbumSeq = postPhotoSeq = postAllPhotoSeq = mFailedIndex = 0;
			}
		});
		CommonUtils.showDialogFragmentOnBackGround((BaseFragmentActivity) context, dialog);
	}
	
	/**
	 * The back key runs the same exit path as leaving the screen and is reported as handled; every
	 * other key is reported as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			clickBackButton();
			ret = true;
			break;
		default:
			ret = false;
			break;
		}
		
		return ret;
	}
	
	/**
	 * Clears the checked image list (not the album list) before closing the screen.
	 */
	protected void clickBackButton() {
		appData.clearCheckedImageList();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// The shared thumbnail file at the fixed path is deleted before the activity is torn down.
		File file = new File(Const.SHARE_THMBNAIL_FILE);
		file.delete();
		
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the result screen returns OK, that result is passed to this screen's caller and
		// this screen closes too; any other result leaves it open.
		if (CommonUtils.equalRequestCode(requestCode, 1068)) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

}
