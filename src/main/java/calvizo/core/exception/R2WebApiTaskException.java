/*
 * Unchecked exception carrying an integer error code; the -102 initial value is always overwritten
 * by the constructor's argument.
 */
package calvizo.core.exception;

import android.annotation.TargetApi;

/**
 * Web系APIのタスクで利用する例外。
 * 
 */
@TargetApi(4)
public class R2WebApiTaskException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private int errorCode = -102;

	public R2WebApiTaskException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

}
