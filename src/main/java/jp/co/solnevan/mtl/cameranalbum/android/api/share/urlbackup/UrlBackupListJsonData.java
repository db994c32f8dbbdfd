/*
 * Maps the URL backup list; each Backups entry holds one backup's ID, recovery URL, password and
 * time, plus its album, photo and video counts, all as strings.
 */
package jp.co.solnevan.mtl.cameranalbum.android.api.share.urlbackup;

import jp.co.solnevan.mtl.cameranalbum.android.api.CommonJsonData;

/**
 * URLバックアップ一覧
 */
public class UrlBackupListJsonData extends CommonJsonData {
	public Backups[] backups;

	/**
	 * バックアップ
	 */
	public static class Backups {
		public String backupId;
		public String recoveryUrl;
		public String password;
		public String backupDatetime;
		public String albumCount;
		public String photoCount;
		public String videoCount;

		/**
		 * Builds an entry from its seven values, assigned in parameter order.
		 */
		public Backups(String backupId, String recoveryUrl, String password, String backupDatetime,
				String albumCount, String photoCount, String videoCount) {
			this.backupId = backupId;
			this.recoveryUrl = recoveryUrl;
			this.password = password;
			this.backupDatetime = backupDatetime;
			this.albumCount = albumCount;
			this.photoCount = photoCount;
			this.videoCount = videoCount;
		}
	}
}
