/*
 * Receiving-side shake pair result: the share ID plus the album's name, thumbnail, photo and video
 * counts as strings, tag color, skin and cover.
 */
package jp.co.solnevan.mtl.cameranalbum.android.api.share.shake;

import jp.co.solnevan.mtl.cameranalbum.android.api.CommonJsonData;

/**
 * シェイク共有 受信側のペア検索
 */
public class ShakeFindPairRcvJsonData extends CommonJsonData {
	public String shareId;
	public String albumName;
	public String thumbnail;
	public String photoCount;
	public String videoCount;
	public String tagColor;
	public String skinId;
	/** カバー写真 */
	public String cover;
}
