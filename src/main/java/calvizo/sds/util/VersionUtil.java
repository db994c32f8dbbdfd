/*
 * Compares dotted version strings segment by segment as integers, returning 1 when the second is
 * newer; NotificationUtil uses it to pick server versions above the installed one.
 */
package calvizo.sds.util;

import android.util.Log;

import calvizo.core.util.ConfigUtil;

/**
 * バージョンに関する文字列の操作や比較を行うユーティリティ
 *
 */
public class VersionUtil {

	/**
	 * バージョン文字列を大小比較するための分割文字列の正規表現
	 */
	private static final String VERSION_SPLIT_REGEX = "\\.";

	protected VersionUtil() { }

	/**
	 * バージョン文字列同士を比較する
	 *
	 * @param versionStr1
	 * @param versionStr2
	 * @return 同じ場合は"0"、versionStr1が大きい場合は"-1"、versionStr2が大きい場合は"1"を返す
	 */
	public static int compareVersion(String versionStr1, String versionStr2) {
	    // どちらかがnullの場合は"-1"を返す
		if (versionStr1 == null || versionStr2 == null) {
			return -1;
		}

		// 完全一致
		if (versionStr1.equals(versionStr2)) {
			return 0;
		}

		// 分割 “1.2.3" → "1"(0),"2"(1),"3"(2) のString型配列になる
		String[] values1 = versionStr1.split(VERSION_SPLIT_REGEX);
		String[] values2 = versionStr2.split(VERSION_SPLIT_REGEX);
		// 桁数が異なる場合は少ない方の桁数まで比較
		int size = Math.min(values1.length, values2.length);
		for (int index = 0; index < size; index++) {
			// Non-digits are dropped and an empty result counts as 0, so 1a gives 1 and beta gives
			// 0. A segment beyond int range throws NumberFormatException.
			String v1Str = values1[index].replaceAll("[^0-9]", "");
			String v2Str = values2[index].replaceAll("[^0-9]", "");
			int v1Num = v1Str.isEmpty() ? 0 : Integer.parseInt(v1Str);
			int v2Num = v2Str.isEmpty() ? 0 : Integer.parseInt(v2Str);

			if (v1Num > v2Num) {
			    // values1が大きい場合
				if (ConfigUtil.isDebug()) {
					Log.d("r2core", "no update");
				}
				return -1;
			} else if (v1Num < v2Num) {
			 // values2が大きい場合
				if (ConfigUtil.isDebug()) {
					Log.d("r2core", "hasNewVersion");
				}
				return 1;
			}
		}

		// versionStr1のほうが桁が少ない場合、
		if (values1.length < values2.length) {
			// Only a shorter first string wins here: (1.2, 1.2.1) gives 1, but (1.2.1, 1.2) falls
			// through to 0.
			return 1;
		}
		return 0;
	}
}
