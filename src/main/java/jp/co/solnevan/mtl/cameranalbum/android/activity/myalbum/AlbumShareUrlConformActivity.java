/*
 * Confirms and performs link sharing of the photos and videos checked in AppData. It shows a
 * header thumbnail and folder name, and offers a location toggle and an optional keyword of up to
 * 30 characters. Pressing next sends album-level data with a cover bitmap to one endpoint; when
 * the response status is "1", the checked files are uploaded one request at a time to a second
 * endpoint. postTask, onSuccessPostAlbum and postNext form that loop, driven by postPhotoSeq.
 * Items whose file cannot be prepared are counted and skipped, network failures offer a retry of
 * the current item, and completion opens the result screen, whose OK result also finishes this
 * one.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumFolderData;
import jp.co.solnevan.mtl.cameranalbum.android.api.share.url.UrlPostAlbumJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.api.share.url.UrlSendAlbumJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.task.CommonApiTask;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageOkCancel;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogThumbnailMessageProgressbarButton;
import jp.co.solnevan.mtl.cameranalbum.android.util.AnimeManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;
import jp.co.solnevan.mtl.cameranalbum.android.util.GpsManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.MicroTracker;
import jp.co.solnevan.mtl.cameranalbum.android.util.ParamUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.SendLogUtil;

import calvizo.core.util.DisplayUtil;

public class AlbumShareUrlConformActivity extends BaseFragmentActivity {
	 private AppData appData;
	 private int displayWidth;
	 /**
	  * Scaled bitmap of AppData's thumbnail item; it is both shown in the header and written to a
	  * file that is attached to the album request.
	  */
	 private Bitmap bmpThumbnail;
	 /**
	  * Parsed album response: its shareId tags every upload, and its keyword, inviteCd and
	  * shareUrl are passed to the result screen.
	  */
	 private UrlSendAlbumJsonData sendAlbumJson;
	 private String sFolderName;
	 /**
	  * Paths in the order of getCheckedImageList; an item's index plus one is the sequence number
	  * sent with its upload and the cover position sent with the album.
	  */
	 private ArrayList<String> photoListPath;
	 /**
	  * Zero-based index of the item being uploaded; reset to 0 on completion or when a response
	  * arrives after cancel.
	  */
	 private int postPhotoSeq =0;
	 private String sFolderPath;
	 /**
	  * Despite the name, a count of items skipped because their file could not be prepared; it is
	  * passed to the result screen as E_FAILED_COUNT.
	  */
	 private int mFailedIndex =0 ;
	 /**
	  * Taken from getCheckedImageListNumber rather than photoListPath; the upload loop ends when
	  * postPhotoSeq reaches it.
	  */
	 private int postPhotoCount;
	 private int imageSize;
	 private CheckBox cbLocation;
	 private CheckBox cbPassword;
	 private EditText etPassword;
	 private DialogThumbnailMessageProgressbarButton dialogPost;
	 private DialogIconMessageButton dialogReady;
	 private TextView tvWarning;
	 private RelativeLayout rlWarning;
	 private RelativeLayout rlPassword;
	 /**
	  * Set by the cancel buttons; the request in flight is not stopped, the flag is only checked
	  * when its response arrives.
	  */
	 private boolean readyCancel = false;
	 private boolean postCancel = false;
	 
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_url_conform);
	
		appData = (AppData) getApplication();
		displayWidth = DisplayUtil.getDisplayWidth(appContext);
		// Thumbnails are a third of the screen width, e.g. 1080 px gives 360 px.
		imageSize = displayWidth / 3;
		
		if (savedInstanceState == null) {
			getIntent().getExtras();
		}
		
		Button btnBack = (Button) findViewById(R.id.share_url_conform_back_button);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		}); 
		
		AlbumFolderData thumbnailData =  appData.getCheckedImageListThumbnail();
		String thumbnailPath = thumbnailData.getPath(appContext);
		bmpThumbnail = ImageManager.getThumbnailFormPath(appContext, thumbnailPath, imageSize);
		
		// The folder path of the thumbnail item is later used as the key for the saved album
		// record.
		sFolderName = CommonUtils.getCoordinatedFolderName(ImageManager.getPathNameByFile(appContext, thumbnailPath));
		sFolderPath = ImageManager.getPathByFile(thumbnailPath);
		
		postPhotoCount = appData.getCheckedImageListNumber();
		photoListPath = new ArrayList<String>();
		Iterator<AlbumFolderData> it = appData.getCheckedImageList().iterator();
		while (it.hasNext()) {
			AlbumFolderData data = it.next();
			String filePath = data.getPath(appContext);
			photoListPath.add(filePath);
		}
		
		ImageView ivThumbnail = (ImageView) findViewById(R.id.share_url_conform_thumbnail_image_imageview);
		if (thumbnailData != null) {
			ivThumbnail.setImageBitmap(bmpThumbnail);
		}
	
		TextView tvAlbum = (TextView)findViewById(R.id.share_url_conform_thumbnail_textview);
		tvAlbum.setText(sFolderName);
		
		Button btnNext = (Button) findViewById(R.id.share_url_conform_next_button);
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				itemData.setItemName("right barbutton");
				MicroTracker.trackTapForItem(itemData, screenData, null);
				
				// When this returns true the tap ends here.
				if (CommonUtils.showConnectError(AlbumShareUrlConformActivity.this)) return;
				// At least one checked file must still exist on disk; otherwise an empty-album
				// error is shown and nothing is sent.
				boolean isExist = false;
				Iterator<AlbumFolderData> it = appData.getCheckedImageList().iterator();
				while (it.hasNext()) {
					AlbumFolderData data = it.next();
					String filePath = data.getPath(appContext);
					File file = new File(filePath);
					if (file.exists()) {
						isExist = true;
						break;
					}
				}				
				
				if (!isExist) {
					//ファイルが存在しない場合
					final DialogIconMessageButton dialog = DialogIconMessageButton.getInstance(
							R.drawable.dialog_icon_error,
							getString(R.string.albumfacebooksharecontroller_error_emptyalbum),
							getString(R.string.shared_cancel)
					);
					dialog.setCancelable(false);
					dialog.setOkBtnListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show(getSupportFragmentManager(), "dialog");
					return;
				}
				// The keyword is trimmed before the 30-character check, matching the value that is
				// sent.
				if (etPassword.getText().toString().trim().length() > 30) {
					final DialogIconMessageButton dialog = DialogIconMessageButton.getInstance(
							R.drawable.dialog_icon_error,
							getString(R.string.albumlinksharecontroller_error_invalidkeywordlength_format,30),
							getString(R.string.shared_cancel)
					);
					dialog.setCancelable(false);
					dialog.setOkBtnListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show(getSupportFragmentManager(), "dialog");
					return;
				}						
				
				// Reset before each attempt so an earlier cancel does not swallow this response.
				readyCancel = false;
				dialogReady = DialogIconMessageButton.getInstance(
						R.drawable.dialog_icon_network,
						getString(R.string.appdelegate_dialog_syncstarting),
						getString(R.string.shared_cancel)
				);
				dialogReady.setCancelable(false);
				dialogReady.setOkBtnListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogReady.dismiss();
						readyCancel = true;
					}
				});
				dialogReady.show(getSupportFragmentManager(), "dialog");			
				
				// The album record is looked up by SD card CID and folder path; without one, skin
				// and cover are null and tag color index 1 is used.
				String sCID = SharedPreferencesHelper.getSdCardCID(appContext);
				DbAddedAlbum db = DaoAddedAlbum.getAlbum(appContext,sCID, sFolderPath);
				// マイアルバムでないフォルダの写真はアルバム情報なし
				String skinId = db != null ? db.skinId : null;
				String coverPath = db != null ? db.thumbnailPath : null;
				int tagColorIndex = db != null ? db.tagColor : 1;
				
				int []colorArray = getResources().getIntArray(R.array.tag_colors_value);
				// Cover is sent as a 1-based position, e.g. a cover that is the third checked path
				// gives "3"; it is an empty string when the cover is not among the checked paths.
				int covIdx = photoListPath.indexOf(coverPath);
				String sCover = "";
				if (covIdx != -1) {
					sCover = String.valueOf(covIdx+1);
				}
				
				CommonApiTask task = new CommonApiTask(AlbumShareUrlConformActivity.this, "https://api.album-share.example/v1/key/snd");
				// The keyword is sent only while its checkbox is checked, otherwise an empty
				// string; the tag color comes from the tag_colors_value array at the record's
				// index.
				task.setParams(
						ParamUtil.getSendAlbum(
								appContext, 
								cbPassword.isChecked() ? etPassword.getText().toString().trim() : "", 
								sFolderName, 
								skinId, 
								String.valueOf(postPhotoCount), 
								"0", 
								sCover, 
								String.valueOf(CommonUtils.getColorInteger(colorArray[tagColorIndex])))
				);
				task.setFileParams(ParamUtil.getSendAlbumFile(appContext, ImageManager.bitmapToFile(appContext, bmpThumbnail)));
				task.setOnSuccessTask(new CommonApiTask.OnSuccessTask() {
					public void onSuccess(String result) {
						onSuccessSendAlbum(result);
					}
				});
				// On failure only the waiting dialog is closed; this stage offers no retry.
				task.setOnFailedTask(new CommonApiTask.OnFailedTask() {
					public void onFailed(String result) {
						dialogReady.dismissAllowingStateLoss();
					}
				});
				task.setOnConnectErrorTask(new CommonApiTask.OnConnectErrorTask() {
					public void onConnectError(String result) {
						CommonUtils.showConnectErrorDialog(AlbumShareUrlConformActivity.this);
						dialogReady.dismissAllowingStateLoss();
					}
				});
				task.execute();					
			}
		});

		cbLocation = (CheckBox) findViewById(R.id.share_url_conform_send_location_checkbox);
		// Location is off by default; only while checked are coordinates, place and weather added
		// to each upload.
		cbLocation.setChecked(false);		
		
		MicroTracker.trackStateSwitchForCheckBox(cbLocation, screenData, itemData, "location toggle");
		
		etPassword = (EditText)findViewById(R.id.share_url_conform_password_edittext);
		InputFilter[] FilterArray = new InputFilter[1];
		// Caps typing at 30 characters, the same limit the next button checks.
		FilterArray[0] = new InputFilter.LengthFilter(30); 
		etPassword.setFilters(FilterArray);
		etPassword.setHint(getString(R.string.albumbookmarkcontroller_placeholder_bookmarktitle_format,30));
		
		MicroTracker.trackTapForEditText(etPassword, screenData, itemData, "keyword textfield");
		
		cbPassword = (CheckBox)findViewById(R.id.share_url_conform_set_password_checkbox);
		cbPassword.setChecked(false);
		cbPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				boolean isChecked = cb.isChecked();
				
				showInputPassword(isChecked);
			}
		});
				
		MicroTracker.trackStateSwitchForCheckBox(cbPassword, screenData, itemData, "keyword toggle");

		Button btnClear = (Button)findViewById(R.id.share_url_conform_password_clear_button);
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etPassword.setText("");
			}
		});
		
		tvWarning = (TextView)findViewById(R.id.share_url_conform_dialog_textview);
		rlPassword = (RelativeLayout)findViewById(R.id.share_url_conform_password_relativelayout);
		rlWarning = (RelativeLayout)findViewById(R.id.share_url_conform_dialog_relativelayout);
		
		
	}//end onCreate
	 
	 
	 /**
	  * Swaps the caution text for the keyword or no-keyword case, shows or collapses the keyword
	  * row, and fades the warning area out and back in so the new text appears.
	  */
	 protected void showInputPassword(boolean isChecked) {
		if (isChecked) {
			tvWarning.setText(getString(R.string.albumlinksharecontroller_textview_caution));
			AnimeManager.feedin(rlPassword, 200, rlPassword.getHeight());
			AnimeManager.feedout(rlWarning, 200, rlWarning.getHeight());
			AnimeManager.waitAndFeedin(rlWarning, 200, 200, tvWarning.getHeight());
		} else {
			tvWarning.setText(getString(R.string.albumlinksharecontroller_textview_caution_nokeyword));
			AnimeManager.feedoutGone(rlPassword, 200, rlPassword.getHeight());
			AnimeManager.feedout(rlWarning, 200, rlWarning.getHeight());
			AnimeManager.waitAndFeedin(rlWarning, 200, 200, tvWarning.getHeight());
		}
	}

	/**
	 * The waiting dialog is closed before the cancel check so it never stays open; any status
	 * other than "1" leaves the screen without starting uploads.
	 */
	private void onSuccessSendAlbum(String result) {
		Gson gson = new Gson();
		sendAlbumJson = gson.fromJson(result, UrlSendAlbumJsonData.class);
		
		dialogReady.dismissAllowingStateLoss();
		if (readyCancel) return;
				
		if (sendAlbumJson == null) return;
		if (sendAlbumJson.status.equals("1")) {
			postCancel = false;
			// Uploads always start at item 0 with a fresh cancel flag.
			showPostDialog(0);
			postTask();
		}
	}

	/**
	 * The progress bar uses index, but the thumbnail is taken from postPhotoSeq; callers pass the
	 * same value.
	 */
	private void showPostDialog(int index) {
		dialogPost = DialogThumbnailMessageProgressbarButton.getInstance(
				ImageManager.getThumbnailFormPath(appContext, photoListPath.get(postPhotoSeq), imageSize),
				R.drawable.albumgridcell_overlay,
				sFolderName,
				getString(R.string.appdelegate_dialog_syncstarting),
				index,	//index of the current item
				postPhotoCount,	// total number of items
				getString(R.string.shared_cancel)
		);
		dialogPost.setCancelable(false);
		dialogPost.setOkBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MicroTracker.trackTapForDialogButton("Album Link Sharing Progress Popup", "cancel button");			
			
				dialogPost.dismiss();
				// Stops the chain at the next upload response, which then resets the counters.
				postCancel = true;
			}
		});
		CommonUtils.showDialogFragmentOnBackGround(this, dialogPost);	
	}

	/**
	 * Builds the same result intent as the completion branch of postNext, without the failure
	 * count.
	 */
	public final Runnable showAlbumShareUrlResultActivityDelay = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(AlbumShareUrlConformActivity.this, AlbumShareUrlResultActivity.class);
			intent.putExtra("E_URL_KEYWORD", sendAlbumJson.keyword);
			intent.putExtra("E_INVITE_CD", sendAlbumJson.inviteCd);
			intent.putExtra("E_SHARE_URL", sendAlbumJson.shareUrl);
			intent.setAction(Intent.ACTION_VIEW);
			startActivityForResult(intent, 1030);
		}
	};
	
	/**
	 * Uploads the item at postPhotoSeq; its success continues through onSuccessPostAlbum and
	 * postNext.
	 */
	private void postTask() {
		// Offline: the retry dialog is shown and the progress dialog closed; retry reopens it at
		// the same item.
		if (showConnectErrorWithRetry(this)) {
			dialogPost.dismissAllowingStateLoss();
			return;
		}

		String sDate = null;
		String sTime = null;
		String sWeather = null;
		String sLat = null;
		String sLng = null;
		String sLocation = null;
		String sLocationCd = null;
	
		// Date and time default to the file's last-modified time in "yyyy:MM:dd" and "HH:mm:ss",
		// and are replaced by the saved record's values when one exists.
		File fileInput = new File(photoListPath.get(postPhotoSeq));			
		Date d = new Date(fileInput.lastModified());
		sDate = new SimpleDateFormat("yyyy:MM:dd", Locale.US).format(d);
		sTime = new SimpleDateFormat("HH:mm:ss", Locale.US).format(d);
		
		String sCID = SharedPreferencesHelper.getSdCardCID(appContext);		
		DbImageFile db = DaoImageFile.getImage(appContext, photoListPath.get(postPhotoSeq), sCID);
		if (db != null) {
			sDate = db.fileDate;
			sTime = db.fileTime;
			
			if (cbLocation.isChecked()) {
				if (db.fileLat != null && db.fileLng != null) {
					String sCoodLat = db.fileLat;
					String sCoodLng = db.fileLng;
					// Coordinates are stored as DMS strings and converted to decimal degrees; both
					// must be present or neither is sent.
					sLat = String.valueOf(GpsManager.convertDMS2DEG(sCoodLat));
					sLng = String.valueOf(GpsManager.convertDMS2DEG(sCoodLng));							
				}
				
				sLocation = db.location;
				if (sLocation != null) {
					// Place names are cut to their first 100 characters.
					if (sLocation.length() > 100) {
						sLocation = sLocation.substring(0, 100);
					}
				}
				sLocationCd = db.locationCd;
				sWeather = db.weather;
			}
		}
		
		// Both strings must hold three colon-separated numbers, so saved values need the same
		// format as the defaults; they feed LocalTimeToUTC as six integers.
		String []mDate = sDate.split(":");
		String []mTime = sTime.split(":");
		String sUTC = CommonUtils.LocalTimeToUTC(
				Integer.valueOf(mDate[0]),
				Integer.valueOf(mDate[1]),
				Integer.valueOf(mDate[2]),
				Integer.valueOf(mTime[0]),
				Integer.valueOf(mTime[1]),
				Integer.valueOf(mTime[2])
			);
		
		
		SharedPreferences pref = getSharedPreferences("CameranPrefs", MODE_PRIVATE);
		String sFilePath = photoListPath.get(postPhotoSeq);
		int fileType = ImageManager.getFileType(appContext,sFilePath);
		String isVideo = "0";
		String sTimeVideo =null;
		File fileThumb = null;
		int photoWidth =0;
		int photoHeight = 0;
		int orientation =0;
		File filePost = null;
		
		// 1 = video
		if (fileType == 1) {
			isVideo = "1";
			try {
				filePost = new File(sFilePath);				
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		        retriever.setDataSource(sFilePath);	
		        Bitmap bitmap = retriever.getFrameAtTime(); //frame size
	        	photoWidth = bitmap.getWidth();
	        	photoHeight = bitmap.getHeight();
	        	bitmap.recycle();
				
		        // get mp4's duration
		        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		        long timeInmillisec = Long.parseLong(time );
		        // Duration in milliseconds becomes whole seconds, e.g. 12345 gives "12".
		        sTimeVideo = ""+timeInmillisec / 1000;
		    
		        //get thumbnail
		        bitmap= ThumbnailUtils.createVideoThumbnail(sFilePath, MediaStore.Images.Thumbnails.MICRO_KIND);
		        fileThumb = ImageManager.bitmapToFile(appContext, bitmap);
			} catch (Exception e) {
				// Any error while reading the video counts as a failed item and moves on to the
				// next one.
				mFailedIndex++;
				postNext();
				return;
			}					
		} else {
			// Photos are rescaled to the stored share width, 640 by default.
			photoWidth = pref.getInt("CameranPrefsSharePhotoWidth", 640);
			Bitmap bmp = ImageManager.getShareSizeBmp(sFilePath,photoWidth,true);
			filePost = ImageManager.bitmapToFile(appContext, bmp);
			// A photo that cannot be decoded counts as failed and is skipped.
			if (bmp == null) {
				mFailedIndex++;
				postNext();
				return;
			}
			// Height keeps the aspect ratio with integer division, e.g. 4000x3000 at width 640
			// gives 640*3000/4000 = 480.
			photoHeight = photoWidth * bmp.getHeight() / bmp.getWidth();
			bmp.recycle();
		}		
				
		CommonApiTask task = new CommonApiTask(this, "https://api.album-share.example/v1/key/snd/photo");
		// Sequence is 1-based; orientation is always 0 and the fixed "1" is sent for every item.
		task.setParams(
				ParamUtil.getPostAlbum(
					appContext, 
					sendAlbumJson.shareId, 
					String.valueOf(postPhotoSeq+1),
					db != null ? db.fileComment : null,
					sWeather, 
					sUTC, 
					sLat, 
					sLng, 
					sLocation, 
					sLocationCd, 
					String.valueOf(photoWidth),
					String.valueOf(photoHeight), 
					"1", 
					String.valueOf(orientation), 
					isVideo, 
					sTimeVideo)
				);
		task.setFileParams(ParamUtil.getPostAlbumFile(appContext, filePost, fileThumb));			
		task.setOnSuccessTask(new CommonApiTask.OnSuccessTask() {
			public void onSuccess(String result) {
				onSuccessPostAlbum(result);
			}
		});
		// Both failure kinds offer a retry that reposts this same item.
		task.setOnFailedTask(new CommonApiTask.OnFailedTask() {
			public void onFailed(String result) {	
				showConnectErrorDialogWithRetry(AlbumShareUrlConformActivity.this);
				dialogPost.dismissAllowingStateLoss();
			}
		});
		task.setOnConnectErrorTask(new CommonApiTask.OnConnectErrorTask() {
			public void onConnectError(String result) {
				showConnectErrorDialogWithRetry(AlbumShareUrlConformActivity.this);
				dialogPost.dismissAllowingStateLoss();
			}
		});
		task.execute();
	}
	
	private void onSuccessPostAlbum(String result) {
		// The shared thumbnail file is deleted after every upload response, before the cancel
		// check.
		File file = new File(Const.SHARE_THMBNAIL_FILE);
		file.delete();
			
		Gson gson = new Gson();
		UrlPostAlbumJsonData postAlbumJson = gson.fromJson(result, UrlPostAlbumJsonData.class);
		
		// After cancel the counters are reset and the chain ends here.
		if (postCancel) {
			postPhotoSeq =0;
			mFailedIndex = 0;
			return;
		}
		
		if (postAlbumJson == null) return;
		// Any other status stops the chain without advancing.
		if (postAlbumJson.status.equals("1")) {
			postNext();
		}
	}
	
	
	/**
	 * Advances to the next item and updates the progress dialog, or finishes the run.
	 */
	private void postNext() {
		postPhotoSeq++;
		if (postPhotoSeq < postPhotoCount) {
			dialogPost.setProressBar(postPhotoSeq);			
			dialogPost.setThumbnail(ImageManager.getThumbnailFormPath(appContext, photoListPath.get(postPhotoSeq),imageSize));
			postTask();	// continue
		} else {
			// 完了
			SendLogUtil.KPIAlbumShareDidCompleteLinkSharingWithPhotoCount(googleAnalytics, logger, postPhotoCount);
			
			// The failure count is captured before the counters are reset for a later run.
			int failedCount = mFailedIndex;
			postPhotoSeq =0;
			mFailedIndex = 0;
			dialogPost.dismissAllowingStateLoss();
			Intent intent = new Intent(this, AlbumShareUrlResultActivity.class);
			intent.putExtra("E_URL_KEYWORD", sendAlbumJson.keyword);
			intent.putExtra("E_INVITE_CD", sendAlbumJson.inviteCd);
			intent.putExtra("E_SHARE_URL", sendAlbumJson.shareUrl);	
			intent.putExtra("E_FAILED_COUNT", failedCount);
			intent.setAction(Intent.ACTION_VIEW);
			startActivityForResult(intent, 1030);
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the shared thumbnail file whatever state the upload is in.
		File file = new File(Const.SHARE_THMBNAIL_FILE);
		file.delete();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only an OK result from the result screen closes this screen with OK as well.
		if (CommonUtils.equalRequestCode(requestCode, 1030)) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	
	/**
	 * Returns true when offline, after showing the retry dialog.
	 */
	private boolean showConnectErrorWithRetry(BaseFragmentActivity activity) {
		boolean is = !CommonUtils.isConnected(activity);
		if (is) {
			showConnectErrorDialogWithRetry(activity);
		}
		return is;
	}
	
	private void showConnectErrorDialogWithRetry(BaseFragmentActivity activity) {
		final DialogIconMessageOkCancel dialog = DialogIconMessageOkCancel.getInstance(
				R.drawable.dialog_icon_error,
				getString(R.string.baseshakedetectorcontroller_dialog_partnernotfound_tips),
				null,
				getString(R.string.backupurluploadcontroller_button_retry),
				getString(R.string.shared_cancel)
		);
		
		dialog.setCancelable(false);
		dialog.setOkBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// retry
				dialog.dismissAllowingStateLoss();
				showPostDialog(postPhotoSeq);
				postTask();
			}
		});
		// Cancel only closes the dialog; the chain stops with postPhotoSeq still on the failed
		// item.
		dialog.setCancelBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismissAllowingStateLoss();
			}
		});
		CommonUtils.showDialogFragmentOnBackGround(activity, dialog);
	}
	
}
