/*
 * Reacts to version and notification check results. The most severe version directive is chosen:
 * stop service ("9"), then forced upgrade ("2"), then normal upgrade ("1"). Each is shown as a
 * dialog on mContext, which therefore must be able to host dialogs. A declined normal upgrade is
 * remembered per version in SharedPreferences, while the forced and stop cases end the process
 * after recording a termination time. Notification entries are passed to an empty hook that
 * subclasses can fill in.
 */
package calvizo.sds.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import calvizo.core.util.ConfigUtil;
import calvizo.sds.R2SDSConstants;
import calvizo.sds.util.NotificationUtil;
import calvizo.sds.util.NotificationUtil.AppNotificationInfo;
import calvizo.sds.util.NotificationUtil.AppVersionInfo;
import calvizo.sds.util.NotificationUtil.OnNotificationListener;

public class DefaultNotificationListener implements OnNotificationListener {

    /**
     * Same file name as R2SDSConstants.PREFS_NAME_SDS, so the declined version and the termination
     * time share one preferences file.
     */
    protected static final String PREFS_NAME = "sds";

    /**
     * Holds the version string whose upgrade dialog the user dismissed.
     */
    protected static final String PREFS_NOTIFIED_VERSION = "notified";

    /**
     * The market scheme is tried first, and the https page is the fallback.
     */
    protected static final String URL_GOOGLE_PLAY_MARKET = "market://details?id=";
    protected static final String URL_GOOGLE_PLAY_HTTPS = "https://play.google.com/store/apps/details?id=";

    public static final String MSG_HANDLE_ACTIVITY_NOT_FOUND = "対応するアプリケーションが存在しません。\nGoogle Play ストアを有効化してください。";

    protected static final String DIALOG_TITLE = "お知らせ";
    protected static final String OK_BUTTON_TEXT = "OK";
    protected static final String CANCEL_BUTTON_TEXT = "キャンセル";

    protected Context mContext;

    public DefaultNotificationListener(Context context) {
        mContext = context;
    }

    @Override
    public void onNotify(final List<AppVersionInfo> versionInfoList, final List<AppNotificationInfo> notificationInfoList) {

        // Empty lists are skipped; a null list would throw here.
        if (!versionInfoList.isEmpty()) {
            onVersionNotified(versionInfoList);
        }
        if (!notificationInfoList.isEmpty()) {
            onNotificationNotified(notificationInfoList);
        }
    }

    protected void onVersionNotified(final List<AppVersionInfo> versionInfoList) {
        AppVersionInfo stopServiceAppVersionInfo = null;
        AppVersionInfo forceUpgradeAppVersionInfo = null;
        AppVersionInfo normalUpgradeAppVersionInfo = null;

        // The first "9" wins and stops the scan; otherwise only the first "2" and the first "1"
        // are kept. Codes ["1","2","9"] give stop service, ["1","2"] give forced upgrade, and any
        // other codes are ignored.
        for (AppVersionInfo versionInfo : versionInfoList) {
            String versionUpCd = versionInfo.versionUpCd;
            if ("9".equals(versionUpCd)) {
                stopServiceAppVersionInfo = versionInfo;
                break;
            } else if ("2".equals(versionUpCd)) {
                if (forceUpgradeAppVersionInfo == null) {
                    forceUpgradeAppVersionInfo = versionInfo;
                }
            } else if ("1".equals(versionUpCd)) {
                if (normalUpgradeAppVersionInfo == null) {
                    normalUpgradeAppVersionInfo = versionInfo;
                }
            }
        }
        if ((stopServiceAppVersionInfo != null)
                || (forceUpgradeAppVersionInfo != null)
                || (normalUpgradeAppVersionInfo != null)) {

            if (stopServiceAppVersionInfo != null) {
                // The check timestamp is cleared only for the stop and forced cases, not for a
                // normal upgrade.
                NotificationUtil.clearCheckTimeStamp();
                onStopServiceNotified(versionInfoList, stopServiceAppVersionInfo);
            } else if (forceUpgradeAppVersionInfo != null) {
                NotificationUtil.clearCheckTimeStamp();
                onForceUpgradeNotified(versionInfoList, forceUpgradeAppVersionInfo);
            } else {
                onUpgradeNotified(versionInfoList, normalUpgradeAppVersionInfo);
            }
        }
    }

