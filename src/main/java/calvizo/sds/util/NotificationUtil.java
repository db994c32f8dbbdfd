/*
 * Asks the SDS server for upgrade and notice entries for the installed app and delivers them to an
 * OnNotificationListener. check throttles requests through the shared sCheckTimestamp and
 * sCheckInterval, then starts SendTask. In the background, SendTask reads the installed
 * versionName and queries the server's /application/ endpoint via getContentAsJSON.
 * updateNotificationInfoSet parses the reply into AppVersionInfo and AppNotificationInfo lists,
 * which are posted to the listener on the main thread. Failures call clearCheckTimeStamp so the
 * next check is not throttled, and init separately handles a relaunch soon after a stored
 * termination time.
 */
package calvizo.sds.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvizo.core.exception.R2SystemException;
import calvizo.core.util.ConfigUtil;
import calvizo.core.util.HttpClientUtil;
import calvizo.core.util.StringUtil;
import calvizo.core.util.UrlBuilderUtil;
import calvizo.sds.notification.DefaultNotificationListener;

/**
 * SDSから更新に関するお知らせを取得するユーティリティ
 *
 */
public class NotificationUtil {
    /**
     * Field names read from the elements of the server's application.version and
     * application.notification arrays.
     */
    private static final String JSON_TAG_TERM_FROM = "term_from";
    private static final String JSON_TAG_TERM_TO = "term_to";
    private static final String JSON_TAG_VERSION_TO = "version_to";
    private static final String JSON_TAG_VERSION_FROM = "version_from";
    private static final String JSON_TAG_NUMBER = "number";
    private static final String JSON_TAG_VALUE = "value";
    private static final String JSON_TAG_NAME = "name";
    private static final String JSON_TAG_DATA = "data";
    private static final String JSON_TAG_APP_VERSION = "app_version";
    private static final String JSON_TAG_VERSION = "version";
    private static final String JSON_TAG_NOTIFICATION = "notification";
    private static final String JSON_TAG_APPLICATION = "application";
    /**
     * Parses timestamps of the form yyyy-MM-dd'T'HH:mm:ss.SSS followed by a numeric zone offset
     * such as +0900, as the Z pattern letter expects.
     */
    private static final String ISO601_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * App更新チェックを実施した最終時刻
     */
    private static volatile long sCheckTimestamp = 0L;

    /**
     * チェック間隔の最小値
     */
    private static volatile long sCheckInterval = (5 * 60 * 1000);

    // 前回の終了時刻からこの時間(ミリ秒)以内に起動された場合にプロセスを終了する
    private static long sKillAppTimeLimit = 3 * 10 * 1000;

    /**
     * Fetches and parses the server data in the background, then hands the two lists to the
     * listener on the main thread; the type parameters only fill AsyncTask's signature, and
     * doInBackground returns null.
     */
    private static class SendTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
        private final Context context;
        private final OnNotificationListener listener;

