/*
 * Holds the status code of an SNS post result, set once through the constructor.
 */
package jp.co.solnevan.mtl.cameran.common.android.dto;

/**
 * SNS投稿結果.
 *
 */
public class SnsResponseShareDto {

	/** 結果ステータス（0:失敗 1:成功 4:要再ログイン） */
	public int status;

	public SnsResponseShareDto(int status, String message) {
		this.status = status;
	}
}
