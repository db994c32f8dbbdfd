/*
 * Reply shape for the URL-shared album list: the common status and error fields plus one entry per
 * album.
 */
package jp.co.solnevan.mtl.cameranalbum.android.api.share.url;

import jp.co.solnevan.mtl.cameranalbum.android.api.CommonJsonData;

/**
 * URL共有アルバム一覧
 */
public class UrlAlbumListPageJsonData extends CommonJsonData {
	public Albums[] albums;

	/**
	 * 共有アルバム
	 */
	public static class Albums {
		public String shareId;
		public String shareUrl;
		public String albumName;
		public String thumbnail;
		/**
		 * Counts arrive as strings and need parsing before any arithmetic.
		 */
		public String photoCount;
		public String videoCount;
		/** 有効期限 UTC YYYY-MM-DD HH:II:SS */
		public String expireDatetime;
	}
}
