package jp.co.solnevan.mtl.cameranalbum.android.api;

import java.util.HashMap;

/**
 * Holds one skin-list response: a status, an error, the skin array and a total count. Error and
 * SkinApiInfoData are inner (non-static) classes, so each of their instances needs an enclosing
 * SkinApiData to be created.
 */
public class SkinApiData {
	/** 通信ステータス */
	private String status;
	/** エラー情報 */
	private Error error;
	/** スキン情報 */
	private SkinApiInfoData[] skins;
	/** スキン総数 */
	private int count;
	
	/**
	 * Returns the status string exactly as set. It is null until setStatus is called.
	 */
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return エラー情報
	 */
	public Error getError() {
		// Inside SkinApiData the simple name Error means the nested SkinApiData.Error, which hides
		// java.lang.Error. Code and desc stay null until set.
		return error;
	}
	/**
	 * @param error エラー情報
	 */
	public void setError(Error error) {
		this.error = error;
	}
	/**
	 * @return スキン情報
	 */
	public SkinApiInfoData[] getSkin() {
		// The accessor pair is named getSkin/setSkin while the field is skins, so bean-style
		// property lookup sees "skin", not "skins". The array itself is returned, so writing to
		// its slots changes this object.
		return skins;
	}
	/**
	 * @param skins スキン情報
	 */
	public void setSkin(SkinApiInfoData[] skins) {
		this.skins = skins;
	}
	/**
	 * @return スキン総数
	 */
	public int getCount() {
		// Count is stored apart from skins.length, and nothing here keeps the two equal. It is 0
		// when never set.
		return count;
	}
	/**
	 * @param count スキン総数
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * エラー情報
	 */
	public class Error {
		/** エラーコード */
		private String code;
		/** エラーメッセージ */
		private String desc;

		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {	
			this.desc = desc;
		}
	}

	/**
	 * スキン情報
	 */
	public class SkinApiInfoData {

