/*
 * Checked exception wrapping a Throwable cause, such as the OutOfMemoryError the bitmap loaders
 * catch, so callers must handle it explicitly.
 */
package jp.co.solnevan.mtl.cameran.common.android.exception;

/**
 * 処理を続けられない致命的なエラー（メモリ不足など）.
 *
 */
public class CameranFatalException extends Exception {

	private static final long serialVersionUID = 1L;

	public CameranFatalException(Throwable cause) {
		super(cause);
	}
}
