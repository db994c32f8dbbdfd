/*
 * Reports a caught Throwable to the SDS server at most once per key within an expiry window. send
 * derives a key, which is the throwable's class name when none is given. It then checks and prunes
 * the shared static sKeyMap of key-to-send-time entries, and gathers package, device and
 * stack-trace fields into a map. NotificationTask then posts that map through ReportUtil.send off
 * the main thread. Any failure while gathering is swallowed, and the key stays recorded, so the
 * same key is not retried until it expires.
 */
package calvizo.sds.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import calvizo.core.util.ConfigUtil;
import calvizo.core.util.IOUtil;

/**
 * フレームワーク内部で利用される例外情報を送信するユーティリティ
 *
 */
public class ExceptionUtil {

    /**
     * Map key that carries the target URL inside the parameter map; NotificationTask removes it
     * before posting, so it never becomes a form field.
     */
    private static final String SDS_URL = "sdsUrl";

    /**
     * Maps each key to its last send time in epoch milliseconds; it is created lazily on the first
     * send and shared by all callers.
     */
    static volatile ConcurrentHashMap<String, Long> sKeyMap; // 一時的に使用するのでDBには保存しない
    /**
     * Window in milliseconds during which a key counts as already sent: 2 × 60 × 60 × 1000 =
     * 7,200,000, that is two hours.
     */
    static long sCacheExpiration = (2 * 60 * 60 * 1000);

    public static void setCacheExpiration(long keyExpiration) {
        // Takes effect on the next send, both for the duplicate check and for pruning.
        sCacheExpiration = keyExpiration;
    }

    protected ExceptionUtil() { }

    /**
     * 指定された例外をSDSに送信する
     */
    public static void send(final Context context, final Throwable t) {
        // A null key makes the throwable's class name the key.
        send(context, t, null);
    }

    /**
     * 発生したExceptionの内容を解析し、sdsサーバに送信する
     */
    public static void send(final Context context, final Throwable t, final String key) {
        // Without a context neither the package data nor the server URL can be read, so nothing is
        // recorded or sent.
        if (context == null) {
            return;
        }
        String k = key;
        if (k == null) {
            k = t.getClass().getName();
        }
        long now = System.currentTimeMillis();
        // The first call only creates the map; pruning and the duplicate check apply from the
        // second call on.
        if (sKeyMap == null) { // 最初のアクセス時
            if (ConfigUtil.isDebug()) Log.d("r2core", "ExceptionUtil: Put new key." + k);
            sKeyMap = new ConcurrentHashMap<String, Long>();
        }
        else {
            // The same key was sent less than sCacheExpiration ago, so this report is dropped.
            if (sKeyMap.containsKey(k) && !isKeyExpired(k)) {
                if (ConfigUtil.isDebug()) Log.d("r2core", "ExceptionUtil: This Exception was already sent. className=" + t.getClass().getName());
                return;
            }
            // Removing entries during this loop is allowed because ConcurrentHashMap iterators do
            // not throw ConcurrentModificationException.
            for (Map.Entry<String, Long> entry : sKeyMap.entrySet()) {
                if ((now - entry.getValue().longValue()) > sCacheExpiration) {
                    sKeyMap.remove(entry.getKey());
                }
            }
        }
        // Checked before the put, so a map holding exactly 20 keys still accepts one more; from 21
        // unexpired keys on, every new key is dropped until some expire.
        if (sKeyMap.size() > 20) {
            if (ConfigUtil.isDebug()) Log.d("r2core", "ExceptionUtil: Exceeded key limit." + k);
            return;
        }
        if (ConfigUtil.isDebug()) Log.d("r2core", "ExceptionUtil: Send error log." + k);
        // Recorded before the data is gathered, so a report that fails below still blocks the same
        // key for the full window.
        sKeyMap.put(k, now);

        HashMap<String, String> map = new HashMap<String, String>(9);
        try {
            // アプリ情報の取得で必要
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            if (pm != null && packageName != null) {
                // アプリ情報の取得
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                    map.put(ReportUtil.SDS_APP_ID, packageInfo.packageName);
                    // アプリ版数
                    map.put(ReportUtil.SDS_VERSION_NAME, packageInfo.versionName);
                    // バージョン内部コード
                    map.put(ReportUtil.SDS_VERSION_CODE, String.valueOf(packageInfo.versionCode));
                }
                // 端末情報
                map.put(ReportUtil.SDS_DEVICE_NAME, Build.DEVICE);
                map.put(ReportUtil.SDS_MODEL_NAME, Build.MODEL);
                map.put(ReportUtil.SDS_OS_VERSION, Integer.toString(Build.VERSION.SDK_INT));
                map.put(ReportUtil.SDS_DATE, Long.toString(now));
                // "1" is the same value as ReportUtil.SDS_EXCEPTION_TYPE_CAUGHT.
                map.put(ReportUtil.SDS_EXCEPTION_TYPE, "1"); // Caught Exception

                StringWriter sw = new StringWriter();
                PrintWriter pw = null;
                try {
                    pw = new PrintWriter(sw);
                    t.printStackTrace(pw);
                }
                catch (Exception ex) {
                }
                finally {
                    IOUtil.closeQuietly(pw);
                }
                String st = sw.toString();

                // stackTraceの2行目をエラーの発生場所とする
                int firstIdx = st.indexOf('\n');
                int nextIdx = st.indexOf('\n', firstIdx + 1);
                // Takes the text from the first newline up to the second, leading newline
                // included. For example, "X: msg\n\tat a.B.c(B.java:10)\n..." gives "\n\tat
                // a.B.c(B.java:10)". A trace with fewer than two newlines, or one starting with a
                // newline, falls back to the trimmed message.
                if (0 < firstIdx && 0 < nextIdx) {
                    map.put(ReportUtil.SDS_ERROR_LOCATION, st.substring(firstIdx, nextIdx));
                }
                else {
                    map.put(ReportUtil.SDS_ERROR_LOCATION, t.getMessage().trim());
                }
                map.put(ReportUtil.SDS_STACKTRACE, st);
                // エラーの種類(例外のクラスの名前)
                map.put(ReportUtil.SDS_ERROR_NAME, t.getClass().getCanonicalName());

                // SDSにデータを送信する
                Bundle metaData = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
                // The R2_SDS_SERVER_URL meta-data entry overrides the built-in default base URL;
                // "/report/" is appended either way.
                String baseUrl = metaData != null ? metaData.getString("R2_SDS_SERVER_URL") : null;
                if (baseUrl == null) {
                    baseUrl = "http://dev.sds-server.example/sds-api";
                }
                map.put(SDS_URL, baseUrl + "/report/");
                // The task runs in the background; send returns without waiting for the upload.
                new NotificationTask(map).execute();
            }
        }
        catch (Exception ex) { // 予期しない例外をキャッチした場合は何もしない。
        }
    }

    protected static boolean isKeyExpired(String k) {
        // Precondition: k is in sKeyMap. Only an age strictly above sCacheExpiration counts as
        // expired, so at exactly the limit the key is still a duplicate.
        return (System.currentTimeMillis() - sKeyMap.get(k).longValue()) > sCacheExpiration;
    }

    static class NotificationTask extends AsyncTask<Void, Void, Void> {

        Map<String, String> map;

        public NotificationTask(Map<String, String> map) {
            this.map = map;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Removing the URL leaves only report fields in the map that ReportUtil posts.
            String url = map.remove(SDS_URL);
            ReportUtil.send(url, map);
            return null;
        }
    }
}
