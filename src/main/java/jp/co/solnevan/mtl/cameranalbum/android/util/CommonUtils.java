/*
 * Collects static helpers used across the app: conversion between the API's UTC date strings and
 * local time, dialogs that can be shown even after the activity has saved its state, the user
 * settings API call, launching other apps and store pages, album folder naming, and storage and SD
 * card lookups. Most helpers are independent of each other; the date helpers share parseUTC and
 * the error dialogs share showErrorDialog.
 */
package jp.co.solnevan.mtl.cameranalbum.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import calvizo.core.exception.R2SystemException;
import calvizo.core.util.ApplicationUtil;
import calvizo.core.util.ConfigUtil;
import calvizo.core.util.IOUtil;
import calvizo.core.util.MemoryInfoUtil;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.api.SkinResourceData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.task.CommonApiTask;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;

/**
 * アプリ共通ユーティリティ
 */
public class CommonUtils {

	private static final String TAG = "CommonUtils";

	/** APIの日時書式（UTC） */
	private static final String API_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 端末（EXIF）の日時書式 */
	private static final String LOCAL_DATETIME_FORMAT = "yyyy:MM:dd HH:mm:ss";

	/** 適当アルバムのフォルダ名 */
	private static final String NONAME_FOLDER_NAME = "noname";

	protected CommonUtils() {
	}

	/**
	 * 文字列を連結する
	 */
	public static String concat(String... strs) {
		// A null element is appended as the text "null", as StringBuilder does.
		StringBuilder sb = new StringBuilder();
		for (String s : strs) {
			sb.append(s);
		}
		return sb.toString();
	}

	/**
	 * リクエストコードの比較（Fragment経由の場合は上位16bitが付くので下位16bitで比較）
	 */
	public static boolean equalRequestCode(int requestCode, int code) {
		// Only the low 16 bits are compared: 0x10005 matches code 5.
		return (requestCode & 0xffff) == code;
	}

