/*
 * Maps the start of a URL backup, which returns the backup ID and its recovery URL.
 */
package jp.co.solnevan.mtl.cameranalbum.android.api.share.urlbackup;

import jp.co.solnevan.mtl.cameranalbum.android.api.CommonJsonData;

/**
 * URLバックアップ開始
 */
public class UrlBackupJsonData extends CommonJsonData {
	public String backupId;
	public String recoveryUrl;
}
