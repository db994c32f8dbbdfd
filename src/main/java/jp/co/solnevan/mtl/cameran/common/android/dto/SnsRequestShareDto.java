package jp.co.solnevan.mtl.cameran.common.android.dto;

/**
 * SNS投稿リクエスト.
 *
 */
public class SnsRequestShareDto {

	/** 投稿本文 */
	public String message;
}
