/*
 * Checked I/O exception in the system exception hierarchy; each constructor passes its message,
 * cause or both unchanged to R2SystemException.
 */
package calvizo.core.exception;

import android.annotation.TargetApi;

/**
 * I/O例外の基本クラス。
 * 
 */
@TargetApi(4)
public class R2IOException extends R2SystemException {

	private static final long serialVersionUID = 1L;

	public R2IOException(String message) {
		super(message);
	}

	public R2IOException(Throwable cause) {
		super(cause);
	}

	public R2IOException(String message, Throwable cause) {
		super(message, cause);
	}

}
