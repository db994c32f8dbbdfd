/*
 * Wraps the base toast helper: the resource-id variant skips a null context, while the text
 * variant forwards every call under the class lock.
 */
package jp.co.solnevan.mtl.cameran.common.android.util;

import android.content.Context;

public class ToastUtil extends calvizo.core.util.ToastUtil {

	public static void showToast(Context context, int resId) {

		if (context != null) {
			calvizo.core.util.ToastUtil.showToast(context, resId);
		}
	}

	public synchronized static void showToast(Context context, String text) {
		calvizo.core.util.ToastUtil.showToast(context, text);
	}
}