	/**
	 * dipをピクセルに変換する
	 */
	public static int convertDip2Pixels(Context context, float dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 11dp at density 1.5 is 16.5
		// and becomes 17 pixels.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * タグ色(ARGB)をAPIで送受信する色の値(RGB)にする
	 */
	public static int getColorInteger(int color) {
		// Clearing the alpha byte turns 0xFF336699 into 0x336699.
		return color & 0x00ffffff;
	}

	/**
	 * APIのカバー番号(1始まり)を写真のインデックス(0始まり)にする
	 * @return インデックス（カバー無しは-1）
	 */
	public static int getCoverIndex(String cover) {
		try {
			// "1" gives 0. "0" gives -1, and null or non-numeric text also ends at -1 through
			// NumberFormatException.
			return Integer.parseInt(cover) - 1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * 数値に変換できるか
	 */
	public static boolean isParseDouble(String value) {
		if (value == null) {
			return false;
		}
		try {
			// Anything Double.parseDouble accepts passes, including forms such as "1e3", text with
			// surrounding spaces, and "NaN".
			Double.parseDouble(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * ローカル日時をAPIの日時(UTC)にする
	 */
	public static String LocalTimeToUTC(int year, int month, int day, int hour, int minute, int second) {
		Calendar cal = Calendar.getInstance();
		// clear() zeroes the milliseconds and all other fields, so only the given values count;
		// the month is 1-based here and is shifted to Calendar's 0-based month.
		cal.clear();
		cal.set(year, month - 1, day, hour, minute, second);
		SimpleDateFormat sdf = new SimpleDateFormat(API_DATETIME_FORMAT, Locale.US);
		// The values are read in the device's time zone and printed in UTC: 10:00:00 in a UTC+9
		// zone prints as 01:00:00.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(cal.getTime());
	}

	/**
	 * APIの日時(UTC)をローカル日時（yyyy:MM:dd HH:mm:ss）にする
	 */
	public static String UTCTimeToLocal(String utc) {
		try {
			// The formatter has no zone set, so it prints in the device's zone in the
			// colon-separated EXIF style; unparsable input comes back unchanged.
			return new SimpleDateFormat(LOCAL_DATETIME_FORMAT, Locale.US).format(parseUTC(utc));
		} catch (ParseException e) {
			return utc;
		}
	}

	/**
	 * APIの日時(UTC)から基準時刻までのミリ秒（過ぎていれば負）
	 */
	public static long getTimeMillis(String utc, long baseTime) {
		try {
			// Positive while the UTC time is still ahead of baseTime; null or unparsable input
			// returns -1.
			return parseUTC(utc) - baseTime;
		} catch (ParseException e) {
			return -1;
		}
	}

	private static long parseUTC(String utc) throws ParseException {
		if (utc == null) {
			// Throwing here lets callers handle null and malformed text in the same catch.
			throw new ParseException("null", 0);
		}
		SimpleDateFormat sdf = new SimpleDateFormat(API_DATETIME_FORMAT, Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// parse needs only a matching prefix, so text with extra characters after a valid date can
		// still be accepted.
		return sdf.parse(utc).getTime();
	}

	/**
	 * 言語コード
	 */
	public static String getLocaleCd() {
		// Language only, such as "ja", without the country part.
		return Locale.getDefault().getLanguage();
	}

	/**
	 * 言語ごとの文字列から端末の言語のもの（無ければ英語）を取得する
	 */
	public static String getLocaleString(HashMap<String, String> localeStrs) {
		if (localeStrs == null) {
			return null;
		}
		String ret = localeStrs.get(getLocaleCd());
		// Falls back to the "en" entry when the device language has none, and returns null when
		// neither exists.
		return ret != null ? ret : localeStrs.get(Locale.ENGLISH.getLanguage());
	}

	/**
	 * アプリのバージョン名
	 */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}

	public static String getTwitterConsumerKey() {
		return Const.TWITTER_CONSUMER_KEY;
	}

	public static String getTwitterConsumerSecret() {
		return Const.TWITTER_CONSUMER_SECRET;
	}

	/**
	 * アプリが使えるメモリ(Byte)
	 */
	public static long getAvailMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass is in megabytes; the long literals keep large values from overflowing
		// int, and 64 becomes 67108864.
		return am.getMemoryClass() * 1024L * 1024L;
	}

	/**
	 * メモリ状況をログに出す（デバッグ時）
	 */
	public static void showMemoryLog() {
		if (ConfigUtil.isDebug()) {
			Log.d(TAG, "memory used:" + MemoryInfoUtil.getAppUsed() + " max:" + MemoryInfoUtil.getAppMax());
		}
	}

	/**
	 * プロセスを終了する（デバッグビルドのみ）
	 */
	public static void killProcess(Context context) {
		if (context != null && ApplicationUtil.isDebuggable(context)) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * アプリがバックグラウンドに回ったか
	 */
	@SuppressWarnings("deprecation")
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is checked; the app counts as backgrounded when that task's
		// top activity belongs to another package, and missing task info counts as foreground.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
			return !tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
		}
		return false;
	}

	/**
	 * ネットワークに接続しているか
	 */
	public static boolean isConnected(Context context) {
		return ApplicationUtil.isNetworkConnected(context);
	}

	/**
	 * 未接続なら接続エラーダイアログを出す
	 * @return 未接続ならtrue
	 */
	public static boolean showConnectError(BaseFragmentActivity activity) {
		// Returns true only when offline, after showing the dialog, so callers can stop as soon as
		// they get true.
		if (isConnected(activity)) {
			return false;
		}
		showConnectErrorDialog(activity);
		return true;
	}

	/**
	 * 接続エラーダイアログを出す
	 */
	public static void showConnectErrorDialog(BaseFragmentActivity activity) {
		showErrorDialog(activity, R.drawable.dialog_icon_network, null);
	}

	/**
	 * APIのエラー（error.desc）をダイアログで出す
	 */
	public static void showApiErrorDialog(BaseFragmentActivity activity, String result) {
		String desc = null;
		try {
			// Reads error.desc from the response; a missing key or invalid JSON leaves desc null,
			// which shows the default request-error text.
			JSONObject error = new JSONObject(result).optJSONObject("error");
			if (error != null) {
				desc = error.optString("desc", null);
			}
		} catch (JSONException e) {
		}
		showErrorDialog(activity, R.drawable.dialog_icon_error, desc);
	}

	private static void showErrorDialog(BaseFragmentActivity activity, int icon, String msg) {
		if (activity == null) {
			return;
		}
		if (msg == null || msg.length() == 0) {
			msg = activity.getString(R.string.requesterror_default);
		}
		// Back presses and outside touches do not dismiss this dialog.
		DialogIconMessageButton dialog = DialogIconMessageButton.getInstance(icon, msg, null);
		dialog.setCancelable(false);
		showDialogFragmentOnBackGround(activity, dialog);
	}

	public static void showDialogFragmentOnBackGround(BaseFragmentActivity activity, DialogFragment dialog) {
		showDialogFragmentOnBackGround(activity, dialog, "dialog");
	}

	/**
	 * 画面がバックグラウンドでも（状態保存後でも）DialogFragmentを表示する
	 */
	public static void showDialogFragmentOnBackGround(BaseFragmentActivity activity, DialogFragment dialog, String tag) {
		// A finishing activity is skipped, and so is a dialog that is already added, so the same
		// instance is never added twice.
		if (activity == null || activity.isFinishing() || dialog.isAdded()) {
			return;
		}
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		ft.add(dialog, tag);
		// commitAllowingStateLoss lets this run after onSaveInstanceState, where commit would
		// throw; the dialog may then be lost if the activity is recreated.
		ft.commitAllowingStateLoss();
	}

	/**
	 * ユーザ設定情報をAPIに登録する
	 * @param pushNotification Push通知フラグ
	 */
	public static void sendUserInfoApi(BaseFragmentActivity activity, String pushNotification,
			CommonApiTask.OnSuccessTask onSuccessTask, CommonApiTask.OnFailedTask onFailedTask,
			CommonApiTask.OnConnectErrorTask onConnectErrorTask, CommonApiTask.OnCommonTask onCommonTask) {
		Context context = activity.getApplicationContext();
		// The offset in seconds at the current moment, so daylight saving is included: UTC+9 gives
		// 32400.
		int gmtOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
		CommonApiTask task = new CommonApiTask(activity, "https://api.photo-album.example/v1/user");
		// The registration ID is read from preferences, so any new ID must be saved before this
		// call.
		task.setParams(ParamUtil.getUserset(context, SharedPreferencesHelper.getRegistrationId(context), getLocaleCd(),
				String.valueOf(gmtOffset), "2", getAppVersion(context), pushNotification));
		task.setOnSuccessTask(onSuccessTask);
		task.setOnFailedTask(onFailedTask);
		task.setOnConnectErrorTask(onConnectErrorTask);
		task.setOnCommonTask(onCommonTask);
		task.execute();
	}

	/**
	 * アプリがインストールされているか
	 */
	public static boolean isInstalledApp(Context context, String packageName) {
		// A null package name counts as not installed and never reaches the package manager.
		if (packageName == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Playストアを開く
	 */
	public static void gotoPlayStroe(Activity activity, String url) {
		try {
			// When no app can handle the URL, nothing happens.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * 他アプリを起動する（未インストールならPlayストア）
	 */
	public static void gotoOtherApp(Activity activity, String appPackage, String appActivityClass) {
		// An installed app is launched by its explicit component; otherwise the store page for the
		// package is opened.
		if (isInstalledApp(activity, appPackage)) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClassName(appPackage, appActivityClass);
			activity.startActivity(intent);
		} else {
			gotoPlayStroe(activity, "market://details?id=" + appPackage);
		}
	}

	/**
	 * テキストを共有する
	 */
	public static void shareIntent(Activity activity, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser always lets the user pick the target app, and it has no title.
		activity.startActivity(Intent.createChooser(intent, null));
	}

	/**
	 * テキストをクリップボードにコピーする
	 */
	public static void textCopyToClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/**
	 * URIの「スキーム://ホスト」
	 */
	public static String getShemeHostString(Uri uri) {
		// The port, path and query are dropped.
		return uri.getScheme() + "://" + uri.getHost();
	}

	/**
	 * Viewの画像・背景を外す（子Viewも）
	 */
	@SuppressWarnings("deprecation")
	public static void cleanupView(View view) {
		if (view == null) {
			return;
		}
		// Image and background drawables are cleared on this view and, through recursion, on every
		// descendant.
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		view.setBackgroundDrawable(null);
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++) {
				cleanupView(vg.getChildAt(i));
			}
		}
	}

	@SuppressWarnings("deprecation")
	public static void setViewBackgroundDrawable(View view, Drawable drawable) {
		view.setBackgroundDrawable(drawable);
	}

	/**
	 * ビットマップを指定サイズのViewの背景にする
	 */
	public static void setViewBackgroundBitmap(Context context, View view, Bitmap bmp, int width, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// The new size is written only into existing layout params; a view without params keeps
		// its size and just gets the background.
		if (lp != null) {
			lp.width = width;
			lp.height = height;
		}
		setViewBackgroundDrawable(view, new BitmapDrawable(context.getResources(), bmp));
	}

	/**
	 * PullToRefreshの文字色を現在のスキンに合わせる
	 */
	public static void setPullToRefreshViewTextColor(Context context, PullToRefreshListView view) {
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i) instanceof TextView) {
				// Only direct TextView children are recolored, using the grid cell text color of
				// the current skin.
				SkinResourceData resData = SkinUtil.getResData(context, SharedPreferencesHelper.getCurrentSkin(context));
				((TextView) view.getChildAt(i)).setTextColor(SkinUtil.getColor(resData.getOptions().getGrid_cell_text_color()));
			}
		}
	}

	/**
	 * アルバム名として使えない文字を除く
	 * @return フォルダ名（使えない場合は空文字）
	 */
	public static String toAlbumFolderName(String name) {
		if (name == null) {
			return "";
		}
		// Removes backslashes, slashes, colons, asterisks, question marks, double quotes, angle
		// brackets, pipes and control characters, then trims.
		String ret = name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "").trim();
		// Leading dots are stripped and the result is trimmed again: "  ..my:album? " becomes
		// "myalbum", and a name made only of dots becomes empty.
		return ret.replaceFirst("^\\.+", "").trim();
	}

	/**
	 * 重複回避の連番（getNoExistsPathが付けた"(n)"）を除いたフォルダ名
	 */
	public static String getCoordinatedFolderName(String folderName) {
		if (folderName == null) {
			return null;
		}
		// Only one trailing suffix is removed: "Trip(2)" gives "Trip", and "Trip(1)(2)" gives
		// "Trip(1)".
		return folderName.replaceFirst("\\(\\d+\\)$", "");
	}

	/**
	 * 存在しない（アルバム未登録の）パスを取得する。既にあれば"(n)"を付ける
	 */
	public static String getNoExistsPath(Context context, String path) {
		String cid = SharedPreferencesHelper.getSdCardCID(context);
		String ret = path;
		// The counter is appended to the original path each time, so the candidates go path,
		// path(1), path(2), and a path is free only when neither a file nor a registered album
		// uses it.
		for (int i = 1; new File(ret).exists() || DaoAddedAlbum.getAlbum(context, cid, ret) != null; i++) {
			ret = path + "(" + i + ")";
		}
		return ret;
	}

	/**
	 * 適当アルバム（未分類）のフォルダパス
	 */
	public static String getNoNameFolderPath(Context context) {
		return Const.ALBUM_FOLDER_PATH + "/" + NONAME_FOLDER_NAME;
	}

	/**
	 * 旧サムネイルキャッシュのフォルダパス
	 */
	public static String getDiskCacheThumbnailPath(Context context) {
		return FileUtil.getSDCardAppPath(context) + ".thumbnail";
	}

	/**
	 * 画像を探すストレージのパス
	 */
	public static ArrayList<String> getStorageDirs() {
		ArrayList<String> dirs = new ArrayList<String>();
		// The primary external storage always comes first; each SECONDARY_STORAGE entry is added
		// only if it is an existing directory.
		dirs.add(Environment.getExternalStorageDirectory().getPath());
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary != null) {
			for (String dir : secondary.split(":")) {
				if (new File(dir).isDirectory()) {
					dirs.add(dir);
				}
			}
		}
		return dirs;
	}

