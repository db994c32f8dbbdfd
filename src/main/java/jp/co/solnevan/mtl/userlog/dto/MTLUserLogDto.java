/*
 * Builds the request URI that MTLUserLogger sends for each log event, and keeps events that were
 * not delivered. createEndpointURI reads the pending items from preferences, appends a new item,
 * trims the list and keeps the result in the dump field. It then adds query parameters for the two
 * IDs, device and app details, and a natively computed auth value. MTLUserLogger then calls
 * saveDumpItems after an offline or failed send, writing that same dump back, or clearDumpItems
 * after a successful send, so unsent items are sent again with the next request. The per-app ID is
 * kept in private preferences; the group ID is kept in a JSON file on external storage.
 */
package jp.co.solnevan.mtl.userlog.dto;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import jp.co.solnevan.mtl.userlog.constants.Const;

import org.json.JSONException;
import org.json.JSONObject;

import calvizo.core.exception.R2SystemException;
import calvizo.core.util.ApplicationUtil;
import calvizo.core.util.Base64Util;
import calvizo.core.util.FileUtil;
import calvizo.core.util.StringUtil;
import calvizo.core.util.UrlBuilderUtil;

public class MTLUserLogDto {

    static {
        // The native library is loaded once, when the class is first initialized, and must be
        // present before getAuthQuery is called; if it cannot be loaded, class initialization
        // fails.
        System.loadLibrary("mtl_userlog_util");
    }

    private static final String TAG = MTLUserLogDto.class.getSimpleName();

    private boolean mIsDebug = false;

    private final Context mContext;

    private final SharedPreferences mPref;

    // 保存用
    private String dump;
    
    /**
     * Constructor
     * @param context アプリケーションContext
     */
    public MTLUserLogDto(Context context) {
        mContext = context;
        // The preferences file named by DEFAULT_MTL_APP_USER_NAME holds both the pending dump and
        // the per-app UUID, in private mode.
        mPref = mContext.getSharedPreferences(
                Const.DEFAULT_MTL_APP_USER_NAME, Context.MODE_PRIVATE);
        mIsDebug = ApplicationUtil.isDebuggable(mContext);
    }

    /**
     * URIを生成する。
     * @param endpoint URI(ex. http://example.com)
     * @param logCode ログコード
     * @param option オプションパラメータ
     * @return ログを送信するためのURI
     */
    public String createEndpointURI(final String endpoint,
            final String logCode, final String option) {

        try {
            String gses = getGroupUUID();
            // Without a group ID no URI is built; the caller treats a null or empty URI as nothing
            // to send and returns without saving.
            if (StringUtil.isEmpty(gses)) {
                if (mIsDebug) {
                    Log.e(TAG, "Can't get group uuid.");
                }
                return null;
            }

            String logItem = createNewLogItem(logCode, option);
            // Items saved by an earlier failed or offline send are combined with the new one,
            // oldest first, separated by commas.
            dump = getDumpItems();
            if (!StringUtil.isEmpty(dump)) {
                dump = dump + Const.SEPARATOR_DUMP + logItem;
            } else {
                dump = logItem;
            }
            // Caps the list at SAVE_DUMP_ITEM_NUM items before it is sent and before it can be
            // saved again.
            dump = adjustDumpItems(dump, Const.SAVE_DUMP_ITEM_NUM);

            return UrlBuilderUtil.build(endpoint)
                    .append("ts", dump)
                    .append("ses", getUUID())
                    .append("gses", gses)
                    .append("bid", getBundleID())
                    .append("auth", getAuthQuery(dump))
                    .append("b", getBuildMode())
                    .append("la", getLocale())
                    .append("hw", getDeviceName())
                    .append("width", getWindowWidth())
                    .append("height", getWindowHeight())
                    .append("ver", getAppVersion())
                    .append("now", getEpochtimeSince1970())
                    .toUrlString();

        } catch (R2SystemException e) {
            if (mIsDebug) {
                Log.e(TAG, e.getLocalizedMessage());
            }
            return null;
        }
    }
    
    /**
     * URIのdump保存用パラメータを保存する。
     */
    public void saveDumpItems() {

        // Writes the dump prepared by the last createEndpointURI call, so the items are still
        // there for the next attempt.
        mPref.edit()
                .putString(Const.DEFAULT_MTL_APP_USER_TIMESTAMS_KEY, dump)
                .commit();
    }

