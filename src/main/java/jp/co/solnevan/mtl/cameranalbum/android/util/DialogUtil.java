/*
 * Adds a dialog-show helper that quietly skips null or already-visible dialogs and windows that
 * can no longer host one.
 */
package jp.co.solnevan.mtl.cameranalbum.android.util;

import android.app.Dialog;
import android.view.WindowManager;

/**
 * ダイアログユーティリティ
 */
public class DialogUtil extends calvizo.core.util.DialogUtil {

	protected DialogUtil() {
	}

	/**
	 * ダイアログを表示する（表示中・表示先の画面が無い場合は何もしない）
	 * @param dialog ダイアログ
	 */
	public static void showDialog(Dialog dialog) {
		if (dialog == null || dialog.isShowing()) {
			return;
		}
		// BadTokenException is swallowed, so showing a dialog for a finished screen does nothing
		// instead of crashing.
		try {
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
		}
	}
}
