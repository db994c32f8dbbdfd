package calvizo.core.util;

import android.annotation.TargetApi;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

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
