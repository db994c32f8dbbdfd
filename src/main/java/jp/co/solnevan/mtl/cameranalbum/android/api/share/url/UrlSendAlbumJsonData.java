/*
 * Maps the result of creating a URL-shared album: the share ID, the share URL, the invite code and
 * the keyword.
 */
package jp.co.solnevan.mtl.cameranalbum.android.api.share.url;

import jp.co.solnevan.mtl.cameranalbum.android.api.CommonJsonData;

/**
 * URL共有アルバムの作成
 */
public class UrlSendAlbumJsonData extends CommonJsonData {
	public String shareId;
	public String shareUrl;
	public String inviteCd;
	public String keyword;
}
