package jp.co.solnevan.mtl.cameranalbum.android.api.share.urlbackup;

import jp.co.solnevan.mtl.cameranalbum.android.api.CommonJsonData;

/**
 * URLバックアップ 写真登録
 */
public class UrlBackupPhotoJsonData extends CommonJsonData {
}
