package jp.co.solnevan.mtl.cameran.common.android.util;

import android.content.Context;

import calvizo.core.util.GATrackerUtil;

/**
 * Google Analytics 送信（画面・部品ごとに生成して使う）.
 * 送信は {@link GATrackerUtil} の共有トラッカーに委ねる。
 *
 */
public class GoogleAnalyticsUtil {

	/**
	 * コンストラクタ.
	 * トラッカーは共有のため、context は保持しない。
	 *
	 * @param context
	 */
	public GoogleAnalyticsUtil(Context context) {
	}

	/**
	 * イベントを送信する.
	 *
	 * @param category
	 * @param action
	 * @param label
	 * @param value
	 */
	public void trackEvent(String category, String action, String label, int value) {
		GATrackerUtil.trackEvent(category, action, label, value);
	}

	/**
	 * ページビューを送信する.
	 *
	 * @param path
	 */
	public void trackPageView(String path) {
		GATrackerUtil.trackPageView(path);
	}

	/**
	 * セッションを終了する.
	 */
	public void stopSession() {
		GATrackerUtil.stopSession();
	}
}
