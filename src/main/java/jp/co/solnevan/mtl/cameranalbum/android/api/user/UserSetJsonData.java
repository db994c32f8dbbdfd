package jp.co.solnevan.mtl.cameranalbum.android.api.user;

import jp.co.solnevan.mtl.cameranalbum.android.api.CommonJsonData;

/**
 * ユーザ設定情報の登録
 */
public class UserSetJsonData extends CommonJsonData {
}
