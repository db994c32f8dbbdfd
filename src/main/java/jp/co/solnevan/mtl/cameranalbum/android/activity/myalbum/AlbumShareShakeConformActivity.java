/*
 * Lets the user send the checked album photos to a nearby device found by shaking the phone, then
 * uploads them one at a time. onCreate reads the checked images from AppData and shows their
 * thumbnail, folder name and count. The share button shows a shake dialog and registers an
 * accelerometer listener. A strong enough shake sends a find-pair request with the current
 * location and album details, and onSuccessShakeFindPairSend handles the reply. Once a share id
 * arrives, uploads run as a chain: postTask sends the photo at postPhotoSeq,
 * onSuccessShakePhotoSend records the outcome, and postNext either starts the next upload or shows
 * the completion dialog.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumFolderData;
import jp.co.solnevan.mtl.cameranalbum.android.api.share.shake.ShakeFindPairSendJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.api.share.shake.ShakePhotoSendJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.task.CommonApiTask;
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
import jp.co.solnevan.mtl.cameranalbum.android.util.SendLogUtil;

import calvizo.core.util.DisplayUtil;

/**
 * The LocationListener callbacks below are all empty; the current position is read on demand
 * through GpsManager.getLocation when a shake is detected.
 */
public class AlbumShareShakeConformActivity extends BaseFragmentActivity implements LocationListener {

	/**
	 * Application object that supplies the checked image list, its count, its byte size and the
	 * thumbnail entry.
	 */
	private AppData appData;

	private Button btnClose;
	private CheckBox cbLocation;
	private DialogIconMessageButton dialogShake;
	private DialogThumbnailMessageProgressbarButton dialogPost;
	private int displayWidth;
	/**
	 * Edge length passed to every thumbnail load on this screen, set in onCreate to a third of the
	 * display width.
	 */
	private int imageSize;
	private String sFolderName ,sFolderPath;
	private Bitmap bmpThumbnail;
	/**
	 * Parsed find-pair reply. Its shareId is sent with every photo upload, so postTask may only
	 * run after a reply with a share id.
	 */
	private ShakeFindPairSendJsonData jsonFindPair;
	/**
	 * Number of checked images. It ends the upload chain and is the maximum of the progress
	 * dialog.
	 */
	private int postPhotoCount;
	/**
	 * Lets only one find request start per shake. It is set when the threshold is crossed and
	 * cleared by stopSensor and by the success callback.
	 */
	private boolean isConnecting;

	/**
	 * Paths in checked-list order. postPhotoSeq indexes into it, and the position of the album
	 * cover in it gives the cover number.
	 */
	private ArrayList<String> photoListPath;

	/**
	 * Zero-based index of the photo being uploaded; the server receives this value plus one.
	 */
	private int postPhotoSeq = 0;
	/**
	 * Counts uploads that failed, either from a non-success reply or from a bitmap that could not
	 * be made. It is used for the completion message.
	 */
	private int mFailedIndex = 0;
	/**
	 * Both cancel flags are set by dialog cancel buttons and checked when a response arrives,
	 * because a request already in flight keeps running.
	 */
	private boolean findCancel = false;
	private boolean postCancel = false;

    /** SensorManager */
    private SensorManager mSensorManager;
    /** 加速度 */
    private float mAccel;
    /** 加速度 */
    private float mAccelCurrent;
    /** 加速度 */
    private float mAccelLast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Starts with no find request pending, so the first shake above the threshold can send
		// one.
		isConnecting = false;

		setContentView(R.layout.activity_share_shake_conform);

		// アプリィケーションデータ
		appData = (AppData) getApplication();

		// 画面の横サイズ取得
		displayWidth = DisplayUtil.getDisplayWidth(appContext);

		//レイアウトに合わせて画像のサイズを調整
		imageSize = displayWidth / 3;

		if (savedInstanceState == null) {
			@SuppressWarnings("unused")
			Bundle extras = getIntent().getExtras();

		}

