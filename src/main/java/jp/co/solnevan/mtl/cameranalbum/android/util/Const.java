/*
 * Builds the app's fixed storage paths from the external storage root, read once when the class
 * loads, plus fixed string settings. Gallery-visible albums live under ALBUM_FOLDER_PATH, while
 * trash, metadata, web cache, the share thumbnail and the device ID file all sit under the
 * dot-prefixed APP_FOLDER_PATH. ImageManager uses these prefixes to keep app-internal files out of
 * album scans.
 */
package jp.co.solnevan.mtl.cameranalbum.android.util;

import android.os.Environment;

/**
 * アプリ定数クラス
 */
public class Const {

	/** 外部ストレージ */
	private static final String EXTERNAL_PATH = Environment.getExternalStorageDirectory().getPath();

	/** アルバムフォルダ */
	public static final String ALBUM_FOLDER_PATH = EXTERNAL_PATH + "/CameranAlbum";

	/** アプリ用フォルダ（スキン等、ギャラリーに出さないもの） */
	public static final String APP_FOLDER_PATH = EXTERNAL_PATH + "/.cameranalbum";

	/** ゴミ箱フォルダ */
	public static final String TRASH_FOLDER_PATH = APP_FOLDER_PATH + "/trash";

	/** メタデータ（他アプリアイコン）フォルダ */
	public static final String METADATA_FOLDER_PATH = APP_FOLDER_PATH + "/metadata";

	/** Web画像キャッシュフォルダ */
	public static final String WEBCACHE_FOLDER_PATH = APP_FOLDER_PATH + "/webcache";

	/** 共有用サムネイルファイル */
	public static final String SHARE_THMBNAIL_FILE = APP_FOLDER_PATH + "/share_thumbnail.jpg";

	/** デバイスIDファイル */
	public static final String UUID_FILE_PATH = APP_FOLDER_PATH + "/uuid";

	/** Twitter Consumer Key */
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";

	/** Twitter Consumer Secret */
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/** GCM Sender ID（Google APIs のプロジェクト番号） */
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Protected so the constants class is not instantiated from outside the package but can still
	 * be subclassed.
	 */
	protected Const() {
	}
}
