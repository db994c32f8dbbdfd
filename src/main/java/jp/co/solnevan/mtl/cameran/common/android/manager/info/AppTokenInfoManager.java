/*
 * Names the fifteen string slots (indexes 0 to 14) that hold Twitter, Facebook and Cameran SNS
 * account data, and keeps one process-wide instance of the TokenFileManager subclass that stores
 * them. The file name is built from the app's package name, so a Context must be supplied when the
 * first instance is made.
 */
package jp.co.solnevan.mtl.cameran.common.android.manager.info;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.common.android.manager.TokenFileManager;
import jp.co.solnevan.mtl.cameran.common.android.util.Logger;

/**
 * Cameran Twitter,Facebook速位ｷｰ情報ファイル管理クラス.
 *
 */
public class AppTokenInfoManager extends TokenFileManager {

	/**
	 * Indexes 0 to 5 are the Twitter slots, which TwitterInfoManager reads and writes through
	 * AppTokenInfoManagerCommon.
	 */
	public static int ID_TWITTER_ID = 0;
	public static int ID_TWITTER_TOKEN = 1;
	public static int ID_TWITTER_TOKEN_SECRET = 2;
	public static int ID_TWITTER_SCREEN_NAME = 3;
	public static int ID_TWITTER_USER_NAME = 4;
	public static int ID_TWITTER_USER_IMG = 5;

	public static int ID_FACEBOOK_ID = 6;
	public static int ID_FACEBOOK_TOKEN = 7;
	public static int ID_FACEBOOK_TOKEN_EXPIRE = 8;
	public static int ID_FACEBOOK_SCREEN_NAME = 9;
	public static int ID_FACEBOOK_USER_IMG = 10;

	public static int ID_CAMERAN_SNS_APP_TOKEN = 11;    // Cameran SNSアプリAPI通信用トークン
	public static int ID_CAMERAN_SNS_SIGNUP_ID = 12;    // Cameran SNSアプリ登録ID（通常はTwitter ID or Facebook ID となる。）
	public static int ID_CAMERAN_SNS_NICKNAME = 13;     // Cameran SNSアプリ上に登録したユーザーアイコンのニックネーム
	public static int ID_CAMERAN_SNS_ACCOUNT_ICON_PATH = 14;    // Cameran SNSアプリ上に登録したユーザーアイコンの画像パス

	/**
	 * One past the highest index, 14, and passed to the superclass, so a new slot needs an index
	 * below this value and this value raised to match.
	 */
	public static int ID_MAX = 15;

	private static AppTokenInfoManager sInstance = null;

	private Context mContext = null;

	/**
	 * Constructor.
	 *
	 * @param context
	 */
	public AppTokenInfoManager(Context context) {
		super(".cameranalbumsns", getFileName(context), ID_MAX);
		mContext = context;
	}

	/**
	 * Constructor.
	 */
	public AppTokenInfoManager() {
		this(null);
	}

	/**
	 * Returns the instance made earlier by getInstance(Context); if none exists yet, construction
	 * goes through the no-argument constructor, whose null Context makes getFileName throw.
	 */
	public static synchronized AppTokenInfoManager getInstance() {
		if (sInstance == null) {
			sInstance = new AppTokenInfoManager();
		}
		return sInstance;
	}

	/**
	 * インスタンスを取得.
	 */
	public static synchronized AppTokenInfoManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AppTokenInfoManager(context);
		}
		return sInstance;
	}

	/**
	 * ファイル名取得.
	 * パッケージ名混在ロジックのため、他アプリと連携しない前提。
	 *
	 * @return
	 */
	private static String getFileName(Context context) {
		if (context == null) {
			Logger.e("context is null!!!");
			throw new RuntimeException();
		}
		// For a package named com.example.app the result is ".com.example.app", so each app gets
		// its own file name.
		return "." + context.getPackageName();
	}
}