		/**
		 * Per-skin record with its own status and error, separate from the response-level ones.
		 * Unset object fields are null and unset ints are 0.
		 */
		private String status;
		/** エラー情報 */
		private Error error;
		/** スキンID */
		private String skinId;
		/** スキン表示順 */
		private int viewOrder;
		/** スキン名 */
		private HashMap<String, String> skinName;
		/** スキン説明 */
		private HashMap<String, String> skinDesc;
		/** スキンのデータサイズ Byte */
		private int skinSize;
		/** サムネイル画像CDN URL */
		private String thumbnail;
		/** プレビュー画像CDN URL */
		private String preview;
		/** スキンファイルのDown URL */
		private HashMap<String, String> url;
		//アンロック条件
		/** アンロック方法 */
		private String lock;
		/** ロック解除タイトル */
		private HashMap<String, String> unlockTitle;
		/** ロック解除メッセージ */
		private HashMap<String, String> unlockMessage;
		/** ロック解除 アンロック用のURLアドレス */
		private HashMap<String, String> unlockURL;
		/** ロックバナー画像 */
		private HashMap<String, String> unlockImage;
		/** アンロックするアプリ名 */
		private String appURLScheme;
		/** アプリインストール用アプリパッケージ */
		private String appPackage ;
		/** 公開解除フラグ */
		private String invalid;
		/** 公開期間 終了日時 YYYY-MM-DD HH:II:SS */
		private String endDatetime;
		/** スキン最終更新日時 YYYY-MM-DD HH:II:SS */
		private String skinLastUpdate;
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		/**
		 * @return エラー情報
		 */
		public Error getError() {
			return error;
		}
		/**
		 * @param error エラー情報
		 */
		public void setError(Error error) {
			this.error = error;
		}
		/**
		 * @return スキンID
		 */
		public String getSkinId() {
			return skinId;
		}
		/**
		 * @param skinId スキンID
		 */
		public void setSkinId(String skinId) {
			this.skinId = skinId;
		}
		/**
		 * @return スキン表示順
		 */
		public int getViewOrder() {
			// When no order is set the value defaults to 0, so such skins tie with any skin given
			// order 0.
			return viewOrder;
		}
		/**
		 * @param viewOrder スキン表示順
		 */
		public void setViewOrder(int viewOrder) {
			this.viewOrder = viewOrder;
		}
		/**
		 * @return スキン名
		 */
		public HashMap<String, String> getSkinName() {
			// The map is handed out as stored, not copied. HashMap.get returns null for an absent
			// key, and the map itself is null if never set.
			return skinName;
		}
		/**
		 * @param skinName スキン名
		 */
		public void setSkinName(HashMap<String, String> skinName) {
			this.skinName = skinName;
		}
		/**
		 * @return スキン説明
		 */
		public HashMap<String, String> getSkinDesc() {
			return skinDesc;
		}
		/**
		 * @param skinDesc スキン説明
		 */
		public void setSkinDesc(HashMap<String, String> skinDesc) {
			this.skinDesc = skinDesc;
		}
		/**
		 * @return スキンのデータサイズ Byte
		 */
		public int getSkinSize() {
			// The size in bytes is held as an int, which caps it at 2,147,483,647 bytes (about 2
			// GiB). It is 0 when unset.
			return skinSize;
		}
		/**
		 * @param skinSize スキンのデータサイズ Byte
		 */
		public void setSkinSize(int skinSize) {
			this.skinSize = skinSize;
		}
		/**
		 * @return サムネイル画像CDN URL
		 */
		public String getThumbnail() {
			return thumbnail;
		}
		/**
		 * @param thumbnail サムネイル画像CDN URL
		 */
		public void setThumbnail(String thumbnail) {
			this.thumbnail = thumbnail;
		}
		/**
		 * @return プレビュー画像CDN URL
		 */
		public String getPreview() {
			return preview;
		}
		/**
		 * @param preview プレビュー画像CDN URL
		 */
		public void setPreview(String preview) {
			this.preview = preview;
		}
		/**
		 * @return スキンファイルのDown URL
		 */
		public HashMap<String, String> getUrl() {
			return url;
		}
		/**
		 * @param url スキンファイルのDown URL
		 */
		public void setUrl(HashMap<String, String> url) {
			this.url = url;
		}
		/**
		 * @return アンロック方法
		 */
		public String getLock() {
			return lock;
		}
		/**
		 * @param lock アンロック方法
		 */
		public void setLock(String lock) {
			this.lock = lock;
		}
		/**
		 * @return ロック解除タイトル
		 */
		public HashMap<String, String> getUnlockTitle() {
			return unlockTitle;
		}
		/**
		 * @param unlockTitle ロック解除タイトル
		 */
		public void setUnlockTitle(HashMap<String, String> unlockTitle) {
			this.unlockTitle = unlockTitle;
		}
		/**
		 * @return ロック解除メッセージ
		 */
		public HashMap<String, String> getUnlockMessage() {
			return unlockMessage;
		}
		/**
		 * @param unlockMessage ロック解除メッセージ
		 */
		public void setUnlockMessage(HashMap<String, String> unlockMessage) {
			this.unlockMessage = unlockMessage;
		}
		/**
		 * @return ロック解除 アンロック用のURLアドレス
		 */
		public HashMap<String, String> getUnlockURL() {
			return unlockURL;
		}
		/**
		 * @param unlockURL ロック解除 アンロック用のURLアドレス
		 */
		public void setUnlockURL(HashMap<String, String> unlockURL) {
			this.unlockURL = unlockURL;
		}
		/**
		 * @return ロックバナー画像
		 */
		public HashMap<String, String> getUnlockImage() {
			return unlockImage;
		}
		/**
		 * @param unlockImage ロックバナー画像
		 */
		public void setUnlockImage(HashMap<String, String> unlockImage) {
			this.unlockImage = unlockImage;
		}
		/**
		 * @return アンロックするアプリ名
		 */
		public String getAppURLScheme() {
			return appURLScheme;
		}
		/**
		 * @param appURLScheme アンロックするアプリ名
		 */
		public void setAppURLScheme(String appURLScheme) {
			this.appURLScheme = appURLScheme;
		}
		/**
		 * @return アプリインストール用アプリパッケージ
		 */
		public String getAppPackage() {
			return appPackage;
		}
		/**
		 * @param appPackage アプリインストール用アプリパッケージ
		 */
		public void setAppPackage(String appPackage) {
			this.appPackage = appPackage;
		}
		/**
		 * @return 公開解除フラグ
		 */
		public String getInvalid() {
			// The flag is kept as a String, not a boolean. This class does not interpret its
			// values.
			return invalid;
		}
		/**
		 * @param invalid 公開解除フラグ
		 */
		public void setInvalid(String invalid) {
			this.invalid = invalid;
		}
		/**
		 * @return 公開期間 終了日時 YYYY-MM-DD HH:II:SS
		 */
		public String getEndDatetime() {
			// The end time is kept as raw text. While values keep the fixed, zero-padded
			// YYYY-MM-DD HH:II:SS form, plain string comparison orders them by time.
			return endDatetime;
		}
		/**
		 * @param endDatetime 公開期間 終了日時 YYYY-MM-DD HH:II:SS
		 */
		public void setEndDatetime(String endDatetime) {
			this.endDatetime = endDatetime;
		}
		/**
		 * @return スキン最終更新日時 YYYY-MM-DD HH:II:SS
		 */
		public String getSkinLastUpdate() {
			return skinLastUpdate;
		}
		/**
		 * @param skinLastUpdate スキン最終更新日時 YYYY-MM-DD HH:II:SS
		 */
		public void setSkinLastUpdate(String skinLastUpdate) {
			this.skinLastUpdate = skinLastUpdate;
		}
	}
}