	/**
	 * SDカードのCIDをプリファレンスに保存する
	 */
	public static void setSdCardCid(Context context) {
		String cid = "";
		// mmcblk1 is tried before mmcblk0, and the first non-blank value wins.
		for (String dev : new String[] { "mmcblk1", "mmcblk0" }) {
			try {
				cid = readFile(context, "/sys/block/" + dev + "/device/cid", 64);
			} catch (IOException e) {
			}
			// A missing file gives null and a read error keeps the previous value, so both cases
			// fall through to the next device.
			if (cid != null && cid.trim().length() > 0) {
				break;
			}
		}
		// When neither device can be read, an empty string is stored.
		SharedPreferencesHelper.setSdCardCId(context, cid == null ? "" : cid.trim());
	}

	/**
	 * ファイルを読む
	 * @param size 読む最大バイト数
	 * @return 内容（ファイルが無ければnull）
	 */
	public static String readFile(Context context, String path, int size) throws IOException {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		FileInputStream fis = new FileInputStream(file);
		try {
			byte[] buf = new byte[size];
			// A single read call returns at most size bytes and possibly fewer; an empty file
			// returns "".
			int len = fis.read(buf);
			return len < 0 ? "" : new String(buf, 0, len, "UTF-8");
		} finally {
			IOUtil.closeQuietly(fis);
		}
	}

	/**
	 * ファイルに文字列を保存する
	 */
	public static void saveFile(Context context, String path, String data) throws R2SystemException {
		File file = new File(path);
		// Parent folders are created first, so the write does not fail on a missing directory.
		file.getParentFile().mkdirs();
		FileUtil.write(data, "UTF-8", file);
	}
}