    /**
     * URIのdump保存用パラメータを破棄する。
     */
    public void clearDumpItems() {

        // Stores an empty string; getDumpItems then returns it, and createEndpointURI starts a
        // fresh list.
        mPref.edit().putString(Const.DEFAULT_MTL_APP_USER_TIMESTAMS_KEY, "")
                .commit();
    }

    /**
     * 新規ログアイテムを生成する。
     * @param logCode ログコード
     * @param option オプションパラメータ
     * @return 新規ログアイテム
     */
    private String createNewLogItem(String logCode, String option) {

        // An item looks like time-code-option, e.g. millis 12345, code "1" and no option gives
        // "12.345-1-"; the trailing dash stays even when the option is empty.
        StringBuffer sb = new StringBuffer();
        sb.append(getEpochtimeSince1970());
        sb.append("-");
        sb.append(logCode);
        sb.append("-");

        if (StringUtil.isNotEmpty(option)) {
            // The option is Base64-encoded from the platform default charset bytes.
            sb.append(Base64Util.encode(option.getBytes()));
        }

        return sb.toString();
    }

    /**
     * dumpパラメータを取得する。
     * @return dumpパラメータ
     */
    private String getDumpItems() {

        String dump = mPref.getString(
                Const.DEFAULT_MTL_APP_USER_TIMESTAMS_KEY, "");
        return dump;
    }

    /**
     * GSESを取得する。<br>
     * @return 端末毎に固有のUUID
     */
    public String getGroupUUID() {
        
        String uuid = null;
        
        try {
            
            String filepath = getExternalStoragePath() + Const.VENDOR_UUID_FILE_PATH;
            if (mIsDebug) {
                Log.d(TAG, "ExStoragePath=" + filepath);
            }
            File exFile = new File(filepath);
            
            // An existing file is reused; it is rewritten with a fresh UUID only if it lacks a
            // usable value, for example when the JSON is invalid or the key is missing or null.
            if (exFile.exists()) {
                
                // ファイルがあれば読込
                String convertJson = FileUtil.getString(exFile, "UTF-8");
                
                uuid = getGroupUUIDFromJson(convertJson);
                
                if (StringUtil.isEmpty(uuid)) {
                    
                    // ファイルに保存
                    JSONObject json = new JSONObject();
                    uuid = UUID.randomUUID().toString().toUpperCase();
                    json.put(Const.VENDOR_UUID_Key, uuid);
                    FileUtil.write(json.toString(), "UTF-8", exFile);
                }
            } else {
                
                uuid = UUID.randomUUID().toString().toUpperCase();
                
                JSONObject json = new JSONObject();
                json.put(Const.VENDOR_UUID_Key, uuid);

                // ファイル作成
                final File folder = exFile.getParentFile();
                // Parent folders are created first so that createNewFile can succeed on a fresh
                // device.
                folder.mkdirs();
                exFile.createNewFile();

                // ファイルに保存
                FileUtil.write(json.toString(), "UTF-8", exFile);
            }
        } catch (Exception e) {
            if (mIsDebug) {
                Log.w(TAG, e.getLocalizedMessage());
            }
            // Any failure, such as unreadable storage or an I/O error, yields null, which makes
            // createEndpointURI return null.
            uuid = null;
        }
        
        return uuid;
    }

    /**
     * SESを取得する。<br>
     * @return 端末毎に固有のUUID
     */
    public String getUUID() {

        String uuid = mPref.getString(Const.UUID_Key, null);
        // Generated once and committed, so every later call in this app returns the same uppercase
        // UUID until the preferences are cleared.
        if (StringUtil.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().toUpperCase();
            SharedPreferences.Editor e = mPref.edit();
            e.putString(Const.UUID_Key, uuid);
            e.commit();
        }

        return uuid;
    }

    /**
     * ログのBuildModeを取得する。<br>
     * @return BuildModeを表す文字列
     */
    private String getBuildMode() {

        return mIsDebug ? "DEBUG" : "R";
    }

    /**
     * Epochtimeを取得する。<br>
     * @return Epochtime(ミリ秒含んだもの)
     */
    private String getEpochtimeSince1970() {

        StringBuffer sb = new StringBuffer(String.valueOf(Calendar
                .getInstance().getTimeInMillis()));
        // Puts a dot before the last three digits to split seconds from milliseconds, e.g. 12345
        // becomes "12.345".
        sb.insert(sb.length() - 3, ".");
        return sb.toString();
    }

