/*
 * Turns the values forwarded by the push receiver into a status-bar notification. onHandleIntent
 * reads the message, badge and skin id extras and passes them to getSkinInfo. getSkinInfo either
 * posts at once without a picture or fetches a skin image and posts from the task's success or
 * failure callback. sendNotification builds a launcher intent for the tap, a scaled app icon, and
 * then either a big-picture notification or a plain compat one, and parseBadge turns the badge
 * text into the count shown.
 */
package jp.co.solnevan.mtl.cameranalbum.android.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.GregorianCalendar;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.task.GetUrlImageTask;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;

/**
 * GCMからpushメッセージを受信したBroadcastReceiverが起動する<br>
 * サービスクラス<br>
 * pushメッセージを通知領域に表示します。
 *
 */
public class GcmIntentService extends IntentService {

    public static String INTENT_RECEIVE_MESSAGE = "INTENT_RECEIVE_MESSAGE";
    public static String INTENT_RECEIVE_BADGE	= "INTENT_RECEIVE_BADGE";
    public static String INTENT_RECEIVE_SKINID	= "INTENT_RECEIVE_SKINID";

    /**
     * 起動Activityのintentリクエストコード
     */
    public int REQUEST_CODE_MAIN_ACTIVITY = 0;

    /**
     * The system creates the service through this no-argument constructor, which passes null to
     * IntentService as the worker thread name.
     */
    public GcmIntentService() {
	super(null);
    }

    public GcmIntentService(String name) {
	super(name);
    }

    @Override
    public final void onHandleIntent(final Intent intent) {
	try{
	    // 通知メッセージ
	    final String message = intent.getStringExtra(INTENT_RECEIVE_MESSAGE);
	    // バッジ
	    final String badge = intent.getStringExtra(INTENT_RECEIVE_BADGE);
	    // SKIN ID
	    final String skinId = intent.getStringExtra(INTENT_RECEIVE_SKINID);

	    this.getSkinInfo(message, badge, skinId);

	}catch(final Throwable t){
	    throw t;
	}
    }


    /**
     * スキン情報の取得
     *
     * @param message
     * @param badge
     * @param skinId
     */
    private void getSkinInfo(final String message, final String badge, final String skinId) {

	// A null or empty skin id skips the image download and posts a notification with text only.
	if (TextUtils.isEmpty(skinId)) {
	    sendNotification(message, badge, null);
	    return;
	}

	// The skin id is placed between a fixed path and a .png suffix to form the image address.
	final String url = (String) TextUtils.concat("https://cdn.example/skin/notification/", skinId, ".png");
	GetUrlImageTask tmpTask;
	tmpTask = new GetUrlImageTask(url);
	tmpTask.setOnSuccessTask(new GetUrlImageTask.OnSuccessTask() {

	    @Override
	    public void onSuccess(final Bitmap bmp) {
		sendNotification(message, badge, bmp);
	    }
	});

	// A failed download still posts the notification, only without the big picture.
	tmpTask.setOnFailedTask(new GetUrlImageTask.OnFailedTask() {

	    @Override
	    public void onFailed() {
		sendNotification(message, badge, null);
	    }
	});
	tmpTask.doExecute();

    }

    /**
     * 通知領域にpushメッセージを出力するメソッド<br>
     *
     * スキン画像がない場合、bigBitmapにnullが渡されます。
     * @param message
     * @param badge
     * @param bigBitmap
     */
    @SuppressLint("NewApi")
    private void sendNotification(final String message, final String badge, Bitmap bigBitmap) {

	// 通知ユーザーが押下した場合に起動するActivityをインテントに指定
	final Intent intent = getPackageManager().
		getLaunchIntentForPackage(getApplicationInfo().packageName);
	// Adds an E_PUSH_NOTIFICATION extra with an empty value to the launch intent that a tap on the
	// notification will start.
	intent.putExtra("E_PUSH_NOTIFICATION", "");

	// 上記インテントでIntentSenderの作成
	final PendingIntent contentIntent = PendingIntent.getActivity(
		this,
		REQUEST_CODE_MAIN_ACTIVITY,
		intent,
		PendingIntent.FLAG_UPDATE_CURRENT);

	final BitmapFactory.Options opts = new BitmapFactory.Options();
	opts.inPurgeable = true;
	Bitmap icon = null;
	// The app icon is scaled to three quarters of the platform's large-icon size, so a 64-pixel
	// dimension becomes 48. If decoding runs out of memory, icon stays null and the notification
	// is posted without a large icon.
	try {
	    icon = ImageManager.resize(
		    BitmapFactory.decodeResource(getResources(), R.drawable.icon, opts),
		    (int) (getResources().
			    getDimensionPixelSize(android.R.dimen.notification_large_icon_width) * 0.75),
		    (int) (getResources().
			    getDimensionPixelSize(android.R.dimen.notification_large_icon_height) * 0.75));
	} catch (final OutOfMemoryError e) {
	    System.gc();
	}

	// The big-picture style needs API 16 (Jelly Bean) and a downloaded skin image; otherwise the
	// compat builder produces a plain notification with the message as its text.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && bigBitmap != null) {

	    // The message appears as the summary under the picture, and the parsed badge becomes the
	    // notification's number.
	    final Notification notification =
		    new Notification
		    .BigPictureStyle(
			    new Notification.Builder(this)
				    .setContentIntent(contentIntent)
				    .setContentTitle(getApplicationContext().getString(R.string.app_name))
				    .setSmallIcon(R.drawable.icon)
				    .setLargeIcon(icon)
				    .setWhen(System.currentTimeMillis())
				    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
				    .setAutoCancel(true)
				    .setNumber(parseBadge(badge)))
				    .setSummaryText(message)
				    .bigPicture(bigBitmap)
				    .build();

	    final NotificationManager manager =
		    (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	    // With the one-notification setting, the id stays 0, so each push replaces the previous
	    // one. Otherwise the id is the low 32 bits of the current time in milliseconds, so pushes
	    // pile up side by side.
	    int id = 0;
	    if (!SharedPreferencesHelper.getShowOneGCM(getApplicationContext())) {
		id =  Long.valueOf(new GregorianCalendar().getTimeInMillis()).intValue();
	    }
	    manager.notify(id, notification);

	}else{
	    final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
	    mBuilder.setContentIntent(contentIntent);
	    mBuilder.setTicker(getApplicationContext().getString(R.string.app_name));
	    mBuilder.setSmallIcon(R.drawable.icon);
	    mBuilder.setContentTitle(getApplicationContext().getString(R.string.app_name));
	    mBuilder.setContentText(message);
	    mBuilder.setLargeIcon(icon);
	    mBuilder.setWhen(System.currentTimeMillis());
	    mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
	    mBuilder.setAutoCancel(true);
	    mBuilder.setNumber(parseBadge(badge));
	    final NotificationManager manager =
		    (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

	    // Same id rule as in the big-picture branch.
	    int id = 0;
	    if (!SharedPreferencesHelper.getShowOneGCM(getApplicationContext())) {
		id =  Long.valueOf(new GregorianCalendar().getTimeInMillis()).intValue();
	    }
	    manager.notify(id, mBuilder.getNotification());
	}

    }

    /**
     * バッジ文字列を数値に変換します。変換できない場合は0を返します。
     *
     * @param badge
     * @return バッジ数
     */
    private static int parseBadge(final String badge) {
	// A null, empty or non-numeric badge such as "3a" gives 0, while "5" gives 5.
	try {
	    return Integer.parseInt(badge);
	} catch (final NumberFormatException e) {
	    return 0;
	}
    }
}
