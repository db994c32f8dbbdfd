/*
 * Maps the shake-share photo download, whose entries add a sequence number to the shared photo
 * fields.
 */
package jp.co.solnevan.mtl.cameranalbum.android.api.share.shake;

import jp.co.solnevan.mtl.cameranalbum.android.api.CommonJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.api.PhotoJsonData;

/**
 * シェイク共有 写真受信
 */
public class ShakePhotoRecvJsonData extends CommonJsonData {
	public Photos[] photos;

	public static class Photos extends PhotoJsonData {
		/** 写真の連番 */
		public String seq;
	}
}
