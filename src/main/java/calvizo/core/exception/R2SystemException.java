/*
 * Checked base exception for system failures; each of its three constructors passes message, cause
 * or both unchanged to Exception.
 */
package calvizo.core.exception;

import android.annotation.TargetApi;

/**
 * システム例外の基本クラス。
 * 
 */
@TargetApi(4)
public class R2SystemException extends Exception {

	private static final long serialVersionUID = 1L;

	public R2SystemException(String message) {
		super(message);
	}

	public R2SystemException(Throwable cause) {
		super(cause);
	}

	public R2SystemException(String message, Throwable cause) {
		super(message, cause);
	}

}
