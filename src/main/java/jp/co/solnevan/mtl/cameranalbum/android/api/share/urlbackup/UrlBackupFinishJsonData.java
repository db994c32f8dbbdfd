package jp.co.solnevan.mtl.cameranalbum.android.api.share.urlbackup;

import jp.co.solnevan.mtl.cameranalbum.android.api.CommonJsonData;

/**
 * URLバックアップ完了
 */
public class UrlBackupFinishJsonData extends CommonJsonData {
}
