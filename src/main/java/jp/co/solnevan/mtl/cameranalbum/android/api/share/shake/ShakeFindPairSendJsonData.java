/*
 * Sending-side shake pair result, which adds only the share ID to the common response fields.
 */
package jp.co.solnevan.mtl.cameranalbum.android.api.share.shake;

import jp.co.solnevan.mtl.cameranalbum.android.api.CommonJsonData;

/**
 * シェイク共有 送信側のペア検索
 */
public class ShakeFindPairSendJsonData extends CommonJsonData {
	public String shareId;
}
