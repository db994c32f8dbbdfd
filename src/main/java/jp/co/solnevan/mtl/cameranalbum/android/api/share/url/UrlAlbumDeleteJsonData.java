package jp.co.solnevan.mtl.cameranalbum.android.api.share.url;

import jp.co.solnevan.mtl.cameranalbum.android.api.CommonJsonData;

/**
 * URL共有アルバムの削除
 */
public class UrlAlbumDeleteJsonData extends CommonJsonData {
}
