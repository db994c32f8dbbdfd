package jp.co.solnevan.mtl.cameran.common.android.dto;

/**
 * SNSユーザー情報（AbstractSnsManager.ApiRequestCallback#onSuccess で渡される）.
 *
 */
public class SnsUserInfoDto {
}