		//戻るボタン
		Button btnBack = (Button) findViewById(R.id.share_shake_conform_back_button);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		//完了ボタン 非表示
		btnClose = (Button) findViewById(R.id.share_shake_conform_close_button);
		// The close button stays hidden until the user confirms the completion dialog. Unlike the
		// back button, it reports RESULT_OK.
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});

		//選択フォルダのサムネイル画像
		AlbumFolderData thumbnailData = appData.getCheckedImageListThumbnail();

		// Loaded once. The same bitmap is shown in the image view and later written to a file for
		// the find-pair request.
		bmpThumbnail = ImageManager.getThumbnailFormPath(appContext, thumbnailData.getPath(appContext), imageSize);

		//フォルダ名取得
		sFolderName = CommonUtils.getCoordinatedFolderName(ImageManager.getPathNameByFile(appContext, thumbnailData.getPath(appContext)));
		//フォルダパス取得
		sFolderPath = ImageManager.getPathByFile(thumbnailData.getPath(appContext));

		//写真の枚数
		postPhotoCount = appData.getCheckedImageListNumber();

		// Built in the same order as getCheckedImageList, so postPhotoSeq n refers to the n-th
		// checked image.
		photoListPath = new ArrayList<String>();

		for (AlbumFolderData data : appData.getCheckedImageList()) {

			String filePath = data.getPath(appContext);

			photoListPath.add(filePath);

		}

		//サムネイル画像
		ImageView ivThumbnail = (ImageView) findViewById(R.id.share_shake_conform_thumbnail_image_imageview);

		//選択フォルダのサムネイル画像を表示
		if(thumbnailData != null) {
			ivThumbnail.setImageBitmap(bmpThumbnail);
		}

		//アルバム名表示
		TextView tvAlbum = (TextView) findViewById(R.id.share_shake_conform_thumbnail_textview);
		tvAlbum.setText(sFolderName);

		//送信枚数表示
		TextView tvPhotos = (TextView) findViewById(R.id.share_shake_conform_send_textview);
		tvPhotos.setText(getString(R.string.albumshakesharecontroller_label_sharecount_format, postPhotoCount));

		//位置共有
		cbLocation = (CheckBox)findViewById(R.id.share_shake_conform_send_location_checkbox);
		// Location sharing starts off. It only controls the per-photo lat, lng, location and
		// weather in postTask; the find request always sends the current position.
		cbLocation.setChecked(false);
		MicroTracker.trackStateSwitchForCheckBox(cbLocation, this.screenData, this.itemData, " location toggle");

		//完了ボタン
		Button btnDone = (Button) findViewById(R.id.share_shake_conform_share_button);
		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				itemData.setItemName("confirm button");
				MicroTracker.trackTapForItem(itemData, screenData, null);

				//ネットワークの接続チェック、位置共有許可チェック
				if (!CommonUtils.showConnectError(AlbumShareShakeConformActivity.this)
						&& GpsManager.chkGpsService(AlbumShareShakeConformActivity.this)) {

			        // Cleared before each new search so that the reply to this search is handled.
			        findCancel = false;
					dialogShake = DialogIconMessageButton.getInstance(
							R.anim.shake,
							getString(R.string.albumshakedownloadcontroller_dialog_shake),
							getString(R.string.shared_cancel));
					// The dialog cannot be dismissed by back or outside touch. Only its cancel
					// button closes it, which also stops the sensor.
					dialogShake.setCancelable(false);
					dialogShake.setOkBtnListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MicroTracker.trackTapForDialogButton("Album Shake Sharing Shake Popup", "cancel button");

							dialogShake.dismiss();
							//パートナー検索キャンセル
							findCancel = true;
							// stopSensor also clears isConnecting, so a later search can start
							// again.
							stopSensor();
						}
					});
					dialogShake.show(getSupportFragmentManager(), "dialog");

					// The sensor is registered after the dialog exists because the listener calls
					// dialogShake.setImageAnime.
					startSensor();

				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		//復帰時の対応
		if (null != dialogShake && null != dialogShake.getDialog()) {
			// Re-registers the listener only while the shake dialog is still showing; onPause
			// always unregisters it.
			restartSensor();
		}

	}

	@Override
	protected void onPause() {

        stopSensor();

        super.onPause();
    }

	/**
	 * Turns accelerometer readings into a filtered shake level and starts the find-pair request
	 * when that level passes the threshold.
	 */
	private final SensorEventListener mSensorListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent se) {

			float x = se.values[0];
			float y = se.values[1];
			float z = se.values[2];
			mAccelLast = mAccelCurrent;
			// Magnitude of acceleration. At rest it is about 9.81, the same as the GRAVITY_EARTH
			// starting values, so the first delta is near zero.
			mAccelCurrent = (float) Math.sqrt((double) (x * x + y * y + z * z));
			float delta = mAccelCurrent - mAccelLast;
			// The level is the absolute value of 0.9 times the previous level plus the change. A
			// jump from 9.81 to 14 gives about 4.2, which triggers. With no further change it
			// decays by 0.9 per event: 4.2, 3.78, 3.4, 3.06, 2.75, 2.48.
			mAccel = Math.abs(mAccel * 0.9f + delta); // perform low-cut filter
			if (mAccel > 2.5f && !isConnecting) {

				isConnecting = true;

				// Switches the dialog animation to the searching state while the request runs.
				dialogShake.setImageAnime(R.anim.secrch);

				//現在地取得
				LatLng latlng = GpsManager.getLocation(AlbumShareShakeConformActivity.this);

				// Without a position no request is sent. The sensor is stopped and an error dialog
				// replaces the shake dialog.
				if (latlng != null) {
					// Looks up the album row by SD card CID and folder path to get its skin, cover
					// path and tag color index.
					DbAddedAlbum album = DaoAddedAlbum.getAlbum(appContext, SharedPreferencesHelper.getSdCardCID(appContext), sFolderPath);
					String skinId = album.skinId;
					String coverPath = album.thumbnailPath;
					int tagColorIndex = album.tagColor;
					//タグ色をHEX値に変換
					int[] tagColorValues = getResources().getIntArray(R.array.tag_colors_value);
					//表紙画像の順番を取得
					int cover = photoListPath.indexOf(coverPath);
					// The cover number stays empty when the cover is not among the checked photos;
					// otherwise it is one-based, so a cover at index 2 is sent as "3".
					String sCover = "";

					// Resets the upload counters so that a send started from this search begins at
					// the first photo with no failures.
					postPhotoSeq = 0;
					mFailedIndex = 0;

					if(cover != -1) {
						sCover = String.valueOf(cover+1);
					}

					CommonApiTask task = new CommonApiTask(AlbumShareShakeConformActivity.this,
							"https://api.photoshare.example/v1/shake/snd/find");

					// The tag color index selects an entry of tag_colors_value, which is converted
					// before sending. The count and the total checked bytes are also sent.
					task.setParams(ParamUtil.getShakeFindPairSend(appContext,
							String.valueOf(latlng.latitude),
							String.valueOf(latlng.longitude),
							sFolderName,
							skinId,
							sCover,
							String.valueOf(CommonUtils.getColorInteger(tagColorValues[tagColorIndex])),
							String.valueOf(postPhotoCount),
							"0",
							String.valueOf(appData.getCheckedImageBytes(appContext)) // byte class
							));

					// The thumbnail bitmap is written to a file and attached as the request's file
					// parameter.
					File fileThumbnail = ImageManager.bitmapToFile(appContext, bmpThumbnail);

					task.setFileParams(ParamUtil.getShakeFindPairSendFile(fileThumbnail));

					task.setOnSuccessTask(new CommonApiTask.OnSuccessTask() {
						public void onSuccess(String result) {

							// The flag is cleared and the sensor stopped before the reply is
							// handled, because the handler may re-register the sensor for another
							// search.
							isConnecting = false;

							stopSensor();

							//ペア検索結果の処理
							onSuccessShakeFindPairSend(result);
						}
					});

					task.setOnConnectErrorTask(new CommonApiTask.OnConnectErrorTask() {
						public void onConnectError(String result) {
							// On a connection error the search ends completely, and the user must
							// press the share button again.
							stopSensor();
							CommonUtils.showConnectErrorDialog(AlbumShareShakeConformActivity.this);
							dialogShake.dismissAllowingStateLoss();

						}
					});

					task.execute();
				} else {
					//エラーダイアログ表示
					stopSensor();
					// dismissAllowingStateLoss is used because this can run after the activity's
					// state has been saved.
					dialogShake.dismissAllowingStateLoss();

					final DialogIconMessageButton dialog = DialogIconMessageButton.getInstance(
							R.drawable.dialog_icon_error,
							getString(R.string.albumshakedownloadcontroller_error_locationaccess),
							getString(R.string.shared_ok));
					dialog.setCancelable(false);
					dialog.setOkBtnListener(new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							MicroTracker.trackTapForDialogButton("Album Shake Sharing Location Error Popup", "ok button");

							dialog.dismiss();
						}});
					CommonUtils.showDialogFragmentOnBackGround(AlbumShareShakeConformActivity.this, dialog);
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

    /**
     * Gets the sensor service, registers the listener and resets the filter to rest values, so
     * shake energy from an earlier session does not carry over.
     */
    private void startSensor() {
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		mAccel = 0.00f;
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;
    }

    /**
     * Re-registers the listener without resetting the filter. It does nothing if startSensor has
     * never run.
     */
    private void restartSensor() {
        if (mSensorManager != null) {
    		mSensorManager.registerListener(mSensorListener,
    				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
    				SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Clears isConnecting even when no sensor manager exists yet.
     */
    private void stopSensor() {
    	isConnecting = false;
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorListener);
        }
    }

    /**
     * A reply with status "1" and a share id leads to the partner-found dialog. Status "1" without
     * a share id starts another search if the shake level is still above the threshold, and
     * otherwise shows a retry dialog. Any other reply closes the shake dialog.
     */
    public void onSuccessShakeFindPairSend(String result) {

		//前回のキャッシュファイルを削除
		File thumbnailFile = new File(Const.SHARE_THMBNAIL_FILE);
		// Deletes the file at Const.SHARE_THMBNAIL_FILE once the find reply arrives.
		thumbnailFile.delete();

		//コネクションに成功したら


        Gson gson = new Gson();

		//JSON解析
        jsonFindPair = gson.fromJson(result, ShakeFindPairSendJsonData.class);

		// If findCancel is set, the user has already closed the shake dialog, so the reply is
		// ignored and no dialog is shown.
		if (!findCancel && jsonFindPair != null && jsonFindPair.status.equals("1")) {

			if (jsonFindPair.shareId != null) {

		        dialogShake.dismissAllowingStateLoss();

		        final DialogIconMessageOkCancel dialog;
				dialog = DialogIconMessageOkCancel.getInstance(
						R.drawable.dialog_icon_person,
						getString(R.string.albumshakesharecontroller_confirm_receiverfound),
						getString(R.string.albumshakesharecontroller_confirm_receiverfound_guide),
						getString(R.string.albumshakesharecontroller_button_sendphotos),
						getString(R.string.shared_cancel));

				dialog.setCancelable(false);

				dialog.setOkBtnListener(new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							MicroTracker.trackTapForDialogButton("Album Shake Sharing Partner Found Popup", "send button");

							dialog.dismiss();
							// Cleared so that a cancel from an earlier send does not stop this
							// one.
							postCancel = false;
							// The progress dialog opens on the first photo, since postPhotoSeq was
							// reset to 0 when the search started, with progress 0 of
							// postPhotoCount.
							dialogPost = DialogThumbnailMessageProgressbarButton.getInstance(
									ImageManager.getThumbnailFormPath(appContext, photoListPath.get(postPhotoSeq), imageSize),
									R.drawable.albumgridcell_overlay,
									sFolderName,
									getString(R.string.albumshakesharecontroller_dialog_shareprogress),
									0,
									postPhotoCount,
									getString(R.string.shared_cancel)
									);
							dialogPost.setCancelable(false);
							dialogPost.setOkBtnListener(new View.OnClickListener(){
								@Override
								public void onClick(View view) {
									MicroTracker.trackTapForDialogButton("Album Shake Sharing Progress Popup", "cancel button");

									dialogPost.dismiss();
									postCancel = true;
								}});
							dialogPost.show(getSupportFragmentManager(), "dialog");
							// Sends only the first photo. Each later upload is started from
							// onSuccessShakePhotoSend through postNext.
							postTask();
						}
					});

				CommonUtils.showDialogFragmentOnBackGround(AlbumShareShakeConformActivity.this, dialog);



			}
			else if (mAccel > 2.5f) {
				//もう一回検索

		        restartSensor();
				// Listens again with the unreset filter level and switches the animation back to
				// the shake state.
				dialogShake.setImageAnime(R.anim.shake);

			}
			else {
				//見つからなかったので終了処理

		        dialogShake.dismissAllowingStateLoss();

				// Partner not found: the user can retry with the same shake dialog or give up.
				final DialogIconMessageOkCancel dialogRestart = DialogIconMessageOkCancel.getInstance(
						R.drawable.dialog_icon_error,
						getString(R.string.baseshakedetectorcontroller_dialog_partnernotfound),
						getString(R.string.baseshakedetectorcontroller_dialog_partnernotfound_tips),
						getString(R.string.baseshakedetectorcontroller_button_retry),
						getString(R.string.shared_cancel));

				dialogRestart.setCancelable(false);
				dialogRestart.setOkBtnListener(new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							MicroTracker.trackTapForDialogButton("Album Shake Sharing Partner Not Found Popup", "retry button");

							dialogRestart.dismiss();

					        // Retry re-registers the sensor and shows the same shake dialog
					        // instance again, keeping the current filter level.
					        restartSensor();
					    	dialogShake.show(getSupportFragmentManager(), "dialog");
							dialogShake.setImageAnime(R.anim.shake);
						}});

				dialogRestart.setCancelBtnListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {


						MicroTracker.trackTapForDialogButton("Album Shake Sharing Partner Not Found Popup", "cancel button");

						// Cancel only closes the dialog; the sensor was already stopped when the
						// reply arrived.
						dialogRestart.dismiss();
					}});

				CommonUtils.showDialogFragmentOnBackGround(AlbumShareShakeConformActivity.this, dialogRestart);

			}
		} else if (!findCancel) {
			// An unparsable reply or a status other than "1" closes the shake dialog without a
			// message, unless the user already cancelled.
			dialogShake.dismissAllowingStateLoss();
		}

    }


    /*
     * 写真送信結果の処理
     */
    public void onSuccessShakePhotoSend(String result) {

		//一時ファイルを削除
		File thumbnailFile = new File(Const.SHARE_THMBNAIL_FILE);
		// Deletes the file at Const.SHARE_THMBNAIL_FILE after each upload reply.
		thumbnailFile.delete();

		Gson gson = new Gson();
		ShakePhotoSendJsonData postPhotoJson = gson.fromJson(result, ShakePhotoSendJsonData.class);

		// After a cancel the counters are reset and postNext is not called, so the chain stops.
		if (!postCancel) {

			if (postPhotoJson != null && postPhotoJson.status.equals("1")) {

				postNext();

			} else {
				// A failed or unparsable reply is counted, and the chain still moves on to the
				// next photo.
				mFailedIndex++;
				postNext();
			}


		} else {
			postPhotoSeq = 0;
			mFailedIndex = 0;

		}

    }

    /**
     * Advances to the next index. With 3 photos, the reply for the third photo moves the index to
     * 3, which ends the chain and shows the summary.
     */
    private void postNext() {

    	postPhotoSeq ++;

		if (postPhotoSeq < postPhotoCount) {

			// The progress value equals the number of photos already handled.
			dialogPost.setProressBar(postPhotoSeq);
			dialogPost.setThumbnail(ImageManager.getThumbnailFormPath(appContext, photoListPath.get(postPhotoSeq), imageSize));

			postTask();

		} else {

			// KPI
			SendLogUtil.KPIAlbumShareDidCompleteShakeSharingWithPhotoCount(googleAnalytics, logger, postPhotoCount);

			// Back to 0, so the completion dialog shows the first photo's thumbnail.
			postPhotoSeq = 0;


			dialogPost.dismissAllowingStateLoss();

			String message = null;
			// When some uploads failed, the summary also gives the success and failure counts; for
			// example, 5 photos with 1 failure gives 4 and 1.
			if(mFailedIndex==0) {
				message = getString(R.string.albumshakesharecontroller_dialog_sharecompleted);
			}
			else {
				message = (String) TextUtils.concat(
						getString(R.string.albumshakesharecontroller_dialog_sharecompleted),
						"\n\n",
						getString(R.string.albumshakedownloadcontroller_confirm_complete_message_format, postPhotoCount-mFailedIndex, mFailedIndex));
			}
			// Reset so that the next send starts its failure count from zero.
			mFailedIndex = 0;

			final DialogThumbnailTitleMessageButton dialog = DialogThumbnailTitleMessageButton
					.getInstance(ImageManager.getThumbnailFormPath(appContext, photoListPath.get(postPhotoSeq), imageSize),
							R.drawable.albumgridcell_overlay, sFolderName, message, null,
							getString(R.string.shared_ok), null);
			dialog.setCancelable(false);
			dialog.setPositiveBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					MicroTracker.trackTapForDialogButton("Album Shake Sharing Completion Popup", "ok button");

					//閉じるボタンを表示
					btnClose.setVisibility(View.VISIBLE);

					dialog.dismiss();
				}
			});
			CommonUtils.showDialogFragmentOnBackGround(AlbumShareShakeConformActivity.this, dialog);

		}

    }

    /**
     * Uploads the photo at photoListPath[postPhotoSeq]. If there is no connection, the progress
     * dialog is dismissed and the chain ends there.
     */
    private void postTask() {
    	//コネクションチェック
		if(CommonUtils.showConnectError(AlbumShareShakeConformActivity.this)){
			dialogPost.dismissAllowingStateLoss();
		} else {
			//ファイル保存日取得
			File file = new File(photoListPath.get(postPhotoSeq));
			// The fallback date and time come from the file's modified time, in the
			// colon-separated form that the split below expects.
			Date date = new Date(file.lastModified());//ファイル更新日時ミリ秒
			String sDate = new SimpleDateFormat("yyyy:MM:dd", Locale.US).format(date);	// 保存日
			String sTime = new SimpleDateFormat("HH:mm:ss", Locale.US).format(date);	// 保存時間

			//コメントとタグを取得
			String lat = null, lng = null, location = null, locationCd = null, weather = null;

			DbImageFile dbImage = DaoImageFile.getImage(appContext, photoListPath.get(postPhotoSeq), SharedPreferencesHelper.getSdCardCID(appContext));
			// Date and time from the image database row take the place of the file time whenever a
			// row exists.
			if(dbImage != null) {
				sDate = dbImage.fileDate;
				sTime = dbImage.fileTime;

				//位置情報
				if(cbLocation.isChecked()) {
					// Coordinates are converted from DMS to degrees, and only when both latitude
					// and longitude are present.
					if(dbImage.fileLat != null && dbImage.fileLng != null) {
						lat = String.valueOf(GpsManager.convertDMS2DEG(dbImage.fileLat));
						lng = String.valueOf(GpsManager.convertDMS2DEG(dbImage.fileLng));
					}
					location = dbImage.location;
					// Trims the place name to its first 100 characters.
					if(location != null && location.length() > 100){
						location = location.substring(0, 100);
					}
					locationCd = dbImage.locationCd;
					weather =dbImage.weather;
				}
			}

			// Each string is expected to have three colon-separated parts, which are passed as
			// numbers to the UTC conversion.
			String[] mDate = sDate.split(":");
			String[] mTime = sTime.split(":");

			// ローカルタイムをUTCに変換
			String utc = CommonUtils.LocalTimeToUTC(Integer.valueOf(mDate[0]), Integer.valueOf(mDate[1]),Integer.valueOf(mDate[2]),
					Integer.valueOf(mTime[0]), Integer.valueOf(mTime[1]), Integer.valueOf(mTime[2]));

			//プリファレンス
			SharedPreferences pref = getSharedPreferences("CameranPrefs", MODE_PRIVATE);

			//ファイルの前処理
			String filePath = photoListPath.get(postPhotoSeq);

			// Type 1 is handled as video; every other type is resized and sent as an image.
			int type = ImageManager.getFileType(appContext, filePath);

			File photo = null;
			File preview = null;
			int width = 0, height = 0;
			String isVideo = "0";
			String duration = null;

			if(type == 1) { // 動画

				isVideo = "1";
				// If any step fails, width and height fall back to 0. The upload still runs with
				// whatever photo and preview files were set before the failure.
				try {
					photo = new File(filePath);

					// 動画のサイズ取得
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					retriever.setDataSource(filePath);
					Bitmap bmp = retriever.getFrameAtTime();
					width = bmp.getWidth();
					height = bmp.getHeight();
					bmp.recycle();

					MediaPlayer mp = new MediaPlayer();
					mp.setDataSource(filePath);
					mp.prepare();
					float fDuration = mp.getDuration();
					mp.release();
					// The duration is converted from milliseconds to seconds as a float string, so
					// 12345 becomes "12.345".
					duration = ""+fDuration/1000;

					// A micro-size frame of the video is uploaded as its preview file.
					preview = ImageManager.bitmapToFile(appContext, ThumbnailUtils.createVideoThumbnail(filePath, Thumbnails.MICRO_KIND));

				} catch(Exception ex) {
					width = 0;
					height = 0;
				}

			}
			else {

				// ファイルのリサイズ
				width = pref.getInt("CameranPrefsSharePhotoWidth", 640);

				// Resizes to the width stored in preferences, 640 if unset.
				Bitmap bmp = ImageManager.getShareSizeBmp(filePath, width, true);

				photo = ImageManager.bitmapToFile(appContext, bmp);
				if (bmp != null) {
					// Height keeps the bitmap's aspect ratio at the target width, using integer
					// division: a 1280x960 bitmap at width 640 gives 480.
					height = bmp.getHeight() * width / bmp.getWidth();
					bmp.recycle();
				} else {
					width = 0;
					height = 0;
					// A bitmap that could not be made counts as a failure here, and the request is
					// still sent.
					mFailedIndex++;
				}
			}

			// The orientation sent is always 0.
			int orientation = 0;

			CommonApiTask task = new CommonApiTask(
					AlbumShareShakeConformActivity.this,
					"https://api.photoshare.example/v1/shake/snd/photo");

			// Sends the share id from the find reply, the one-based photo number, and the comment
			// only when a database row exists. The location fields are null unless the checkbox
			// was set.
			task.setParams(ParamUtil.getShakeSendPhoto(appContext,
					jsonFindPair.shareId,
					String.valueOf(postPhotoSeq+1),
					dbImage != null ? dbImage.fileComment : null,
					weather,
					utc,
					lat, lng,
					location,
					locationCd,
					""+width,
					""+height,
					"1",
					String.valueOf(orientation),
					isVideo,
					duration
					));

			task.setFileParams(ParamUtil.getPostAlbumFile(appContext, photo, preview));

			task.setOnSuccessTask(new CommonApiTask.OnSuccessTask() {
				public void onSuccess(String result) {
					onSuccessShakePhotoSend(result);
				}
			});

			// A failed request closes the progress dialog without a summary, and no further
			// uploads start.
			task.setOnFailedTask(new CommonApiTask.OnFailedTask() {
				@Override
				public void onFailed(String result) {
					dialogPost.dismissAllowingStateLoss();
				}});

			task.setOnConnectErrorTask(new CommonApiTask.OnConnectErrorTask() {
				public void onConnectError(String result) {
					CommonUtils.showConnectErrorDialog(AlbumShareShakeConformActivity.this);
					dialogPost.dismissAllowingStateLoss();
				}
			});

			task.execute();
		}

	}

    /**
     * Deletes the temporary thumbnail file when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {

		//一時ファイルを削除
		File thumbnailFile = new File(Const.SHARE_THMBNAIL_FILE);
		thumbnailFile.delete();

    	super.onDestroy();
    }

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
