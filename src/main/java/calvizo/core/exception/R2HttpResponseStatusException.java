package calvizo.core.exception;

import android.annotation.TargetApi;

/**
 * HTTPレスポンスステータスコードが正しくない場合にスローされる例外。
 * 
 */
@TargetApi(4)
public class R2HttpResponseStatusException extends R2SystemException {

	private static final long serialVersionUID = 1L;

	private final String mUri;

	/**
	 * Stored as received; the constructor does not check it against any range of status codes.
	 */
	private final int mStatusCode;

	private final String mReasonPhrase;

	/**
	 * 指定されたURIを使用して、新しいインスタンスを構築します。
	 * 
	 * @param uri URI
	 * @param statusCode HTTPステータスコード。
	 * @param reasonPhrase 理由句。
	 */
	public R2HttpResponseStatusException(String uri, int statusCode, String reasonPhrase) {
		// The message carries only the status code and URI; the reason phrase is kept solely for
		// getReasonPhrase().
		super("Invalid status code " + statusCode + " at " + uri);
		this.mUri = uri;
		this.mStatusCode = statusCode;
		this.mReasonPhrase = reasonPhrase;
	}

	/**
	 * 例外が発生した場合に、レスポンスのHTTPステータスコードを返します。
	 * 
	 * @return HTTPステータスコード
	 */
	public int getStatusCode() {
		return mStatusCode;
	}

	/**
	 * 例外が発生した場合に、レスポンスの理由句を返します。
	 * 
	 * @return 理由句
	 */
	public String getReasonPhrase() {
		return mReasonPhrase;
	}

	/**
	 * 例外が発生した場合に、目的のURIを返します。
	 * 
	 * @return URI
	 */
	public String getUri() {
		return mUri;
	}

}
