/*
 * Keeps the app's small persistent settings and flags in one private SharedPreferences file named
 * by PREF_NAME. Each public accessor pairs a fixed key with a default value and delegates to a
 * private typed helper. Getters read through a lazily cached SharedPreferences. Setters write
 * through one cached Editor and commit at once, returning whether the write reached storage. Both
 * caches are static and are filled from whichever Context is passed first, so every caller shares
 * the same file and editor.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ds.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * プリファレンスヘルパークラス
 */
public class SharedPreferencesHelper {
	/**
	 * Names the preference file and prefixes almost every key below; changing it points the class
	 * at a different, empty file, so every getter would fall back to its default.
	 */
	private static final String PREF_NAME = "CameranPrefs";

	/**
	 * Keys are built by concatenation, so this one is stored as CameranPrefsShareSkin; renaming
	 * any key leaves values saved under the old string unreachable.
	 */
	private static final String KEY_PREFS_SHARE_SKIN_ID = PREF_NAME + "Share" + "Skin";
	/**
	 * The literal is split over two lines but forms one key,
	 * CameranPrefsChangeTabReloadAllAlbumActivityId, which differs from the next key only in All
	 * versus My, so the two tab-reload flags are stored independently.
	 */
	private static final String KEY_PREFS_CHANGED_TAB_RELOAD_ALLALBUM = PREF_NAME + "ChangeTabReloadAll"
			+ "AlbumActivityId";// アルバムを更新
	private static final String KEY_PREFS_CHANGED_TAB_RELOAD_MYALBUM = PREF_NAME + "ChangeTabReloadMy" + "AlbumActivityId";
	private static final String KEY_PREFS_MATA_DATA_ID = PREF_NAME + "MataDataId";
	private static final String KEY_PREFS_SDCARD_C_ID = PREF_NAME + "SdcardCId";
	private static final String KEY_PREFS_PASSCODE_REQUEST_CODE = PREF_NAME + "PassCodeRequestCode";
	private static final String KEY_PREFS_SERVER_PASSCODE_REQUEST_CODE = PREF_NAME + "ServerPassCodeRequestCode";
	private static final String KEY_PREFS_PASSCODE_REQUEST_UTC = PREF_NAME + "PassCodeRequestUtc";
	private static final String KEY_PREFS_SHARE_URL_RECEIVE_ID = PREF_NAME + "ShareUrlReceiveId";
	private static final String KEY_PREFS_URL_BACKUP_JSON = PREF_NAME + "UrlBackupJson";
	private static final String KEY_PREFS_URL_BACKUP_ID = PREF_NAME + "UrlBackupId";
	private static final String KEY_PREFS_SHARE_URL_RECEIVE_PSW = PREF_NAME + "ShareUrlReceivePsw";
	private static final String KEY_PREFS_IS_SKIN_LIST_VIEW_UPDATE = PREF_NAME + "SkinListViewUpdate";
	private static final String KEY_PREFS_SHOW_TUTORIAL = PREF_NAME + "ShowTutorial";
	private static final String KEY_PREFS_IS_RELOAD_MEDIA = PREF_NAME + "ReloadMedia";
	private static final String KEY_PREFS_IS_CONNECTING_MEDIA = PREF_NAME + "ConnectingMedia";
	/**
	 * Unlike the other keys this one has no PREF_NAME prefix, so it is stored as the literal
	 * CameranRegistrationId.
	 */
	private static final String KEY_PREFS_REGISTRATION_ID = "CameranRegistrationId";
	private static final String KEY_PREFS_IS_ENABLE_GCM = PREF_NAME + "GcmEnable";
	private static final String KEY_PREFS_IS_SEND_GCM_INFO = PREF_NAME + "GcmInfoSend";
	private static final String KEY_PREFS_IS_SHOW_ONE_GCM = PREF_NAME + "GcmShowOne";
	private static final String KEY_PREFS_IS_KILL_PROCESS = PREF_NAME + "KillProcess";
	private static final String KEY_PREFS_ALBUM_LIST_MODE = PREF_NAME + "AlbumListMode";
	private static final String KEY_PREFS_LAST_FAQ = PREF_NAME + "LastFaq";
	/**
	 * Backs setLastVersion and getLastVersion; the stored key text ends in UpdateAppLaterId.
	 */
	private static final String KEY_PREFS_UPDATE_APP_LATER_VERSION = PREF_NAME + "UpdateAppLaterId";
	private static final  String KEY_PREFS_IS_UPDATE_MEDIA_DATE = PREF_NAME + "UpdateMediaDate";

