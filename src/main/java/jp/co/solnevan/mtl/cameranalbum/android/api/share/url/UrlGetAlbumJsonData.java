/*
 * Maps a URL-shared album download: share ID, album name, tag color, skin and cover, plus photo
 * entries that add nothing to PhotoJsonData.
 */
package jp.co.solnevan.mtl.cameranalbum.android.api.share.url;

import jp.co.solnevan.mtl.cameranalbum.android.api.CommonJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.api.PhotoJsonData;

/**
 * URL共有アルバムの受信
 */
public class UrlGetAlbumJsonData extends CommonJsonData {
	public String shareId;
	public String albumName;
	public String tagColor;
	public String skinId;
	/** カバー写真 */
	public String cover;
	public Photos[] photos;

	public static class Photos extends PhotoJsonData {
	}
}
