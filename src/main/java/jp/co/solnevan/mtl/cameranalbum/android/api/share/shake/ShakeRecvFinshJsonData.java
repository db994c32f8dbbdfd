package jp.co.solnevan.mtl.cameranalbum.android.api.share.shake;

import jp.co.solnevan.mtl.cameranalbum.android.api.CommonJsonData;

/**
 * シェイク共有 受信完了
 */
public class ShakeRecvFinshJsonData extends CommonJsonData {
}