	/**
	 * These three keys hold the rating state, a boolean and two longs, read and written by the
	 * accessors near the end of the class.
	 */
	private static final String KEY_PREFS_RATE_DONT_SHOW_AGAIN = PREF_NAME + "RateDontShowAgainId";
	private static final String KEY_PREFS_RATE_LAUNCH_COUNT = PREF_NAME + "LaunchCountId";
	private static final String KEY_PREFS_RATE_DATE_FIRST_LAUNCH = PREF_NAME + "DateFirstLaunchId";

	/**
	 * Read and written only through setVersionName and getVersionName.
	 */
	private static final String KEY_PREFS_VERSION_NAME = PREF_NAME + "VersionName";
	
	private static final String KEY_PREFS_IS_REPLACE_PATH = PREF_NAME + "IsReplacePath";
	
	// プリファレンスオブジェクト
	private static SharedPreferences prefs;
	// エディタオブジェクト
	private static Editor editor;

	/**
	 * コンストラクタ
	 */
	private SharedPreferencesHelper() {
		// The private constructor keeps the class from being instantiated; all access goes through
		// the static methods.
		super();
	}

	/**
	 * プリファレンスを取得する
	 */
	private static SharedPreferences getInstance(Context context) {
		// The first call fixes the cached instance, and later calls return it without using the
		// given Context.
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		}
		return prefs;
	}

	private static Editor getEditor(Context context) {
		// One Editor is created and reused for every write; because each setter commits right
		// after its put, the shared editor carries no pending edits from one call to the next.
		if (editor == null) {
			editor = getInstance(context).edit();
		}
		return editor;
	}

	// ////////////////////////////////////////////////////////////////
	// /////// シンブルな値(int/long/float/string/boolean/) //////////
	// ////////////////////////////////////////////////////////////////

	/**
	 * Integer型を設定する
	 */
	private static boolean putInt(Context athCtx, String athKey, int athResult) {
		// commit writes synchronously on the calling thread and returns true only if the value
		// reached storage; the other put helpers follow the same pattern.
		Editor editor = getEditor(athCtx);
		editor.putInt(athKey, athResult);
		return editor.commit();
	}

	/**
	 * Integer型を取得する
	 */
	private static int getInt(Context athCtx, String athKey, int athDefaultValue) {
		SharedPreferences sharePrefs = getInstance(athCtx);
		// An absent key yields the default, but a key holding a value of another type makes
		// SharedPreferences throw ClassCastException instead; the other getters behave the same
		// way.
		int state = sharePrefs.getInt(athKey, athDefaultValue);
		return state;
	}

	/**
	 * Long型を設定する
	 */
	private static boolean putLong(Context athCtx, String athKey, long athResult) {
		// Used only by the launch count and the first-launch value of the rating section.
		Editor editor = getEditor(athCtx);
		editor.putLong(athKey, athResult);
		return editor.commit();
	}

	/**
	 * Long型を取得する
	 */
	private static long getLong(Context athCtx, String athKey, long athDefaultValue) {
		// Returns the default when the key is absent; see getInt for the type-mismatch case.
		SharedPreferences sharePrefs = getInstance(athCtx);
		long state = sharePrefs.getLong(athKey, athDefaultValue);
		return state;
	}

	/**
	 * Float型を設定する
	 */
	private static boolean putFloat(Context athCtx, String athKey, float athResult) {
		Editor editor = getEditor(athCtx);
		editor.putFloat(athKey, athResult);
		return editor.commit();
	}

	/**
	 * Float型を取得する
	 */
	private static float getFloat(Context athCtx, String athKey, float athDefaultValue) {
		SharedPreferences sharePrefs = getInstance(athCtx);
		float state = sharePrefs.getFloat(athKey, athDefaultValue);
		return state;
	}

	/**
	 * String型を設定する
	 */
	private static boolean putString(Context athCtx, String athKey, String athResult) {
		Editor editor = getEditor(athCtx);
		// Passing null makes SharedPreferences remove the key, so a later get returns that key's
		// default.
		editor.putString(athKey, athResult);
		return editor.commit();
	}

	/**
	 * String型を取得する
	 */
	private static String getString(Context athCtx, String athKey, String athDefaultValue) {
		// Returns the caller's default, which may be null, when the key is absent.
		SharedPreferences sharePrefs = getInstance(athCtx);
		String state = sharePrefs.getString(athKey, athDefaultValue);
		return state;
	}

	/**
	 * Boolean型を設定する
	 */
	private static boolean putBoolean(Context athCtx, String athKey, boolean athResult) {
		Editor editor = getEditor(athCtx);
		editor.putBoolean(athKey, athResult);
		return editor.commit();
	}

	/**
	 * Boolean型を取得する
	 */
	private static boolean getBoolean(Context athCtx, String athKey, boolean athDefaultValue) {
		SharedPreferences sharePrefs = getInstance(athCtx);
		boolean state = sharePrefs.getBoolean(athKey, athDefaultValue);
		return state;
	}

	// ////////////////////////////////
	// ////////////各キーについて///////////
	// ////////////////////////////////

	/**
	 * キーを削除する
	 * 
	 * @param context
	 * @param key
	 * @return 削除成功したフラグ
	 */
	public static boolean remove(Context context, String key) {
		boolean isSuccess = false;
		SharedPreferences sharedPrefs = getInstance(context);
		// The contains check means a missing key returns false without committing; a present key
		// returns commit's result, so true means the key was removed and that was written out.
		if (sharedPrefs.contains(key)) {
			Editor editor = getEditor(context);
			editor.remove(key);
			isSuccess = editor.commit();
		}
		return isSuccess;
	}

	/**
	 * 共流のスキン
	 * 
	 * @param context
	 * @param athSkinId
	 * @return 設定成功したフラグ
	 */
	public static boolean setCurrentSkin(Context context, String athSkinId) {
		// Overwrites any stored skin id; passing null removes the key, after which getCurrentSkin
		// yields default1 again.
		return putString(context, KEY_PREFS_SHARE_SKIN_ID, athSkinId);
	}

	/**
	 * 共流のスキンIDを取得する
	 * 
	 * @param context
	 * @return 共流のスキンID名
	 */
	public static String getCurrentSkin(Context context) {
		// Falls back to default1 when nothing is stored, and since storing null removes the key,
		// this never returns null.
		return getString(context, KEY_PREFS_SHARE_SKIN_ID, "default1");
	}

	/**
	 *　タブ切った場合、オールアルバムを更新
	 * 
	 * @param context
	 * @param isReload
	 * @return 設定成功したフラグ
	 */
	public static boolean setChangeTabReloadAllAlbum(Context context, boolean isReload) {
		// Returns commit's result, so false means the flag may not have been saved.
		return putBoolean(context, KEY_PREFS_CHANGED_TAB_RELOAD_ALLALBUM, isReload);
	}
	/**
	 * タブ変わるとき、オールアルバムを更新するかを問い合わせる
	 * 
	 * @param context
	 * @return 再取得する必要あるかフラグ
	 */
	public static boolean getChangeTabReloadAllAlbum(Context context) {
		// Both tab-reload flags default to false, so no reload is requested until a setter stores
		// true.
		return getBoolean(context, KEY_PREFS_CHANGED_TAB_RELOAD_ALLALBUM, false);
	}

	/**
	 *　タブ切った場合、マイアルバムを更新
	 * 
	 * @param context
	 * @param isReload
	 * @return 設定成功したフラグ
	 */
	public static boolean setChangeTabReloadMyAlbum(Context context, boolean isReload) {
		return putBoolean(context, KEY_PREFS_CHANGED_TAB_RELOAD_MYALBUM, isReload);
	}

	/**
	 * タブ変わるとき、マイアルバムを更新するかを問い合わせる
	 * 
	 * @param context
	 * @return 再取得する必要あるかフラグ
	 */
	public static boolean getChangeTabReloadMyAlbum(Context context) {
		return getBoolean(context, KEY_PREFS_CHANGED_TAB_RELOAD_MYALBUM, false);
	}
	
	/**
	 * MataDataIDを設定する
	 * 
	 * @param context
	 * @return 設定成功したフラグ
	 */
	public static boolean setMataData(Context context, String matadata) {
		return putString(context, KEY_PREFS_MATA_DATA_ID, matadata);
	}

	/**
	 * MataDataIDを取得する
	 * 
	 * @param context
	 * @return MataDataID
	 */
	public static String getMataData(Context context) {
		// Defaults to null, unlike most string getters here, which default to an empty string, so
		// callers must check for null.
		return getString(context, KEY_PREFS_MATA_DATA_ID, null);
	}

	/**
	 * SDカードのCIDを設定する
	 * 
	 * @param context
	 * @return 設定成功したフラグ
	 */
	public static boolean setSdCardCId(Context context, String sdCardCId) {
		return putString(context, KEY_PREFS_SDCARD_C_ID, sdCardCId);
	}

	/**
	 * SDカードのCIDを取得する
	 * 
	 * @param context
	 * @return SDカードのCID
	 */
	public static String getSdCardCID(Context context) {
		// Returns an empty string rather than null when no card id has been saved.
		return getString(context, KEY_PREFS_SDCARD_C_ID, "");
	}
	
	/**
	 * パスコードのリクエストコードを設定する
	 * 
	 * @param context
	 * @return 設定成功したフラグ
	 */
	public static boolean setPasscodeRequestCode(Context context, String requestCode) {
		return putString(context, KEY_PREFS_PASSCODE_REQUEST_CODE, requestCode);
	}

	/**
	 * パスコードのリクエストコードを取得する
	 * 
	 * @param context
	 * @return パスコードのリクエストコード
	 */
	public static String getPasscodeRequestCode(Context context) {
		return getString(context, KEY_PREFS_PASSCODE_REQUEST_CODE, "");
	}
	
	/**
	 * サーバ側のパスコードのリクエストコードを設定する
	 * 
	 * @param context
	 * @return 設定成功したフラグ
	 */
	public static boolean setServerPasscodeRequestCode(Context context, String requestCode) {
		// The local and server request codes use separate keys, so writing one leaves the other
		// untouched.
		return putString(context, KEY_PREFS_SERVER_PASSCODE_REQUEST_CODE, requestCode);
	}
	
	/**
	 * サーバ側のパスコードのリクエストコードを取得する
	 * 
	 * @param context
	 * @return パスコードのリクエストコード
	 */
	public static String getServerPasscodeRequestCode(Context context) {
		return getString(context, KEY_PREFS_SERVER_PASSCODE_REQUEST_CODE, "");
	}
	
	/**
	 * パスコードのリクエストUTCを設定する
	 * 
	 * @param context
	 * @return 設定成功したフラグ
	 */
	public static boolean setPasscodeRequestUtc(Context context, String requestUtc) {
		return putString(context, KEY_PREFS_PASSCODE_REQUEST_UTC, requestUtc);
	}

	/**
	 * パスコードのリクエストUTCを取得する
	 * 
	 * @param context
	 * @return パスコードのリクエストUTC
	 */
	public static String getPasscodeRequestUtc(Context context) {
		// The UTC value is stored and returned as text; nothing here parses it.
		return getString(context, KEY_PREFS_PASSCODE_REQUEST_UTC, "");
	}

	/**
	 * SharedURL用シェアIDを設定
	 *
	 * @param context
	 * @return 設定成功したフラグ
	 */
	public static boolean setShareUrlReceiveId(Context context, String shareId) {
		// Each call overwrites the previous value, so only one share id is kept at a time.
		return putString(context, KEY_PREFS_SHARE_URL_RECEIVE_ID, shareId);
	}

	/**
	 * SharedURL用シェアIDを取得する
	 *
	 * @param context
	 * @return SharedURL用シェアID
	 */
	public static String getShareUrlReceiveId(Context context) {
		return getString(context, KEY_PREFS_SHARE_URL_RECEIVE_ID, "");
	}
	
	/**
	 * SharedURL用のJsonを取得する
	 * 
	 * @param context
	 * @return SharedURL用JSON
	 */
	public static String getUrlBackupJson(Context context) {
		return getString(context, KEY_PREFS_URL_BACKUP_JSON, "");
	}
	
	/**
	 * SharedURL用のJsonを設定する
	 *
	 * @param context
	 * @return 設定成功したフラグ
	 */
	public static boolean setUrlBackupJson(Context context, String json) {
		// Stores the JSON text exactly as given; this class neither validates nor parses it.
		return putString(context, KEY_PREFS_URL_BACKUP_JSON, json);
	}
	
	/**
	 * SharedURL用UrlBackupIdを設定する
	 *
	 * @param context
	 * @return 設定成功したフラグ
	 */
	public static boolean setUrlBackupId(Context context, String backupId) {
		return putString(context, KEY_PREFS_URL_BACKUP_ID, backupId);
	}
	
	/**
	 * SharedURL用UrlBackupIdを取得する
	 * 
	 * @param context
	 * @return UrlBackupId
	 */
	public static String getUrlBackupId(Context context) {
		return getString(context, KEY_PREFS_URL_BACKUP_ID, "");
	}

	/**
	 * SharedURL用シェアPSWを設定
	 *
	 * @param context
	 * @return 設定成功したフラグ
	 */
	public static boolean setShareUrlReceivePsw(Context context, String sharePsw) {
		return putString(context, KEY_PREFS_SHARE_URL_RECEIVE_PSW, sharePsw);
	}

	/**
	 * SharedURL用シェアPSWを取得する
	 *
	 * @param context
	 * @return SharedURL用シェアPSW
	 */
	public static String getShareUrlReceivePsw(Context context) {
		return getString(context, KEY_PREFS_SHARE_URL_RECEIVE_PSW, "");
	}

	/**
	 * スキン一覧画面がアップデート必要かを設定
	 *
	 * @param context
	 * @param isUpdate
	 * @return 設定成功したフラグ
	 */
	public static boolean setSkinListViewUpdate(Context context, boolean isUpdate) {
		return putBoolean(context, KEY_PREFS_IS_SKIN_LIST_VIEW_UPDATE, isUpdate);
	}

	/**
	 * スキン一覧画面がアップデート必要かを取得する
	 *
	 * @param context
	 * @return フラグ
	 */
	public static boolean getSkinListViewUpdate(Context context) {
		// Defaults to false, so the skin list is not refreshed unless true has been stored.
		return getBoolean(context, KEY_PREFS_IS_SKIN_LIST_VIEW_UPDATE, false);
	}

	/**
	 * チュートリアルを表示するかを設定
	 *
	 * @param context
	 * @param showTutorial
	 * @return 設定成功したフラグ
	 */
	public static boolean setShowTutorial(Context context, boolean showTutorial) {
		return putBoolean(context, KEY_PREFS_SHOW_TUTORIAL, showTutorial);
	}

	/**
	 * チュートリアルを表示するかを取得する
	 *
	 * @param context
	 * @return 該当なフラグ
	 */
	public static boolean getShowTutorial(Context context) {
		// Defaults to true, so the tutorial shows on a fresh install until setShowTutorial(false)
		// is committed.
		return getBoolean(context, KEY_PREFS_SHOW_TUTORIAL, true);
	}

	/**
	 * 再取得されたメディアを設定する
	 *
	 * @param context
	 * @param isReload
	 * @return 設定成功したフラグ
	 */
	public static boolean setReloadMedia(Context context, boolean isReload) {
		return putBoolean(context, KEY_PREFS_IS_RELOAD_MEDIA, isReload);
	}

	/**
	 * 再取得されたメディアを取得する
	 *
	 * @param context
	 * @return 再取得されたメディアを取得
	 */
	public static boolean getReloadMedia(Context context) {
		return getBoolean(context, KEY_PREFS_IS_RELOAD_MEDIA, false);
	}

	/**
	 * 登録でメディアサービスに接続中のメディアを設定する
	 *
	 * @param context
	 * @param isConnecting
	 * @return 設定成功したフラグ
	 */
	public static boolean setConnectingdMedia(Context context, boolean isConnecting) {
		return putBoolean(context, KEY_PREFS_IS_CONNECTING_MEDIA, isConnecting);
	}

	/**
	 * 登録でメディアサービスに接続中のメディアを取得する
	 *
	 * @param context
	 * @return 登録でメディアサービスに接続中のメディアを取得
	 */
	public static boolean getConnectingdMedia(Context context) {
		return getBoolean(context, KEY_PREFS_IS_CONNECTING_MEDIA, false);
	}

	/**
	 * RegistrationIdを設定する
	 *
	 * @param context
	 * @return 設定成功したフラグ
	 */
	public static boolean setRegistrationId(Context context, String savedRegIds) {
		// Stored under the unprefixed key, yet it lives in the same preference file as the
		// prefixed keys.
		return putString(context, KEY_PREFS_REGISTRATION_ID, savedRegIds);
	}

	/**
	 * saveRegistrationIdを取得する
	 *
	 * @param context
	 * @return RegistrationId
	 */
	public static String getRegistrationId(Context context) {
		// Defaults to null, so a missing registration id can be told apart from an empty one.
		return getString(context, KEY_PREFS_REGISTRATION_ID, null);
	}

	/**
	 * GCMの機能を設定する
	 *
	 * @param context
	 * @param isEnable
	 * @return 設定成功したフラグ
	 */
	public static boolean setEnableGCM(Context context, boolean isEnable) {
		return putBoolean(context, KEY_PREFS_IS_ENABLE_GCM, isEnable);
	}

	/**
	 * GCMの機能を取得する
	 *
	 * @param context
	 * @return GCM機能
	 */
	public static boolean getEnableGCM(Context context) {
		// Defaults to true, so GCM counts as enabled until false is explicitly stored.
		return getBoolean(context, KEY_PREFS_IS_ENABLE_GCM, true);
	}

	/**
	 * GCMInfoの送信を設定する
	 *
	 * @param context
	 * @param isSend
	 * @return 設定成功したフラグ
	 */
	public static boolean setSendGCMInfo(Context context, boolean isSend) {
		return putBoolean(context, KEY_PREFS_IS_SEND_GCM_INFO, isSend);
	}

	/**
	 * GCMInfoの送信を取得する
	 *
	 * @param context
	 * @return 送信フラグ
	 */
	public static boolean getSendGCMInfo(Context context) {
		return getBoolean(context, KEY_PREFS_IS_SEND_GCM_INFO, false);
	}

	/**
	 * 一つノ画面だけ表示するフラグを設定する
	 *
	 * @param context
	 * @param isOne
	 * @return 設定成功したフラグ
	 */
	public static boolean setShowOneGCM(Context context, boolean isOne) {
		return putBoolean(context, KEY_PREFS_IS_SHOW_ONE_GCM, isOne);
	}

	/**
	 * 一つノ画面だけ表示するフラグを取得する
	 *
	 * @param context
	 * @return 一つノ画面だけ表示可のフラグ
	 */
	public static boolean getShowOneGCM(Context context) {
		// Defaults to false until setShowOneGCM(true) is committed.
		return getBoolean(context, KEY_PREFS_IS_SHOW_ONE_GCM, false);
	}

	/**
	 * プロセスを殺すことに設定する
	 *
	 * @param context
	 * @param isKillProcess
	 * @return 設定成功したフラグ
	 */
	public static boolean setKillProcess(Context context, boolean isKillProcess) {
		// The flag is committed to storage, so it survives a process restart and can be read back
		// through getKillProcess on the next start.
		return putBoolean(context, KEY_PREFS_IS_KILL_PROCESS, isKillProcess);
	}

	/**
	 * プロセスを殺すことを取得する
	 *
	 * @param context
	 * @return プロセスを殺すフラグ
	 */
	public static boolean getKillProcess(Context context) {
		return getBoolean(context, KEY_PREFS_IS_KILL_PROCESS, false);
	}

	/**
	 * オールアルバムリストのリストモードを設定する
	 *
	 * @param context
	 * @param id
	 * @return 設定成功したフラグ
	 */
	public static boolean setAllAlbumListMode(Context context, int id) {
		// Stores a plain int whose meaning the callers decide; it is separate from the per-album
		// listMode column in the database.
		return putInt(context, KEY_PREFS_ALBUM_LIST_MODE, id);
	}

	/**
	 * オールアルバムリストのリストモードを取得する
	 *
	 * @param context
	 * @return リストモード
	 */
	public static int getAllAlbumListMode(Context context) {
		// Returns 0 when no mode has been stored.
		return getInt(context, KEY_PREFS_ALBUM_LIST_MODE, 0);
	}

	/**
	 * 直近のFAQ情報を設定する
	 *
	 * @param context
	 * @param faq
	 * @return 設定成功したフラグ
	 */
	public static boolean setLastFaqContents(Context context, String faq) {
		return putString(context, KEY_PREFS_LAST_FAQ, faq);
	}

	/**
	 * 直近のFAQ情報を取得する
	 *
	 * @param context
	 * @return 直近のFAQ情報
	 */
	public static String getLastFaqContents(Context context) {
		// Null when no FAQ contents have been saved.
		return getString(context, KEY_PREFS_LAST_FAQ, null);
	}

	/**
	 * 最後のVersionを設定する
	 *
	 * @param context
	 * @param version
	 * @return 設定成功したフラグ
	 */
	public static boolean setLastVersion(Context context, String version) {
		return putString(context, KEY_PREFS_UPDATE_APP_LATER_VERSION, version);
	}

	/**
	 * 保存されたVersionを取得する
	 *
	 * @param context
	 * @return 保存されたVersion
	 */
	public static String getLastVersion(Context context) {
		// Returns 1.0.0 when no version has been stored yet.
		return getString(context, KEY_PREFS_UPDATE_APP_LATER_VERSION, "1.0.0");
	}

	/**
	 * 一番のファイルの更新済みかを設定する
	 *
	 * @param context
	 * @param isUpdate
	 * @return 設定成功したフラグ
	 */
	public static boolean setUpdateMediaDate(Context context, boolean isUpdate) {
		return putBoolean(context, KEY_PREFS_IS_UPDATE_MEDIA_DATE, isUpdate);
	}

	/**
	 * 一番のファイルの更新済みかを取得する
	 *
	 * @param context
	 * @return 更新済みフラグ
	 */
	public static boolean getUpdateMediaDate(Context context) {
		// Defaults to true, so the update counts as done until false is stored.
		return getBoolean(context, KEY_PREFS_IS_UPDATE_MEDIA_DATE, true);
	}
	
	// ////////////////////////////////////
	// ///////// 　Appを評価する
	// ////////////////////////////////////

	/**
	 * Appを評価を再表示しない 
	 * @param context
	 * @param dontShow
	 * @return 設定成功したフラグ
	 */
	public static boolean setRateAppDontShowAgain(Context context, boolean dontShow) {
		return putBoolean(context, KEY_PREFS_RATE_DONT_SHOW_AGAIN, dontShow);
	}

	/**
	 * Appを評価を再表さないかを取得する
	 * 
	 * @param context
	 * @return 再表示するかのフラグ
	 */
	public static boolean getRateAppDontShowAgain(Context context) {
		// Defaults to false until setRateAppDontShowAgain(true) is committed.
		return getBoolean(context, KEY_PREFS_RATE_DONT_SHOW_AGAIN, false);
	}


	/**
	 * Appが使用した回数を設定する
	 *
	 * @param context
	 * @param launchCount
	 * @return 設定成功したフラグ
	 */
	public static boolean setRateAppLaunchCount(Context context, long launchCount) {
		// Only stores the given value, so counting is up to the caller: read with
		// getRateAppLaunchCount, add one, then write the result back.
		return putLong(context, KEY_PREFS_RATE_LAUNCH_COUNT, launchCount);
	}

	/**
	 * 現在Appが使用した経過回数を取得する
	 *
	 * @param context
	 * @return 使用した経過回数
	 */
	public static long getRateAppLaunchCount(Context context) {
		// Returns 0 before any launch count has been stored.
		return getLong(context, KEY_PREFS_RATE_LAUNCH_COUNT, 0);
	}
	

	/**
	 * 初めてAppが起動時、時間を設定する
	 *
	 * @param context
	 * @param firstLaunch
	 * @return 設定成功したフラグ
	 */
	public static boolean setRateAppDateFirstLaunch(Context context, long firstLaunch) {
		// Stores the caller's long as given; nothing here reads a clock.
		return putLong(context, KEY_PREFS_RATE_DATE_FIRST_LAUNCH, firstLaunch);
	}

	/**
	 * 初めてAppが起動時、時間を取得する
	 *
	 * @param context
	 * @return 時間
	 */
	public static long getRateAppDateFirstLaunch(Context context) {
		// 0 means no first-launch value is stored; the unit of the value is whatever the caller
		// wrote.
		return getLong(context, KEY_PREFS_RATE_DATE_FIRST_LAUNCH, 0);
	}

	
	/**
	 * VersionNameを設定する
	 *
	 * @param context
	 * @param versionName
	 * @return 設定成功したフラグ
	 */
	public static boolean setVersionName(Context context, String versionName) {
		// Uses a key separate from setLastVersion, so the two version strings never overwrite each
		// other.
		return putString(context, KEY_PREFS_VERSION_NAME, versionName);
	}

	/**
	 * 保存されたVersionNameを取得する
	 *
	 * @param context
	 * @return 保存されたVersionName
	 */
	public static String getVersionName(Context context) {
		// Returns an empty string when no version name has been saved.
		return getString(context, KEY_PREFS_VERSION_NAME, "");
	}
	
	/**
	 * MediaDBのfilePathを置き換えるかどうかの判定をするためのフラグを設定する
	 *
	 * @param context
	 * @param isReplacePath
	 * @return 設定成功したフラグ
	 */
	public static boolean setIsReplacePath(Context context, boolean isReplacePath) {
		return putBoolean(context, KEY_PREFS_IS_REPLACE_PATH, isReplacePath);
	}

	/**
	 * MediaDBのfilePathを置き換えるかどうかの判定をするためのフラグを取得する
	 *
	 * @param context
	 * @return 判定フラグ
	 */
	public static boolean getIsReplacePath(Context context) {
		// Defaults to true, so the filePath replacement check applies until false is stored.
		return getBoolean(context, KEY_PREFS_IS_REPLACE_PATH, true);
	}
}