        public SendTask(Context context, OnNotificationListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * 更新情報を取得し、メインスレッドでリスナーに通知する
         * @return Result
         */
        @Override
        protected Result doInBackground(Params... params) {
            // Any exception here, including a non-OK server status thrown by
            // updateNotificationInfoSet, skips the listener and clears the check timestamp.
            try {
                // 端末の情報取得
                PackageManager pm = context.getPackageManager();
                String packageName = context.getPackageName();

                // Can be null when the package declares no versionName; compareVersion then
                // returns -1 for every entry, so no version info is added.
                String local = getLocalVersion(pm, packageName);
                int osVersion = Build.VERSION.SDK_INT;
                final List<AppVersionInfo> versionInfoList = new ArrayList<AppVersionInfo>();
                final List<AppNotificationInfo> notificationInfoList = new ArrayList<AppNotificationInfo>();

                // Fills both lists in place; a blank response leaves both empty, and the listener
                // is still called with them.
                updateNotificationInfoSet(pm, packageName, local, osVersion, versionInfoList, notificationInfoList);

                if (ConfigUtil.isDebug()) Log.d("r2core", "versionInfoList:" + String.valueOf(versionInfoList));
                if (ConfigUtil.isDebug()) Log.d("r2core", "notificationInfoList:" + String.valueOf(notificationInfoList));

                // Posting to the main looper makes onNotify run on the main thread instead of this
                // worker thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (listener != null) {
                                listener.onNotify(versionInfoList, notificationInfoList);
                            }
                        }
                        catch (Exception e) {
                            // A listener failure also resets the timestamp, so the next check call
                            // is not throttled.
                            NotificationUtil.clearCheckTimeStamp();
                        }
                    }
                });
            }
            catch (Exception e) {
                if (ConfigUtil.isDebug()) Log.d("r2core", "Failed to send data.", e);

                NotificationUtil.clearCheckTimeStamp();
            }

            return null;
        }
    }

    /**
     * お知らせ情報
     *
     */
    public static class AppNotificationInfo {
        /**
         * 終了時間
         */
        public Date termTo;

        /**
         * 開始時間
         */
        public Date termFrom;

        /**
         * アプリのバージョン
         */
        public String versionTo;

        /**
         * アプリのバージョン
         */
        public String versionFrom;

        /**
         * 通知のマーキングに対するナンバー
         */
        public int number;

        /**
         * セットするプロパティを管理するマップ情報
         */
        private final HashMap<String, String> propertyMap = new HashMap<String, String>();

        /**
         * Filled only by the parser from each notification's data array; a repeated name keeps its
         * last value.
         */
        void setProperty(final String name, final String value) {
            propertyMap.put(name, value);
        }

        /**
         * 変数名で値を取得します
         * @param name 変数名
         * @return 値
         */
        public String getProperty(String name) {
            // Returns null for a name the server did not send.
            return propertyMap.get(name);
        }

        @Override
        public String toString() {
            return "AppNotificationInfo [termTo=" + termTo + ", termFrom=" + termFrom + ", versionTo=" + versionTo + ", versionFrom=" + versionFrom
                    + ", number=" + number + ", propertyMap=" + propertyMap + "]";
        }

    }

    /**
     * One upgrade entry for a version newer than the installed one, built from an element of the
     * server's version array.
     */
    public static class AppVersionInfo {
        /**
         * 通常アップグレード
         */
        public static final String NORMAL_UPGRADE = "1";

        /**
         * 強制アップグレード
         */
        public static final String FORCE_UPGRADE = "2";

        /**
         * <b>通常時利用する場合はNORMAL_UPGRADEに定義されている値を利用するようにしてください</b>
         */
        @Deprecated
        public static final String PROMOTING_UPGRADE = "3";

        /**
         * カスタムタイプA
         */
        public static final String CUSTOM_A = "3";

        /**
         * カスタムタイプB
         */
        public static final String CUSTOM_B = "4";

        /**
         * カスタムタイプC
         */
        public static final String CUSTOM_C = "5";

        /**
         * サービス停止
         */
        public static final String STOP_SERVICE = "9";

        /**
         * Text taken from versionup_message.
         */
        public String message;
        /**
         * The server's app_version; the parser adds an entry only when this is newer than the
         * installed version.
         */
        public String version;
        /**
         * Raw versionup_cd string to be matched against the constants above; PROMOTING_UPGRADE and
         * CUSTOM_A share "3", so that value cannot tell them apart.
         */
        public String versionUpCd;

        @Override
        public String toString() {
            return "AppVersionInfo [message=" + message + ", version=" + version + ", versionUpCd=" + versionUpCd + "]";
        }
    }

    /**
     * 取得した更新情報を受け取るリスナー
     *
     */
    public interface OnNotificationListener {

        /**
         * 通知を受け取るメソッド
         * @param versionInfoList
         *            取得したアップグレードに関する情報
         * @param notificationInfoList
         *            取得したお知らせ取得情報
         */
        void onNotify(final List<AppVersionInfo> versionInfoList, final List<AppNotificationInfo> notificationInfoList);
    }

    protected NotificationUtil() { }

    /**
     * 初期化される際に呼び出すメソッド
     */
    public static void init(Context context) {
        // The private "sds" preferences hold a termination time in epoch milliseconds under
        // sds_termination_time; a missing value reads as 0.
        SharedPreferences prefs = context.getSharedPreferences("sds", Context.MODE_PRIVATE);

        long terminationTime = prefs.getLong("sds_termination_time", 0);
        // With no stored time, delta is the whole current epoch time, far past the limit, and the
        // last branch is skipped because terminationTime is 0.
        long delta = (System.currentTimeMillis() - terminationTime);

        // 前回の終了直後の起動かどうか
        if (-1000 <= delta && delta <= sKillAppTimeLimit) {
            // A relaunch counts as immediate when it comes within sKillAppTimeLimit (30,000 ms by
            // default) after the stored time, or up to 1,000 ms before it. For example, a stored
            // time T and a current time of T + 10,000 give a delta of 10,000, which is inside the
            // window. Below API 17 the process kills itself; from API 17 on, the stored time is
            // only cleared.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // プロセスを強制KILL
                if (ConfigUtil.isDebug()) Log.d("r2core", "R2ExceptionHandler init called");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            else {
                if (ConfigUtil.isDebug()) Log.d("r2core", "R2ExceptionHandler.init prefkey remove");
                // commit writes synchronously, so the key is gone before init returns.
                prefs.edit().remove("sds_termination_time").commit();
            }
        }
        else if (terminationTime > 0) {
            if (ConfigUtil.isDebug()) Log.d("r2core", "R2ExceptionHandler.init prefkey remove");
            // An older stored time is cleared as well, so each stored time is evaluated once.
            prefs.edit().remove("sds_termination_time").commit();
        }
    }

    /**
     * OnNotificationListenerがデフォルト状態の実装
     * @param context 画面Context
     */
    public static boolean check(Context context) {
        // DefaultNotificationListener receives the results; the return value tells whether a
        // request was started.
        return check(context, new DefaultNotificationListener(context));
    }

    /**
     * OnNotificationListenerを指定して情報を取得する
     * @param context
     *            画面Context
     * @param listener
     *            OnNotificationListener
     */
    public static boolean check(final Context context, final OnNotificationListener listener) {
        boolean result = false;
        // Debug mode bypasses throttling; otherwise at least sCheckInterval (300,000 ms by
        // default) must have passed since the last started check. Example: last check at 0 and now
        // at 200,000 gives false and no request.
        if (ConfigUtil.isDebug() || (System.currentTimeMillis() - sCheckTimestamp) >= sCheckInterval) {
            // Stamped before launching, so a second call within the interval returns false even
            // while the first request is still running.
            sCheckTimestamp = System.currentTimeMillis();

            try {
                AsyncTask<Void, Void, Void> task = new SendTask<Void, Void, Void>(context, listener);
                // If execute throws, false is returned but the new timestamp stays set, so the
                // next attempt waits a full interval.
                task.execute();
                result = true;
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Expects {results:{status, results_returned, application:{version:[...],
     * notification:[...]}}}. A status other than OK (case-insensitive) throws R2SystemException,
     * and a missing results object or status throws JSONException; both reach SendTask's catch.
     */
    private static void updateNotificationInfoSet(final PackageManager pm, final String packageName, final String local, final int osVersion,
            final List<AppVersionInfo> versionInfoList, final List<AppNotificationInfo> notificationInfoList) throws R2SystemException,
            JSONException, NameNotFoundException {
        String content = getContentAsJSON(pm, packageName, local, String.valueOf(osVersion));

        if (!StringUtil.isBlank(content)) {
            JSONObject jsonObject = new JSONObject(content);
            JSONObject resultObject = jsonObject.getJSONObject("results");
            String status = resultObject.getString("status");
            if (!"OK".equalsIgnoreCase(status)) {
                throw new R2SystemException("Server status is " + status);
            }
            int resultNum = resultObject.getInt("results_returned");
            // Anything other than exactly one result with an application object leaves both lists
            // empty, and the raw content is logged in debug mode.
            if (resultNum == 1 && resultObject.has(JSON_TAG_APPLICATION)) {
                JSONObject appObject = resultObject.getJSONObject(JSON_TAG_APPLICATION);

                if (appObject.has(JSON_TAG_VERSION)) {
                    JSONArray jsonArray = appObject.getJSONArray(JSON_TAG_VERSION);
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject versionObject = jsonArray.getJSONObject(i);
                        // Entries without app_version are skipped. For the others, a missing
                        // versionup_cd or versionup_message throws and aborts the whole parse,
                        // since this loop has no per-entry catch.
                        if (versionObject.has(JSON_TAG_APP_VERSION)) {
                            String v = versionObject.getString(JSON_TAG_APP_VERSION);

                            // compareVersion returns 1 only when v is newer. For example, local
                            // 1.2 with v 1.3 gives 1, so the entry is added, while v 1.2 or 1.1
                            // gives 0 or -1 and the entry is skipped.
                            if (calvizo.sds.util.VersionUtil.compareVersion(local, v) > 0) {
                                AppVersionInfo versionInfo = new AppVersionInfo();
                                versionInfo.version = v;
                                versionInfo.versionUpCd = versionObject.getString("versionup_cd");
                                versionInfo.message = versionObject.getString("versionup_message");
                                versionInfoList.add(versionInfo);
                            }
                        }
                    }
                }
                if (appObject.has(JSON_TAG_NOTIFICATION)) {
                    JSONArray jsonArray = appObject.getJSONArray(JSON_TAG_NOTIFICATION);
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        // Each notification is parsed inside its own try, so a malformed entry is
                        // logged and skipped while the others are kept.
                        try {
                            JSONObject notificationObject = jsonArray.getJSONObject(i);
                            AppNotificationInfo notificationInfo = new AppNotificationInfo();

                            // number arrives as a string and must parse as an int; term_from,
                            // term_to and data are required, while version_from and version_to are
                            // optional.
                            notificationInfo.number = Integer.parseInt(notificationObject.getString(JSON_TAG_NUMBER));
                            if (notificationObject.has(JSON_TAG_VERSION_FROM)) {
                                notificationInfo.versionFrom = notificationObject.getString(JSON_TAG_VERSION_FROM);
                            }
                            if (notificationObject.has(JSON_TAG_VERSION_TO)) {
                                notificationInfo.versionTo = notificationObject.getString(JSON_TAG_VERSION_TO);
                            }

                            // A new formatter is created per entry, so no SimpleDateFormat
                            // instance is shared between threads.
                            SimpleDateFormat sdf = new SimpleDateFormat(ISO601_FORMAT);
                            notificationInfo.termFrom = sdf.parse(notificationObject.getString(JSON_TAG_TERM_FROM));
                            notificationInfo.termTo = sdf.parse(notificationObject.getString(JSON_TAG_TERM_TO));

                            JSONArray dataArray = notificationObject.getJSONArray(JSON_TAG_DATA);
                            int dataLen = dataArray.length();
                            for (int j = 0; j < dataLen; j++) {
                                JSONObject dataObj = dataArray.getJSONObject(j);

                                String name = dataObj.getString(JSON_TAG_NAME);
                                String value = dataObj.getString(JSON_TAG_VALUE);

                                notificationInfo.setProperty(name, value);
                            }
                            notificationInfoList.add(notificationInfo);
                        }
                        catch (Exception e) {
                            Log.w("r2core", e);
                        }
                    }
                }
            }
            else {
                if (ConfigUtil.isDebug()) Log.d("r2core", content);
            }
        }
    }

    /**
     * Builds the /application/ URL with appIdText, versionName, a freshly generated appKey and
     * osVersion, and returns HttpClientUtil's result fetched with UTF-8 as the charset.
     */
    private static String getContentAsJSON(PackageManager pm, String packageName, String versionName, String osVersion) throws NameNotFoundException,
            R2SystemException {

        // メタデータからサーバーアドレスの取得
        ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        Bundle metaData = info.metaData;
        String baseUrl = metaData != null ? metaData.getString("R2_SDS_SERVER_URL") : null;
        if (ConfigUtil.isDebug()) Log.d("r2core", "address:" + baseUrl);
        // Uses the same meta-data key and the same built-in default base as ExceptionUtil does for
        // reports.
        if (baseUrl == null) {
            baseUrl = "http://dev.sds-server.example/sds-api";
        }
        baseUrl = baseUrl + "/application/"; // Web API

        // JSONオブジェクトの取得
        String result = HttpClientUtil.getContentAsString(UrlBuilderUtil.build(baseUrl)
                .append("appIdText", packageName)
                .append("versionName", versionName)
                .append("appKey", ReportUtil.createAppKey(packageName))
                .append("osVersion", osVersion)
                .toUrlString(), "UTF-8");

        return result;
    }

    /**
     * Returns the installed versionName, which can be null.
     */
    private static String getLocalVersion(final PackageManager pm, final String packageName) throws NameNotFoundException {
        String vn;
        PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        vn = pi.versionName;
        if (ConfigUtil.isDebug()) Log.d("r2core", packageName);

        return vn;
    }

    /**
     * チェックの間隔(ミリ秒)
     *
     * @param checkInterval
     */
    public static void setCheckInterval(long checkInterval) { sCheckInterval = checkInterval; }

    /**
     * プロセスの強制終了が有効になる時間
     *
     * @param killAppTimeLimit
     */
    public static void setKillAppTimeLimit(long killAppTimeLimit) { sKillAppTimeLimit = killAppTimeLimit; }

    /**
     * 最終チェック時刻のタイムスタンプ情報を破棄する
     */
    public static void clearCheckTimeStamp() {
        // Zero makes the current time minus sCheckTimestamp exceed any practical interval, so the
        // next check starts a request.
        sCheckTimestamp = 0;
    }

}
