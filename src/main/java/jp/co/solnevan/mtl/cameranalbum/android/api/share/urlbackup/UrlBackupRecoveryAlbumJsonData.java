/*
 * Maps one album restored from a URL backup: its name, tag color, skin and cover, plus photo
 * entries that add nothing to PhotoJsonData.
 */
package jp.co.solnevan.mtl.cameranalbum.android.api.share.urlbackup;

import jp.co.solnevan.mtl.cameranalbum.android.api.CommonJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.api.PhotoJsonData;

/**
 * URLバックアップからのアルバム復元
 */
public class UrlBackupRecoveryAlbumJsonData extends CommonJsonData {
	public String albumName;
	public String tagColor;
	public String skinId;
	/** カバー写真 */
	public String cover;
	public Photos[] photos;

	public static class Photos extends PhotoJsonData {
	}
}
