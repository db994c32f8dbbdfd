/*
 * Adds to the core IOUtil a quiet shutdown for an Apache HttpClient, alongside the inherited
 * helpers.
 */
package jp.co.solnevan.mtl.cameran.common.android.util;

import org.apache.http.client.HttpClient;

/**
 * IOユーティリティ（{@link calvizo.core.util.IOUtil} に HttpClient の解放を加えたもの）.
 *
 */
public class IOUtil extends calvizo.core.util.IOUtil {

	protected IOUtil() {
	}

	/**
	 * HttpClient のコネクションを例外なしで解放する.
	 *
	 * @param httpClient
	 */
	@SuppressWarnings("deprecation")
	public static void closeQuietly(HttpClient httpClient) {
		if (httpClient == null) {
			return;
		}
		// Shuts down the client's connection manager, releasing its connections; a null client is
		// ignored and any exception is swallowed.
		try {
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
		}
	}
}
