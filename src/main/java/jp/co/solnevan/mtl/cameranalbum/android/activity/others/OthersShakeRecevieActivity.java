/*
 * Receives a shared album from another device by shaking, stores its photos and videos in a new
 * album folder, and records them in the local database. The start button checks connectivity and
 * location service, shows the shake dialog and registers an accelerometer listener. A strong
 * enough shake sends the current location to the find API; when a share id comes back, a confirm
 * dialog shows the album name, counts and a thumbnail loaded in the background. Accepting creates
 * the folder and album row, shows a progress dialog and requests photos by sequence number,
 * repeating until none remain. Each stored file is registered, and once the done count reaches the
 * expected total the finish API runs and a completion dialog offers to open the album.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.others;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumFolderActivity;
import jp.co.solnevan.mtl.cameranalbum.android.api.share.shake.ShakeFindPairRcvJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.api.share.shake.ShakePhotoRecvJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.api.share.shake.ShakePhotoRecvJsonData.Photos;
import jp.co.solnevan.mtl.cameranalbum.android.api.share.shake.ShakeRecvFinshJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.dao.SkinDao;
import jp.co.solnevan.mtl.cameranalbum.android.ds.entity.SkinDbData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.allalbum.AlbumFolderFragment;
import jp.co.solnevan.mtl.cameranalbum.android.task.CommonApiTask;
import jp.co.solnevan.mtl.cameranalbum.android.task.GetUrlImageTask;
import jp.co.solnevan.mtl.cameranalbum.android.task.SaveUrlImageToStorageTask;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageOkCancel;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogThumbnailMessageProgressbarButton;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogThumbnailTitleMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;
import jp.co.solnevan.mtl.cameranalbum.android.util.GpsManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.MicroTracker;
import jp.co.solnevan.mtl.cameranalbum.android.util.ParamUtil;

import calvizo.core.util.DisplayUtil;

/**
 * 他端末シェイクで写真をもらう時のActivity
 * 
 */
public class OthersShakeRecevieActivity extends BaseFragmentActivity implements LocationListener{
    //写真サムネイル
    private Bitmap mThumbnail;
    
    /**
     * Stays null until the first tap on the start button, which is why restartSensor and
     * stopSensor check it before use.
     */
    private SensorManager mSensorManager;
    /**
     * Filtered size of the change in acceleration magnitude, never negative. Crossing 2.5 counts
     * as a shake.
     */
    private float mAccel; // 加速度
    private float mAccelCurrent; // 現在値
    private float mAccelLast; // 前回値
    /**
     * 接続失敗済みフラグ
     */
    private boolean isFailedConnect;
    /**
     * Index into recvPhotos of the next entry to handle. It runs across all photo responses of one
     * transfer and is reset on each tap of the start button.
     */
    private int mSaveIndex;
    /**
     * Number of entries finished, stored or skipped as failed. isSavedAllFinish compares it with
     * the expected total.
     */
    private int mSavedIndex;
    /**
     * Counts entries whose width and height were both zero.
     */
    private int mFailedIndex;
    /**
     * Set when the user cancels the shake dialog, so a find response that arrives later is
     * dropped.
     */
    private boolean findCancel;
    /**
     * Set by the progress dialog's cancel button and cleared on each successful find response.
     * Photo and finish responses are dropped while it is set.
     */
    private boolean recvCancel;
    /**
     * Edge length in pixels of the thumbnail shown in the progress dialog.
     */
    private int imageSize;
    
    /**
     * Album folder for the current transfer. Each file is stored there, and it identifies the
     * album row for the cover update and the open-album intent.
     */
    private String folderPath;
    /**
     * Image and video counts from the find response. Their sum N is the number of sequence numbers
     * requested, the progress maximum and the target for the finish check.
     */
    private int recvImageCount;
    private int recvVideoCount;
    /**
     * Sequence numbers not yet received, held as strings. Each arriving photo removes its own, and
     * what is left is sent again.
     */
    private ArrayList<String> wantPhotosSeq;
    /**
     * All photo entries received so far, in arrival order. mSaveIndex and the photoIndex passed to
     * saveImageSuccess both index into it.
     */
    private ArrayList<Photos> recvPhotos;
    private int displayWidth;
    
