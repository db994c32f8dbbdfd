/*
 * Maps the album registration step of a URL backup, which returns only the backup album ID.
 */
package jp.co.solnevan.mtl.cameranalbum.android.api.share.urlbackup;

import jp.co.solnevan.mtl.cameranalbum.android.api.CommonJsonData;

/**
 * URLバックアップ アルバム登録
 */
public class UrlBackupAlbumJsonData extends CommonJsonData {
	public String backupAlbumId;
}