    /**
     * BundleIdを取得する。<br>
     * @return BundleId(パッケージ名)
     */
    private String getBundleID() {

        return mContext.getPackageName();
    }

    /**
     * dumpパラメータ を加工する。
     * @param items dumpパラメータ
     * @param itemNum dumpパラメータ数
     * @return itemNum分の加工済みdumpパラメータ
     */
    private String adjustDumpItems(String items, int itemNum) {
        // 取り出したログをパース
        if (!StringUtil.isEmpty(items)) {
            String[] timestamps = items.split(Const.SEPARATOR_DUMP);
            int length = timestamps.length;

            int index = 1;
            int count = 0;
            StringBuilder sb = new StringBuilder();
            // When over the limit, the first item is dropped: with 101 items and itemNum 100,
            // indexes 1 through 100 are kept, 100 items in all.
            if (length > itemNum) {
                sb.append(timestamps[1]);
                index = 2;
                count = 1;
            } else {
                sb.append(timestamps[0]);
            }

            // Without trimming, count is 0 and up to itemNum items from index 0 are copied; e.g. 3
            // items and itemNum 100 copies all 3.
            int max = Math.min(length, itemNum + count);
            for (int i = index; i < max; i++) {
                sb.append(",");
                sb.append(timestamps[i]);
            }
            return sb.toString();
        }
        // Empty input gives an empty string, not null.
        return "";
    }

    /**
     * ExternalStorageのPathを取得する。<br>
     * @return ExternalStorageのPath
     */
    private String getExternalStoragePath() {

        File exstorage = Environment.getExternalStorageDirectory();
        return exstorage.getPath();
    }
    
     /**
     * authクエリを生成する。
     * @param dump dumpパラメータ
     * @return authクエリ
     */
    private native String getAuthQuery(String dump);

    /**
     * Locale を取得する。
     * @return Locale
     */
    private String getLocale() {

        return Locale.getDefault().getLanguage();
    }
    
    /**
     * デバイス名を取得する。
     * @return デバイス名
     */
    private String getDeviceName() {

        return Build.MODEL;
    }
    
    /**
     * ウィンドウの高さを取得する。
     * @return ウィンドウの高さ
     */
    private String getWindowHeight() {
       
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Returns the default display's height as a decimal string.
        return String.valueOf(display.getHeight());
    }
    
    /**
     * ウィンドウの幅を取得する。
     * @return ウィンドウの幅
     */
    private String getWindowWidth() {
       
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Returns the default display's width as a decimal string.
        return String.valueOf(display.getWidth());
    }
    
    /**
     * アプリバージョンを取得する。
     * @return アプリバージョン
     */
    private String getAppVersion () {
        
        String appversion = "";
        try {
            
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // If the package cannot be found, the version stays an empty string; otherwise
            // versionName is sent as it is.
            appversion = pInfo.versionName;
            
        } catch (PackageManager.NameNotFoundException e) {
            // nop
        }
        return appversion;
    }
    
    /**
     * vendoruuid jsonファイルからgroupUUIDを取得する。<br>
     * @param json JSON(文字列)
     * @return UUID
     */
    private String getGroupUUIDFromJson(String json) {
        
        String vendorUUID = null;
        
        try {
            
            // Invalid JSON is caught below and yields null, which tells getGroupUUID to generate
            // and store a new ID.
            JSONObject jsonObject = new JSONObject(json);
            if (hasValue(jsonObject, Const.VENDOR_UUID_Key)) {
                vendorUUID = jsonObject.getString(Const.VENDOR_UUID_Key);
            }
        } catch (JSONException e) {
            // UUIDを取得出来ない場合、その他の処理で生成する為ここでは処理しない。
        }
        
        return vendorUUID;
    }
    
    /**
     * isNullとhasを同時に判定する。<br>
     * 
     * @param jsonObj JSONObject
     * @param key Key
     * @return 結果
     */
    private boolean hasValue(JSONObject jsonObj, String key) {
        
        // A key holding JSON null counts as absent, so it is regenerated rather than read as the
        // string "null".
        return jsonObj.has(key) && !jsonObj.isNull(key);
    }

}
