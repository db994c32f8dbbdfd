package jp.co.solnevan.mtl.cameranalbum.android.api;

/**
 * API共通の応答項目
 */
public class CommonJsonData {
	/** 通信ステータス 1:OK 0:エラー */
	public String status;
	/** エラー情報 */
	public Error error;

	/**
	 * エラー情報
	 */
	public static class Error {
		/** エラーコード */
		public String code;
		/** エラーメッセージ */
		public String desc;
	}
}