    /**
     * The shake dialog is shown again on retry. The confirm dialog gets its thumbnail after it is
     * shown. The progress dialog is dismissed on errors, on cancel and on completion.
     */
    private DialogIconMessageButton dialogShake;
    private DialogThumbnailTitleMessageButton dialogConform;
    private DialogThumbnailMessageProgressbarButton dialogRecv;
    
    /** 現在シェイク中か */
    private boolean isConnecting;
    /**
     * Latest find response. Later steps read shareId, album name, counts and cover from it.
     */
    private ShakeFindPairRcvJsonData jsonFindPair;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 初期化.
        setContentView(R.layout.activity_other_shake_recevie);
        
        // 写真サムネイルサイズ
        displayWidth = DisplayUtil.getDisplayWidth(appContext);
        // One third of the display width; for example, a 1080-pixel-wide display gives 360-pixel
        // thumbnails.
        imageSize = displayWidth / 3;
        
        // フラグメント等、他画面に遷移した場合は処理しない.
        if (savedInstanceState == null) {
            getIntent().getExtras();
        }
        
        // The back button only closes the screen.
        Button btnBack = (Button)findViewById(R.id.others_shake_recevie_back_button);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // Starts a shake session, but only when a connection is available and the location service
        // is on.
        Button btnDone = (Button)findViewById(R.id.others_shake_recevie_start_button);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemData.setItemName("accept button");
                MicroTracker.trackTapForItem(itemData, screenData, null);
                // 接続状態の判定
                if(!CommonUtils.showConnectError(OthersShakeRecevieActivity.this)){
                    // 位置情報サービス判定
                    if (GpsManager.chkGpsService(OthersShakeRecevieActivity.this)) {
                        // 以下シェイク処理
                        mSaveIndex = 0;
                        // Counters and the shake-cancel flag are reset here so a new session
                        // starts from index zero.
                        mSavedIndex = 0;
                        mFailedIndex = 0;
                        findCancel = false;
                        // Not cancelable, so only its button closes it, and that button also stops
                        // the sensor.
                        dialogShake = DialogIconMessageButton
                                .getInstance(R.anim.shake, getString(R.string.albumshakedownloadcontroller_dialog_shake), getString(R.string.shared_cancel));
                        dialogShake.setCancelable(false);
                        // findCancel makes a find response already in flight be ignored when it
                        // arrives.
                        dialogShake.setOkBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MicroTracker.trackTapForDialogButton("Album Shake Accept Shake Popup", "cancel button");
                                dialogShake.dismiss();
                                // シェイクキャンセルFLGをON
                                findCancel = true;
                                // 加速度センサーを停止する.
                                stopSensor();
                            }
                        });
                        // dialogShake is assigned before the sensor starts because the sensor
                        // listener changes its animation on a shake.
                        dialogShake.show(getSupportFragmentManager(), "dialog");
                        
                        // 加速度センサーの動作を開始する.
                        startSensor();
                    }
                }
            }
        });
    }
   
    
    /**
     * onPause always unregisters the listener. It is registered again only while the shake dialog
     * still has a live dialog, so a finished or cancelled session stays stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(dialogShake != null && dialogShake.getDialog() != null){
            // 加速度センサーの動作を開始(再開)する.
            restartSensor();
        }
    }

    /**
     * Unregisters so no sensor events arrive while the screen is in the background.
     */
    @Override
    protected void onPause() {
        // 加速度センサーを停止する.
        stopSensor();
        super.onPause();
    }
    
    /**
     * 加速度センサーの動作を開始する.
     */
    private void startSensor() {
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Registers at the normal delivery rate. The same listener instance is used everywhere so
        // unregisterListener can find it.
        mSensorManager.registerListener(mSensorListener, mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);

        // Both magnitudes start at gravity, so the first reading from a device lying still gives a
        // delta near zero instead of a jump of about 9.8.
        mAccel = 0.00f;
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;
    }
    
    /**
     * 加速度センサーの動作を再開する.
     */
    private void restartSensor() {
        // restartSensor does not reset the filter values, so mAccel carries over from the previous
        // session.
        if (mSensorManager != null) {
            mSensorManager.registerListener(mSensorListener, mSensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }
    
    /**
     * 加速度センサーを停止する.
     */
    private void stopSensor() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorListener);
        }
    }
    
    /**
     * 加速度センサー
     */
    private final SensorEventListener mSensorListener = new SensorEventListener() {
        // Computes the length of the acceleration vector and its change since the last event. The
        // change is added to 0.9 times the previous filtered value. For example, mAccel 0 with the
        // magnitude going from 9.8 to 13.0 gives 3.2, which is above 2.5 and triggers a search. A
        // device held still lets the value shrink by a factor of 0.9 each event.
        public void onSensorChanged(SensorEvent se) {
            float x = se.values[0];
            float y = se.values[1];
            float z = se.values[2];
            mAccelLast = mAccelCurrent;
            mAccelCurrent = (float) Math.sqrt((double) (x * x + y * y + z * z));
            float delta = mAccelCurrent - mAccelLast;
            mAccel = mAccel * 0.9f + delta; // perform low-cut filter
            mAccel = Math.abs(mAccel);
            // 加速度が閾値を超えたら位置情報を取得して相手を探す.
            if (mAccel > 2.5f && !isConnecting) {
                isConnecting = true;
                    dialogShake.setImageAnime(R.anim.secrch);
                    // A null result means no position is available even though the location
                    // service is on.
                    LatLng latlng = GpsManager.getLocation(OthersShakeRecevieActivity.this);
                    if (latlng != null) {
                    CommonApiTask task = new CommonApiTask(
                            OthersShakeRecevieActivity.this, "https://service.example/v2/shake/rcv/find");
                    // The request carries latitude and longitude from the current position.
                    task.setParams(ParamUtil.getShakeFindPairRcv(appContext, latlng.latitude, latlng.longitude));
                    // APIの通信成功時の端末処理
                    task.setOnSuccessTask(new CommonApiTask.OnSuccessTask() {
                        @Override
                        public void onSuccess(String result) {
                            isConnecting = false;
                            isFailedConnect = false;
                            recvCancel = false;
                            // 加速度センサーを停止.
                            stopSensor();
                            onSuccessShakeFindPairRcv(result);
                        }
                    });
                    // On a connection error the session ends: the sensor stops, an error dialog is
                    // shown and the shake dialog is closed. dismissAllowingStateLoss does not
                    // throw if the activity state was already saved.
                    task.setOnConnectErrorTask(new CommonApiTask.OnConnectErrorTask() {
                        @Override
                        public void onConnectError(String result) {
                            isConnecting = false;
                            stopSensor();
                            CommonUtils.showConnectErrorDialog(OthersShakeRecevieActivity.this);
                            dialogShake.dismissAllowingStateLoss();
                        }
                    });
                    task.execute();
                    } else {
                        // With no location the session ends the same way, but the error dialog
                        // explains that the location could not be read.
                        isConnecting = false;
                        stopSensor();
                        dialogShake.dismissAllowingStateLoss();
                        // GPSサービスが使用可能であるがロケーションの取得が出来ない場合
                        // エラーダイアログ表示
                        final DialogIconMessageButton dialog = DialogIconMessageButton.getInstance(
                                R.drawable.dialog_icon_error,
                                getString(R.string.albumshakedownloadcontroller_error_locationaccess),
                                getString(R.string.shared_ok));
                        dialog.setOkBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MicroTracker.trackTapForDialogButton("Album Shake Accept Location Error Popup", "ok button");
                                dialog.dismiss();
                            }
                        });
                        dialog.setCancelable(false);
                        CommonUtils.showDialogFragmentOnBackGround(OthersShakeRecevieActivity.this,
                                dialog);
                }
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // ハードは引数sensorが常にaccelerometer固定の為、使用しないが、
            // Override必須のため実装する.
        }
    };
    
    /**
     *                  SHAKE時の共有ペアのidを取得APIの成功時処理.
     */
    private void onSuccessShakeFindPairRcv(String result){
        // Jsonデータ取得
        Gson gson = new Gson();
        // Parses the find response into the shared jsonFindPair field that the later stages read.
        jsonFindPair = gson.fromJson(result, ShakeFindPairRcvJsonData.class);
        // 取得データが無い場合は処理終了
        if(findCancel || jsonFindPair == null || !jsonFindPair.status.equals("1")){
            return;
        }
        // A non-null share id means a sending device was matched.
        if(jsonFindPair.shareId != null){
            // 送る方のデバイスと接続成功
            // ダイアログを閉じる
            dialogShake.dismissAllowingStateLoss();
            
            // 写真、動画の件数取得
            recvImageCount = Integer.valueOf(jsonFindPair.photoCount);
            // Counts arrive as strings and are parsed with Integer.valueOf. A value that is not a
            // number throws NumberFormatException.
            recvVideoCount = Integer.valueOf(jsonFindPair.videoCount);
            
            // サムネイルを取得（asyncTaskでサムネイル取得してくる、取得できなければ初期画像を使う）
            
            dialogConform = DialogThumbnailTitleMessageButton.getInstance(null,
                    R.drawable.albumgridcell_overlay, jsonFindPair.albumName,
                    getString(R.string.albumshakedownloadcontroller_confirm_senderfound),
                    getString(R.string.albumshakedownloadcontroller_confirm_download_format,
                            recvImageCount, recvVideoCount),
                    getString(R.string.albumshakedownloadcontroller_title),
                    getString(R.string.shared_cancel));
            // The dialog is created without a thumbnail; the image task started below fills it in
            // when the download finishes.
            dialogConform.setCancelable(false);
            dialogConform.setPositiveBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MicroTracker.trackTapForDialogButton("Album Shake Accept Partner Found Popup", "download button");
                    dialogConform.dismiss();
                    // Fresh lists for this transfer, so entries from an earlier download are not
                    // mixed in.
                    recvPhotos = new ArrayList<Photos>();
                    wantPhotosSeq = new ArrayList<String>();
                    
                    // 受信したい写真のseqを作成
                    int createCnt;
                    boolean isFolderCreate;
                    // Builds the sequence numbers 1 to N; for example, 3 images and 2 videos give
                    // "1" to "5".
                    for (createCnt = 1; createCnt <= recvImageCount + recvVideoCount; createCnt++) {
                        wantPhotosSeq.add(String.valueOf(createCnt));
                    }
                    
                    // アルバムパス取得、フォルダを作成
                    folderPath = CommonUtils.getNoExistsPath(appContext, Const.ALBUM_FOLDER_PATH
                            + File.separator + CommonUtils.toAlbumFolderName(jsonFindPair.albumName));
                    // The folder path comes from the album root and a folder name built from the
                    // album name.
                    isFolderCreate = ImageManager.createFolder(folderPath);

                    // The album row is inserted only when the folder was created.
                    if (isFolderCreate) {
                        // アルバムデータ作成
                        int index = DaoAddedAlbum.getRecordCount(appContext,
                                SharedPreferencesHelper.getSdCardCID(appContext));
                        //画面表示のカラー識別
                        int colorType = 1;
                        // Maps the sender's tag color to an index in the local color array by
                        // comparing each entry after getColorInteger. If a match is at index 3,
                        // colorType becomes 3. With no match, or if parsing throws, colorType
                        // stays 1.
                        try {
                            int currentColor = Integer.valueOf(jsonFindPair.tagColor);
                            int[] colorArray = getResources().getIntArray(R.array.tag_colors_value);
                            for (int i = 0; i < colorArray.length; i++) {
                                if (currentColor == CommonUtils.getColorInteger(colorArray[i])) {
                                    colorType = i;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }
                        // スキンIDチェック
                        String skinId = null;
                        // Uses the sender's skin only when it exists locally; otherwise the
                        // current skin is used.
                        if (jsonFindPair.skinId == null) {
                            // 送信端末でスキンIDが無い場合
                            skinId = SharedPreferencesHelper.getCurrentSkin(appContext);
                        } else {
                            // スキンIDが存在するかチェック
                            SkinDbData skinData = SkinDao.getSkinData(appContext, jsonFindPair.skinId);
                            if (skinData == null) {
                                skinId = SharedPreferencesHelper.getCurrentSkin(appContext);
                            } else {
                                skinId = jsonFindPair.skinId;
                            }
                        }
                        // The sort index is the number of existing album rows, and the item count
                        // is N. The creation time is stored as a millisecond string.
                        DaoAddedAlbum.insertAlbum(appContext,SharedPreferencesHelper.getSdCardCID(appContext),
                                folderPath, ImageManager.getPathNameByFolder(folderPath),
                                recvImageCount + recvVideoCount, skinId,
                                "", colorType, index, 0, ""
                                        + System.currentTimeMillis());
                    }
                    
                    // PROGRESSダイアログ（ボタンはキャンセル）
                    dialogRecv = DialogThumbnailMessageProgressbarButton.getInstance(null,
                            R.drawable.albumgridcell_overlay, jsonFindPair.albumName,
                            getString(R.string.albumshakedownloadcontroller_dialog_downloadprogress), 0,
                            recvImageCount + recvVideoCount, getString(R.string.shared_cancel));
                    // The progress bar runs from 0 to N.
                    dialogRecv.setCancelable(false);
                    // Cancel only closes the dialog and sets recvCancel. Save tasks already
                    // started still finish, because saveImageSuccess does not check the flag.
                    dialogRecv.setOkBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MicroTracker.trackTapForDialogButton("Album Shake Accept Progress Popup", "cancel button");
                            dialogRecv.dismiss();
                            // キャンセルフラグを立てる
                            recvCancel = true;
                        }
                    });
                    // Whatever closes the progress dialog, the media-transfer flag set just below
                    // is cleared here.
                    dialogRecv.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // SD転送中フラグをOFF
                            SharedPreferencesHelper.setConnectingdMedia(appContext, false);
                        }
                    });
                    // SD転送中フラグをON
                    SharedPreferencesHelper.setConnectingdMedia(appContext, true);
                    dialogRecv.show(getSupportFragmentManager(), "dialog");
                    // The first photo request carries every sequence number; later requests carry
                    // only the ones still missing.
                    connectSharePhotoRecv();
                }
            });
            // Declining only closes the dialog; no folder or album row has been created at this
            // point.
            dialogConform.setNegativeBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogConform.dismiss();
                }
            });
            CommonUtils.showDialogFragmentOnBackGround(this, dialogConform);//サムネイル追加
            // The thumbnail is kept in mThumbnail so the completion dialog can show it again.
            GetUrlImageTask task = new GetUrlImageTask(jsonFindPair.thumbnail);
            task.setOnSuccessTask(new GetUrlImageTask.OnSuccessTask() {
                @Override
                public void onSuccess(Bitmap bmp) {
                    mThumbnail = bmp;
                    dialogConform.setThumbnailImage(bmp);
                }
            });
            task.doExecute();
        } else {
            // 送る方のデバイスと接続失敗
            // ダイアログを閉じて成功しなかった旨を述べ、
            // もう一度ためす(ok)か(キャンセル)を選択
            if(mAccel > 2.5f){
                 restartSensor();
                 dialogShake.setImageAnime(R.anim.shake);
            } else {
                dialogShake.dismissAllowingStateLoss();
                final DialogIconMessageOkCancel dialogRestart = DialogIconMessageOkCancel.getInstance(R.drawable.dialog_icon_error,
                        getString(R.string.baseshakedetectorcontroller_dialog_partnernotfound),
                        getString(R.string.baseshakedetectorcontroller_dialog_partnernotfound_tips),
                        getString(R.string.baseshakedetectorcontroller_button_retry),
                        getString(R.string.shared_cancel));
                dialogRestart.setCancelable(false);
                // Retry shows the same shake dialog instance again and resumes the sensor.
                // isConnecting was already cleared by the find success handler.
                dialogRestart.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogRestart.dismiss();
                        restartSensor();
                        dialogShake.show(getSupportFragmentManager(), "dialog");
                        dialogShake.setImageAnime(R.anim.shake);
                        MicroTracker.trackTapForDialogButton("Album Shake Accept Partner Not Found Popup", "retry button");
                    }
                });
                // Cancel only closes the dialog; the sensor stays stopped.
                dialogRestart.setCancelBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogRestart.dismiss();
                        MicroTracker.trackTapForDialogButton("Album Shake Accept Partner Not Found Popup", "cancel button");
                    }
                });
                CommonUtils.showDialogFragmentOnBackGround(this, dialogRestart);
            }
        }
    }
    
    /**
     * 配列をカンマ区切りの文字列に変える
     * 
     * @param list
     *            配列
     * @return カンマ区切りの文字列
     */
    protected String getSeqs(ArrayList<String> list) {
        // Joins the entries with commas and no trailing comma; for example, ["1","2","5"] gives
        // "1,2,5", and an empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            if (i < list.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }
    
    /**
     * Handles one photo response, which can cover only part of the requested sequence numbers. It
     * stores each entry and asks again for whatever is still missing.
     */
    private void onSuccessShakePhotoRecv(String result) {
        // Jsonデータ取得
        Gson gson = new Gson();
        ShakePhotoRecvJsonData jsonRecv = gson.fromJson(result, ShakePhotoRecvJsonData.class);
        // キャンセル、データ無の場合処理終了
        if(recvCancel || jsonRecv == null || !jsonRecv.status.equals("1")){
            return;
        }
        
        Photos[] photos = jsonRecv.photos;
        // 受信する写真の合計ピクセル数
        long tempSize = 0;
        // Adds up width times height of every entry in this response as an estimate of the space
        // they need.
        for (Photos photo : photos) {
            int width = Integer.valueOf(photo.width);
            int height = Integer.valueOf(photo.height);
            tempSize = tempSize + width * height;
        }
        // サイズが足りてるかどうか確認する
        long megAvailable = ImageManager.getMegAvailable();
        // Stops when less than 100 would be left after the estimate, measured in the units
        // returned by getMegAvailable and getMegaSize. Nothing in this response is stored and no
        // further request is made.
        if (megAvailable - ImageManager.getMegaSize(tempSize) < 100) {
            // アルバム作成できない
            dialogRecv.dismissAllowingStateLoss();
            DialogIconMessageButton dialogStrorage = DialogIconMessageButton.getInstance(R.drawable.dialog_icon_error,
                    getString(R.string.common_sdcard_not_free_block), getString(R.string.shared_ok));
            dialogStrorage.setCancelable(false);
            CommonUtils.showDialogFragmentOnBackGround(this, dialogStrorage);
        } else {
            // Each entry is added to recvPhotos and then removed from the wanted list by value.
            // mSaveIndex always equals the index of the entry just added, because both grow once
            // per entry within one transfer.
            for (Photos photo : photos) {
                // 取得済みデータから取得成功したseqをもつレコードを削除する
                recvPhotos.add(photo);
                wantPhotosSeq.remove(photo.seq);
                String url = recvPhotos.get(mSaveIndex).photo;
                int imageWidth = Integer.valueOf(recvPhotos.get(mSaveIndex).width);
                int imageHeight = Integer.valueOf(recvPhotos.get(mSaveIndex).height);
                // Width and height both zero mark an entry that cannot be fetched. It counts as
                // finished and failed without a download, so the finish check can still reach N.
                if (imageWidth == 0 && imageHeight == 0) {
                    // 写真の保存が失敗した
                    dialogRecv.setProressBar(mSavedIndex);
                    mSavedIndex++;
                    mFailedIndex++;
                    isSavedAllFinish();
                } else {
                    // 写真の保存
                    // サムネイル作成して画面に表示させる
                    final int photoIndex = mSaveIndex;
                    SaveUrlImageToStorageTask task = new SaveUrlImageToStorageTask();
                    // isVideo is passed as an integer parsed from its string form.
                    task.setParameter(appContext, url, folderPath, imageWidth, imageHeight, Integer.valueOf(recvPhotos.get(mSaveIndex).isVideo));
                    task.setOnSuccessTask(new SaveUrlImageToStorageTask.OnSuccessTask() {
                        @Override
                        public void onSuccess(String result) {
                            saveImageSuccess(result, folderPath, photoIndex);
                        }
                    });
                    // A connection error closes the progress dialog. That entry never increments
                    // mSavedIndex, so the finish call is not reached for this transfer.
                    task.setOnConnectErrorTask(new SaveUrlImageToStorageTask.OnConnectErrorTask() {
                        @Override
                        public void onConnectError(String result) {
                            CommonUtils.showConnectErrorDialog(OthersShakeRecevieActivity.this);
                            dialogRecv.dismissAllowingStateLoss();
                        }
                    });
                    task.execute();
                }
                
                mSaveIndex++;
            }
            // Sends the next request right away for the sequence numbers still missing, while save
            // tasks from this response may still be running.
            if (wantPhotosSeq.size() != 0) {
                connectSharePhotoRecv();
            }
        }
    }
    
    /**
     * Registers one stored file. result is the stored file's path, which the ImageManager calls
     * here take as a path. photoIndex is its arrival position in recvPhotos.
     */
    protected void saveImageSuccess(String result, String folderPath, int photoIndex) {
        // Jsonに記載されているlatitude、longitudeが数値ではなかったら処理しない
        Photos photo = recvPhotos.get(photoIndex);
        // The converted time is split at a space into date and time parts. It must contain a
        // space, or dt[1] throws ArrayIndexOutOfBoundsException.
        String dateTime = CommonUtils.UTCTimeToLocal(photo.datetime);
        int type = 0;
        // Type 1 marks a video and 0 a photo.
        if(photo.isVideo.equals("1")){
            type = 1;
        }
        String[] dt = dateTime.split(" ");
        String dms_lat = null;
        String dms_lon = null;
        // Coordinates are converted to degree-minute-second text only when both parse as doubles;
        // otherwise null is stored for both.
        if (CommonUtils.isParseDouble(photo.latitude) && CommonUtils.isParseDouble(photo.longitude)) {
            dms_lat = GpsManager.convertDEG2DMS(Double.parseDouble(photo.latitude));
            dms_lon = GpsManager.convertDEG2DMS(Double.parseDouble(photo.longitude));
        }
        // アルバム写真登録
        long time = System.currentTimeMillis();
        String sdcardCid = SharedPreferencesHelper.getSdCardCID(appContext);
        DaoImageFile.insertImage(appContext, result, sdcardCid,
                type, photo.comment, Integer.valueOf(photo.width), Integer.valueOf(photo.height),
                photo.duration, dt[0], dt[1], dms_lat, dms_lon,
                photo.location, photo.locationCd, photo.weather, time + "");
        // アルバムファイル情報の更新
        ImageManager.setImageInfo(appContext, result, dateTime, time);
        // 端末ORIENTATION設定
        ImageManager.setOrientation(result, photo.orientation);
        
        // カバー写真が選ばれていたら、カバー写真を登録する
        if (CommonUtils.getCoverIndex(jsonFindPair.cover) == photoIndex) {
         // アルバムカバー写真の更新
            DaoAddedAlbum.updateAlbumThumbnail(appContext, sdcardCid, folderPath, result);
        }
        // PROGRESSダイアログの更新
        dialogRecv.setProressBar(mSavedIndex);
        dialogRecv.setThumbnail(ImageManager.getThumbnailFormPath(appContext, result, imageSize));
        mSavedIndex++;
        isSavedAllFinish();
    }
    
    private void isSavedAllFinish() {
        // Runs the finish call only when the done count equals N exactly; skipped entries count
        // too. For example, with N = 5 the fifth completion, stored or skipped, triggers it.
        if (mSavedIndex == recvImageCount + recvVideoCount) {
            // 終了APIを呼び出す
            CommonApiTask task = new CommonApiTask(OthersShakeRecevieActivity.this,
                    "https://service.example/v1/shake/rcv/finish");
            // Identifies the transfer by the share id from the find response.
            task.setParams(ParamUtil.getShakeRecvFinish(appContext, jsonFindPair.shareId));
            // API通信成功時の処理
            task.setOnSuccessTask(new CommonApiTask.OnSuccessTask() {
                @Override
                public void onSuccess(String result) {
                    onSuccessShakeRecvFinsh(result);
                }
            });
            // FAILED時の処理
            task.setOnFailedTask(new CommonApiTask.OnFailedTask() {
                @Override
                public void onFailed(String result) {
                    dialogRecv.dismissAllowingStateLoss();
                }
            });
            task.execute();
        }
    }
    
    /**
     * Requests photos for the share id and every sequence number still in wantPhotosSeq.
     */
    private void connectSharePhotoRecv() {
        CommonApiTask task = new CommonApiTask(this, "https://service.example/v2/shake/rcv/photo");
        task.setParams(ParamUtil.getShakePhotoRecv(appContext, jsonFindPair.shareId, getSeqs(wantPhotosSeq)));
        // API通信成功時の処理
        task.setOnSuccessTask(new CommonApiTask.OnSuccessTask() {
            @Override
            public void onSuccess(String result) {
                onSuccessShakePhotoRecv(result);
            }
        });
        // A failed request closes the progress dialog, ending the transfer without a retry.
        task.setOnFailedTask(new CommonApiTask.OnFailedTask() {
            @Override
            public void onFailed(String result) {
                dialogRecv.dismissAllowingStateLoss();
            }
        });
        task.setOnConnectErrorTask(new CommonApiTask.OnConnectErrorTask() {
            @Override
            public void onConnectError(String result) {
                // Shows the connection error only once per transfer. The flag is cleared again on
                // the next successful find.
                if(!isFailedConnect){
                    // 接続エラーダイアログを表示
                    isFailedConnect = true;
                    CommonUtils.showConnectErrorDialog(OthersShakeRecevieActivity.this);
                    // ダイアログを閉じる
                    dialogRecv.dismissAllowingStateLoss();
                }
            }
        });
        task.execute();
    }
    
    /**
     * Handles the finish response: it closes the progress dialog, flags the album tab for reload
     * and offers to open the new album.
     */
    public void onSuccessShakeRecvFinsh(String result) {
        // Jsonデータ取得
        Gson gson = new Gson();
        ShakeRecvFinshJsonData jsonFinish = gson.fromJson(result, ShakeRecvFinshJsonData.class);
        // キャンセル、データ無の場合処理終了
        if(recvCancel || jsonFinish == null || !jsonFinish.status.equals("1")){
            return;
        } else {
            dialogRecv.dismissAllowingStateLoss();
            // Marks the album tab for reload so the new album appears there.
            SharedPreferencesHelper.setChangeTabReloadMyAlbum(appContext, true);
            
            // The message is formatted with mSavedIndex and with N minus mSavedIndex. mSavedIndex
            // also counts entries skipped as failed.
            final DialogThumbnailTitleMessageButton dialog = DialogThumbnailTitleMessageButton
                    .getInstance(mThumbnail, R.drawable.albumgridcell_overlay,
                            jsonFindPair.albumName,
                            getString(R.string.albumshakedownloadcontroller_confirm_complete),
                            getString(R.string.albumshakedownloadcontroller_confirm_complete_message_format,
                                    mSavedIndex, (recvImageCount + recvVideoCount) - mSavedIndex),
                            getString(R.string.albumlinkdownloadcontroller_button_openalbum),
                            getString(R.string.shared_close));
            dialog.setCancelable(false);
            // Opens the new album in album-folder mode with its path and folder name, then closes
            // this screen.
            dialog.setPositiveBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MicroTracker.trackTapForDialogButton("Album Shake Accept Completion Popup", "open album button");
                    // 自動保存したアルバムへ移動
                    // アルバムをクリックした時の動作
                    Intent intent = new Intent(OthersShakeRecevieActivity.this, AlbumFolderActivity.class);
                    //モード
                    intent.putExtra("E_FOLDER_MODE", AlbumFolderFragment.ACTIVITY_MODE_MYALBUM);
                    //パス
                    intent.putExtra("E_FOLDER_PATH", folderPath);
                    //アルバム名
                    intent.putExtra("E_FOLDER_NAME", ImageManager.getPathNameByFolder(folderPath));
                    //プロパティ
                    intent.putExtra("E_FOLDER_PROPERTY", 0);
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivityForResult(intent, 1002);
                    dialog.dismiss();
                    finish();
                }
            });
            // Close only ends this screen; the album stays stored.
            dialog.setNegativeBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            // スレッドDialog表示
            CommonUtils.showDialogFragmentOnBackGround(this, dialog);
        }
    }
    
    /**
     * Loads a bitmap from a URL off the main thread and puts it on the confirm dialog, keeping it
     * in mThumbnail.
     */
    class DownloadThumbnailTask extends AsyncTask<String, Void, Bitmap> {
        private String url;
        
        protected DownloadThumbnailTask(String _url) {
            url = _url;
        }
        
        @Override
        protected Bitmap doInBackground(String... params) {
            return ImageManager.getBitmapFromURL(url);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread, so the dialog can be updated directly.
            mThumbnail = result;
            dialogConform.setThumbnailImage(result);
        }

        @SuppressLint("NewApi")
        public void doExecute() {
            // From Honeycomb onward, execute() runs tasks one after another, so the thread pool
            // executor lets this task run alongside others. Older versions use execute().
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                execute();
            }
        }
    }

    /**
     * Location changes are not handled; the position is read once through GpsManager.getLocation
     * when a shake is detected.
     */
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
