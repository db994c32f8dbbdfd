/*
 * Starts a media scan of given file paths on a worker thread, and offers static helpers that post
 * and remove an ongoing "scanning" notification. The constructor captures the activity and its
 * AppData application object. doInBackground hands the paths and both folder paths to AppData and
 * then asks it to start the scan. The notification helpers are static and share statusId, so
 * cancelScaningStatus removes exactly the notification that showScaningStatus posted; the task
 * itself calls neither of them.
 */
package jp.co.solnevan.mtl.cameranalbum.android.task;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.HomeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;

public class ScanNewFileTask extends AsyncTask<String, Void, Void> {

    /**
     * Also serves as the notification id, so show and cancel must use the same value; changing it
     * affects both.
     */
    public static int statusId = R.string.scaning_file_notification;
    private BaseFragmentActivity mActivity;
    private AppData appData;
    private String[] mPath;
    private String mNewFolderPath, mOldFolderPath;

    public ScanNewFileTask(BaseFragmentActivity activity, String[] path, String newFolderPath, String oldFolderPath) {
        this.mActivity = activity;
        this.mPath = path;
        this.mNewFolderPath = newFolderPath;
        this.mOldFolderPath = oldFolderPath;

        // Assumes the activity's Application object is an AppData; with any other class this cast
        // throws.
        appData = (AppData) mActivity.getApplication();
    }

    @Override
    protected Void doInBackground(String... params) {

        // The paths must be stored before the scan starts, because the scan call that follows
        // receives only a context.
        appData.setScanFilePath(mPath, mNewFolderPath, mOldFolderPath);

        appData.startMediaScanFile(mActivity.getAppContext());

        return null;

    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

    }

    @SuppressLint("NewApi")
    public void doExecute() {
        // From Honeycomb on, plain execute() runs tasks one at a time on a shared serial executor;
        // the thread pool lets this scan run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            execute();
        }
    }

    @SuppressLint("InlinedApi")
    public static void showScaningStatus(Context context) {
        String ticker = context.getString(R.string.scaning_file_notification);
        String title = context.getString(R.string.scaning_file_notification);
        String message = context.getString(R.string.app_name);
        Intent notificationIntent = new Intent(context, HomeActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;
        Bitmap largeBitmap = null;

        // If decoding or resizing runs out of memory, largeBitmap stays null and the notification
        // is posted without a large icon.
        try {
            largeBitmap = ImageManager.resize(
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.icon, opts),
                    context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                    context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height));
        } catch (OutOfMemoryError oome) {
            System.gc();
        }

        final NotificationCompat.Builder notification = new NotificationCompat.Builder(context.getApplicationContext());


        notification.setContentIntent(pIntent);
        notification.setTicker(ticker);
        notification.setSmallIcon(R.drawable.notification_status_loading_small);
        notification.setContentTitle(title);
        notification.setContentText(message);
        notification.setLargeIcon(largeBitmap);
        notification.setWhen(System.currentTimeMillis());
        // An ongoing notification cannot be swiped away by the user; only cancelScaningStatus
        // removes it.
        notification.setOngoing(true);

        final NotificationManager nManager = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
        nManager.notify(statusId, notification.getNotification());

    }

    public static void cancelScaningStatus(Context context) {
        final NotificationManager nManager = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
        nManager.cancel(statusId);
    }

}
