/*
 * Maps the user settings response, which exposes only the push notification flag through a getter.
 */
package jp.co.solnevan.mtl.cameranalbum.android.api.user;

import jp.co.solnevan.mtl.cameranalbum.android.api.CommonJsonData;

/**
 * ユーザ設定情報の取得
 */
public class UserJsonData extends CommonJsonData {
	/** Push通知フラグ 1:受け取る 0:受け取らない */
	public String pushNotification;

	public String getPushNotification() {
		return pushNotification;
	}
}
