package jp.co.solnevan.mtl.cameranalbum.android.api.share.url;

import jp.co.solnevan.mtl.cameranalbum.android.api.CommonJsonData;

/**
 * URL共有アルバムの有効期限延長
 */
public class UrlAlbumExtensionJsonData extends CommonJsonData {
	/** 有効期限 UTC YYYY-MM-DD HH:II:SS */
	public String expireDatetime;
}
