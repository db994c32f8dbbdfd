/*
 * Static logging front end over android.util.Log with a default tag. Debug and verbose messages
 * are dropped unless ConfigUtil reports debug mode, while error and exception logs are always
 * written.
 */
package jp.co.solnevan.mtl.cameran.common.android.util;

import android.util.Log;

import calvizo.core.util.ConfigUtil;

/**
 * ログ出力（android.util.Log）.
 * d, v はデバッグ時（{@link ConfigUtil#isDebug()}）のみ出力する。
 * 引数があればメッセージを {@link String#format} の書式として扱う。
 *
 */
public class Logger {

	private static final String TAG = "cameran";

	protected Logger() {
	}

	public static void d(String tag, String format, Object... args) {
		if (ConfigUtil.isDebug()) {
			// The message is only formatted when debug output is on, so disabled calls skip
			// String.format.
			Log.d(tag, format(format, args));
		}
	}

	public static void v(String format, Object... args) {
		v(TAG, format, args);
	}

	public static void v(String tag, String format, Object... args) {
		if (ConfigUtil.isDebug()) {
			Log.v(tag, format(format, args));
		}
	}

	public static void e(String format, Object... args) {
		e(TAG, format, args);
	}

	public static void e(String tag, String format, Object... args) {
		Log.e(tag, format(format, args));
	}

	/**
	 * 例外を出力する.
	 *
	 * @param t
	 */
	public static void exception(Throwable t) {
		// String.valueOf turns a null message into "null"; the stack trace is logged from t
		// itself.
		Log.e(TAG, String.valueOf(t.getMessage()), t);
	}

	private static String format(String format, Object... args) {
		if (format == null) {
			return "null";
		}
		// With no args the message is logged unchanged, so a literal % is not parsed. With args, a
		// malformed format makes String.format throw an IllegalFormatException.
		return args.length == 0 ? format : String.format(format, args);
	}
}
