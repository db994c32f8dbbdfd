package jp.co.solnevan.mtl.cameranalbum.android.api.share.shake;

import jp.co.solnevan.mtl.cameranalbum.android.api.CommonJsonData;

/**
 * シェイク共有 写真送信
 */
public class ShakePhotoSendJsonData extends CommonJsonData {
}
