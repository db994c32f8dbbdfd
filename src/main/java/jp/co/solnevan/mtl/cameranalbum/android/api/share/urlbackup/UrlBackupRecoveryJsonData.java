/*
 * Maps a URL backup recovery: the password check result, the album and photo totals as strings,
 * and the IDs of the backed-up albums.
 */
package jp.co.solnevan.mtl.cameranalbum.android.api.share.urlbackup;

import jp.co.solnevan.mtl.cameranalbum.android.api.CommonJsonData;

/**
 * URLバックアップからの復元
 */
public class UrlBackupRecoveryJsonData extends CommonJsonData {
	/** パスワード認証結果 */
	public boolean auth;
	public String albumCount;
	public String photoCount;
	public Albums[] albums;

	public static class Albums {
		public String backupAlbumId;
	}
}
