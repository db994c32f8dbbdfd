/*
 * Builds URLs by appending URL-encoded query parameters to a base URL, and can swap a URL's scheme
 * and authority for a server named by a system property. A UrlBuilder owns one growing buffer:
 * callers create it with build, chain append calls, then read the result with toUrlString.
 */
package calvizo.core.util;

import android.annotation.TargetApi;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;

import calvizo.core.exception.R2SystemException;

@TargetApi(Build.VERSION_CODES.DONUT)
public class UrlBuilderUtil {

	protected UrlBuilderUtil() {
	}

	public static UrlBuilder build(String url) {
		return new UrlBuilder(url, "UTF-8");
	}

	public static UrlBuilder build(String url, String encoding) {
		return new UrlBuilder(url, encoding);
	}

	/**
	 * システムプロパティ cameranalbum.server (例: http://127.0.0.1:8123) が設定されていれば、
	 * URLのスキームとホスト(ポート)をその値に置き換える。パスとクエリはそのまま。未設定ならURLをそのまま返す。
	 */
	public static String toServerUrl(String url) {
		String server = System.getProperty("cameranalbum.server");
		if (StringUtil.isEmpty(server) || url == null) {
			return url;
		}
		return url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", Matcher.quoteReplacement(server));
	}

	public static class UrlBuilder {

		private final String encoding;
		private final StringBuilder urlBuf;
		private boolean isFirstParam;

		public UrlBuilder(String url, String encoding) {
			urlBuf = new StringBuilder(url.length() + 100);
			urlBuf.append(url);
			this.encoding = encoding;
			isFirstParam = (url.indexOf('?') < 0);
		}

		public UrlBuilder append(String key, String value) throws R2SystemException {
			try {
				if (isFirstParam) {
					urlBuf.append('?');
					urlBuf.append(URLEncoder.encode(key, encoding));
					urlBuf.append('=');
					urlBuf.append(URLEncoder.encode(value, encoding));
					isFirstParam = false;
				} else {
					urlBuf.append('&');
					urlBuf.append(URLEncoder.encode(key, encoding));
					urlBuf.append('=');
					urlBuf.append(URLEncoder.encode(value, encoding));
				}
				return this;
			} catch (UnsupportedEncodingException e) {
				throw new R2SystemException("Unsupported encoding: " + encoding, e);
			}
		}

		public String toUrlString() {
			return urlBuf.toString();
		}

	}

}
