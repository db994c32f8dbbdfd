package jp.co.solnevan.mtl.cameranalbum.android.api.share.url;

import jp.co.solnevan.mtl.cameranalbum.android.api.CommonJsonData;

/**
 * URL共有アルバムへの写真送信
 */
public class UrlPostAlbumJsonData extends CommonJsonData {
}