    /**
     * The dialog is shown unless the stored version equals this one; "" means nothing has been
     * stored yet. Cancel or a back-press stores the version so it isn't offered again. OK opens
     * the store without storing, so the dialog returns on a later check. A null version never
     * matches and is shown every time.
     */
    protected void onUpgradeNotified(final List<AppVersionInfo> versionInfoList, final AppVersionInfo appVersionInfo) {

        final SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String notifiedVersion = prefs.getString(PREFS_NOTIFIED_VERSION, "");
        final String appVersion = appVersionInfo.version;
        if (!notifiedVersion.equals(appVersion)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(DIALOG_TITLE);
            builder.setMessage(appVersionInfo.message);
            builder.setPositiveButton(OK_BUTTON_TEXT, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showGooglePlay();
                }
            });
            builder.setNegativeButton(CANCEL_BUTTON_TEXT, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(PREFS_NOTIFIED_VERSION, appVersion);
                    editor.commit();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(PREFS_NOTIFIED_VERSION, appVersion);
                    editor.commit();
                }
            });
            builder.show();
        }
    }

    /**
     * Not cancelable, so OK is the only exit: it opens the store and then kills the process.
     */
    protected void onForceUpgradeNotified(final List<AppVersionInfo> versionInfoList, final AppVersionInfo appVersionInfo) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(DIALOG_TITLE);
        builder.setMessage(appVersionInfo.message);
        builder.setCancelable(false);
        builder.setPositiveButton(OK_BUTTON_TEXT, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showGooglePlay();
                killApp();
            }
        });
        builder.show();
    }

    /**
     * Not cancelable; OK kills the process without opening the store.
     */
    protected void onStopServiceNotified(final List<AppVersionInfo> versionInfoList, final AppVersionInfo appVersionInfo) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(DIALOG_TITLE);
        builder.setMessage(appVersionInfo.message);
        builder.setCancelable(false);
        builder.setPositiveButton(OK_BUTTON_TEXT, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                killApp();
            }
        });
        builder.show();
    }

    /**
     * Does nothing by default; override it to display notifications.
     */
    protected void onNotificationNotified(final List<AppNotificationInfo> notificationInfoList) {
    }

    /**
     * The termination time is written with commit, which is synchronous, so it is saved before the
     * process is killed. The task is moved back only when the context is an Activity.
     */
    protected void killApp() {
        if (ConfigUtil.isDebug()) {
            Log.d("r2core", "DefaultNotification killApp called");
        }
        final SharedPreferences prefs = mContext.getSharedPreferences(R2SDSConstants.PREFS_NAME_SDS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(R2SDSConstants.PREF_KEY_SDS_TERMINATION_TIME, System.currentTimeMillis());
        editor.commit();

        if (mContext instanceof Activity) {
            ((Activity) mContext).moveTaskToBack(true);
        }
        Process.killProcess(Process.myPid());
    }

    /**
     * Falls back from the market URI to the https URL, then to a toast. ActivityNotFoundException
     * is still caught in case startActivity fails after resolving.
     */
    protected void showGooglePlay() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Needed so startActivity works when mContext is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(URL_GOOGLE_PLAY_MARKET + mContext.getPackageName()));
            if (isExistsHandleActivity(intent)) {
                mContext.startActivity(intent);
            } else {
                intent.setData(Uri.parse(URL_GOOGLE_PLAY_HTTPS + mContext.getPackageName()));
                if (isExistsHandleActivity(intent)) {
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext, MSG_HANDLE_ACTIVITY_NOT_FOUND, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (ActivityNotFoundException e) {
            if (ConfigUtil.isDebug()) {
            Log.w("r2core", "DefaultNotification showGooglePlay called.\n" + "No Activity found to handle Intent");
            }
            Toast.makeText(mContext, MSG_HANDLE_ACTIVITY_NOT_FOUND, Toast.LENGTH_SHORT).show();
        }
    }

    protected boolean isExistsHandleActivity(Intent intent) {
        // MATCH_DEFAULT_ONLY limits the result to activities that accept CATEGORY_DEFAULT, which
        // is what startActivity resolves against.
        List<ResolveInfo> resolveInfoList = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return (resolveInfoList.size() > 0) ? true : false;
    }
}
