/*
 * Mirrors faq.json as a map from language code to headings, each heading holding FAQ items with a
 * title and a URL. The getters return the fields themselves, not copies.
 */
package jp.co.solnevan.mtl.cameranalbum.android.task;

import java.util.HashMap;

/**
 * FAQ(faq.json)
 */
public class FaqJsonData {
	/** 言語コードごとのFAQ */
	public HashMap<String, FaqContent[]> faq;

	public HashMap<String, FaqContent[]> getFaq() {
		return faq;
	}

	/**
	 * FAQの見出しと項目
	 */
	public static class FaqContent {
		public String title;
		public Faq[] faq;

		public String getTitle() {
			return title;
		}

		public Faq[] getFaq() {
			return faq;
		}
	}

	/**
	 * FAQ項目
	 */
	public static class Faq {
		public String title;
		public String url;

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}
	}
}
