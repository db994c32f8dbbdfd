package jp.co.solnevan.mtl.cameranalbum.android.api;

import java.util.HashMap;

/**
 * Skin look settings: an id, text maps and per-screen color groups. Every nested group is an inner
 * (non-static) class, so it needs an enclosing SkinResourceData instance. Field and accessor names
 * keep snake_case (getLink_url, getOk_button), so renaming one also renames its bean property.
 */
public class SkinResourceData {
	/** スキンID */
	private String id;
	/** スキン名 */
	private HashMap<String, String> name;
	/** 説明 */
	private HashMap<String, String> summary;
	/** スキン説明をタップした時に遷移するURL */
	private HashMap<String, String> link_url;
	/** ナビゲーションバーの設定 */
	private Navigation navigation;
	/** OKボタンの設定 */
	private OkButton ok_button;
	/** カルーセルの設定 */
	private Scroll scroll;
	/** 写真一覧画面 */
	private Photos photos;
	/** 写真一覧(空情報)*/
	private EmptyPhotos empty_photos;
	/** アルバム画面 */
	private Albums albums;
	/** グリッドセル、写真ビューワー */
	private Options options;
	/** フッタのタブ設定 */
	private Tab tab;

	/**
	 * @return スキンID
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id スキンID
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return スキン名
	 */
	public HashMap<String, String> getName() {
		// The name, summary and link_url maps are returned as stored, not copied. A missing key
		// yields null from HashMap.get, and an unset map is null.
		return name;
	}
	/**
	 * @param name スキン名
	 */
	public void setName(HashMap<String, String> name) {
		this.name = name;
	}
	/**
	 * @return 説明
	 */
	public HashMap<String, String> getSummary() {
		return summary;
	}
	/**
	 * @param summary 説明
	 */
	public void setSummary(HashMap<String, String> summary) {
		this.summary = summary;
	}
	/**
	 * @return スキン説明をタップした時に遷移するURL
	 */
	public HashMap<String, String> getLink_url() {
		return link_url;
	}
	/**
	 * @param link_url スキン説明をタップした時に遷移するURL
	 */
	public void setLink_url(HashMap<String, String> link_url) {
		this.link_url = link_url;
	}
	/**
	 * @return ナビゲーションバーの設定
	 */
	public Navigation getNavigation() {
		// Each nested group is null until its setter is called, so callers reading a color through
		// it must check the group first.
		return navigation;
	}
	/**
	 * @param navigation ナビゲーションバーの設定
	 */
	public void setNavigation(Navigation navigation) {
		this.navigation = navigation;
	}
	/**
	 * @return OKボタンの設定
	 */
	public OkButton getOk_button() {
		return ok_button;
	}
	/**
	 * @param ok_button OKボタンの設定
	 */
	public void setOk_button(OkButton ok_button) {
		this.ok_button = ok_button;
	}
	/**
	 * @return カルーセルの設定
	 */
	public Scroll getScroll() {
		return scroll;
	}
	/**
	 * @param scroll カルーセルの設定
	 */
	public void setScroll(Scroll scroll) {
		this.scroll = scroll;
	}
	/**
	 * @return 写真一覧画面
	 */
	public Photos getPhotos() {
		return photos;
	}
	/**
	 * @param photos 写真一覧画面
	 */
	public void setPhotos(Photos photos) {
		this.photos = photos;
	}
	/**
	 * @return 写真一覧(空情報)
	 */
	public EmptyPhotos getEmpty_photos() {
		return empty_photos;
	}
	/**
	 * @param empty_photos 写真一覧(空情報)
	 */
	public void setEmpty_photos(EmptyPhotos empty_photos) {
		this.empty_photos = empty_photos;
	}
	/**
	 * @return アルバム画面
	 */
	public Albums getAlbums() {
		return albums;
	}
	/**
	 * @param albums アルバム画面
	 */
	public void setAlbums(Albums albums) {
		this.albums = albums;
	}
	/**
	 * @return グリッドセル、写真ビューワー
	 */
	public Options getOptions() {
		return options;
	}
	/**
	 * @param options グリッドセル、写真ビューワー
	 */
	public void setOptions(Options options) {
		this.options = options;
	}
	/**
	 * @return フッタのタブ設定
	 */
	public Tab getTab() {
		return tab;
	}
	/**
	 * @param tab フッタのタブ設定
	 */
	public void setTab(Tab tab) {
		this.tab = tab;
	}

	/**
	 * フッタタブ
	 */
	public class Tab {
		/** Tab文字色 */
		private double[] text_color;
		/** Tab選択文字色 */
		private double[] text_active_color;
		/**
		 * @return Tab文字色
		 */
		public double[] getText_color() {
			// Colors here are raw double arrays. This class checks neither their length nor their
			// value range, and an unset color stays null. The getter returns the stored array, so
			// changing its elements changes the skin's color.
			return text_color;
		}
		/**
		 * @param text_color Tab文字色
		 */
		public void setText_color(double[] text_color) {
			this.text_color = text_color;
		}
		/**
		 * @return Tab選択文字色
		 */
		public double[] getText_active_color() {
			return text_active_color;
		}
		/**
		 * @param text_active_color Tab選択文字色
		 */
		public void setText_active_color(double[] text_active_color) {
			this.text_active_color = text_active_color;
		}
	}

	/**
	 * ナビゲーションバー設定
	 */
	public class Navigation {
		/** 文字色 */
		private double[] text_color;
		/** 文字シャドウ色 */
		private double[] text_shadow_color;
		/** バーボタン文字色 */
		private double[] barbutton_text_color;
		/** バーボタン文字シャドウ色 */
		private double[] barbutton_text_shadow_color;
		/**
		 * @return 文字色
		 */
		public double[] getText_color() {
			// The text, shadow and bar-button arrays are independent, and any of them may be null
			// on its own.
			return text_color;
		}
		/**
		 * @param text_color 文字色
		 */
		public void setText_color(double[] text_color) {
			this.text_color = text_color;
		}
		/**
		 * @return 文字シャドウ色
		 */
		public double[] getText_shadow_color() {
			return text_shadow_color;
		}
		/**
		 * @param text_shadow_color 文字シャドウ色
		 */
		public void setText_shadow_color(double[] text_shadow_color) {
			this.text_shadow_color = text_shadow_color;
		}
		/**
		 * @return バーボタン文字色
		 */
		public double[] getBarbutton_text_color() {
			return barbutton_text_color;
		}
		/**
		 * @param barbutton_text_color バーボタン文字色
		 */
		public void setBarbutton_text_color(double[] barbutton_text_color) {
			this.barbutton_text_color = barbutton_text_color;
		}
		/**
		 * @return バーボタン文字シャドウ色
		 */
		public double[] getBarbutton_text_shadow_color() {
			return barbutton_text_shadow_color;
		}
		/**
		 * @param barbutton_text_shadow_color バーボタン文字シャドウ色
		 */
		public void setBarbutton_text_shadow_color(
				double[] barbutton_text_shadow_color) {
			this.barbutton_text_shadow_color = barbutton_text_shadow_color;
		}
	}

	/**
	 * OKボタン
	 */
	public class OkButton {
		/** 文字色 */
		private double[] text_color;
		/** 文字シャドウ色 */
		private double[] text_shadow_color;
		/**
		 * @return 文字色
		 */
		public double[] getText_color() {
			// Same shape as the navigation text colors, but held separately. Setting one does not
			// affect the other.
			return text_color;
		}
		/**
		 * @param text_color 文字色
		 */
		public void setText_color(double[] text_color) {
			this.text_color = text_color;
		}
		/**
		 * @return 文字シャドウ色
		 */
		public double[] getText_shadow_color() {
			return text_shadow_color;
		}
		/**
		 * @param text_shadow_color 文字シャドウ色
		 */
		public void setText_shadow_color(double[] text_shadow_color) {
			this.text_shadow_color = text_shadow_color;
		}
	}

	/**
	 * カルーセル
	 */
	public class Scroll {
		/** ライン色 */
		private double[] line_color;
		/** 文字色 */
		private double[] text_color;

		/**
		 * @return ライン色
		 */
		public double[] getLine_color() {
			// The line and text colors are separate arrays with the same double[] shape as the
			// other colors.
			return line_color;
		}
		/**
		 * @param line_color ライン色
		 */
		public void setLine_color(double[] line_color) {
			this.line_color = line_color;
		}
		/**
		 * @return 文字色
		 */
		public double[] getText_color() {
			return text_color;
		}
		/**
		 * @param text_color 文字色
		 */
		public void setText_color(double[] text_color) {
			this.text_color = text_color;
		}
	}

	/**
	 * 写真一覧
	 */
	public class Photos {
		/** セクション背景スタイル */
		private int background_style;
		/** セパレータ色 */
		private double[] separator_color;
		/** 文字色(日付の年月部分) */
		private double[] date_year_text_color;
		/** 文字色(日付の日部分) */
		private double[] date_day_text_color;

		/** 日付区切りを1行の曜日余白とする */
		private boolean weekday_background_mode;
		/** 日付区切りをLabelとする */
		private boolean date_grid_mode;

		/** 日付表記 年部分のFormat */
		private String date_year_format;
		/** 日付表記 年部分をLocalizedStringから取得 */
		private boolean date_year_localized;

		/** 日付表記 日部分のFormat */
		private String date_day_format;
		/** 日付表記 日部分をLocalizedStringから取得 */
		private boolean date_day_localized;

		/**
		 * The style is an int code that defaults to 0 when unset. Its values are not interpreted
		 * in this class.
		 */
		public int getBackground_style() {
			return background_style;
		}
		/**
		 * @param background_style セクション背景スタイル
		 */
		public void setBackground_style(int background_style) {
			this.background_style = background_style;
		}
		/**
		 * @return セパレータ色
		 */
		public double[] getSeparator_color() {
			return separator_color;
		}
		/**
		 * @param separator_color セパレータ色
		 */
		public void setSeparator_color(double[] separator_color) {
			this.separator_color = separator_color;
		}
		/**
		 * Weekday_background_mode and date_grid_mode are independent booleans. Both default to
		 * false, and nothing here stops both from being true.
		 */
		public boolean isWeekday_background_mode() {
			return weekday_background_mode;
		}
		/**
		 * @param weekday_background_mode 日付区切りを1行の曜日余白とする
		 */
		public void setWeekday_background_mode(boolean weekday_background_mode) {
			this.weekday_background_mode = weekday_background_mode;
		}
		public boolean isDate_grid_mode() {
			return date_grid_mode;
		}
		/**
		 * @param date_grid_mode 日付区切りをLabelとする
		 */
		public void setDate_grid_mode(boolean date_grid_mode) {
			this.date_grid_mode = date_grid_mode;
		}
		/**
		 * @return 文字色(日付の年月部分)
		 */
		public double[] getDate_year_text_color() {
			return date_year_text_color;
		}
		/**
		 * @param date_year_text_color 文字色(日付の年月部分)
		 */
		public void setDate_year_text_color(double[] date_year_text_color) {
			this.date_year_text_color = date_year_text_color;
		}
		/**
		 * @return 日付表記 年部分のFormat
		 */
		public String getDate_year_format() {
			// The year format string is stored unchecked and is null when unset.
			// Date_year_localized is a separate flag, false unless set, and this class does not
			// link the two.
			return date_year_format;
		}
		/**
		 * @param date_year_format 日付表記 年部分のFormat
		 */
		public void setDate_year_format(String date_year_format) {
			this.date_year_format = date_year_format;
		}
		/**
		 * @return 日付表記 年部分をLocalizedStringから取得
		 */
		public boolean isDate_year_localized() {
			return date_year_localized;
		}
		/**
		 * @param date_year_localized 日付表記 年部分をLocalizedStringから取得
		 */
		public void setDate_year_localized(boolean date_year_localized) {
			this.date_year_localized = date_year_localized;
		}
		/**
		 * @return 文字色(日付の日部分)
		 */
		public double[] getDate_day_text_color() {
			return date_day_text_color;
		}
		/**
		 * @param date_day_text_color 文字色(日付の日部分)
		 */
		public void setDate_day_text_color(double[] date_day_text_color) {
			this.date_day_text_color = date_day_text_color;
		}
		/**
		 * @return 日付表記 日部分のFormat
		 */
		public String getDate_day_format() {
			// The day part follows the same rules as the year part. The format may be null, the
			// localized flag defaults to false, and the two are not tied together.
			return date_day_format;
		}
		/**
		 * @param date_day_format 日付表記 日部分のFormat
		 */
		public void setDate_day_format(String date_day_format) {
			this.date_day_format = date_day_format;
		}
		/**
		 * @return 日付表記 日部分をLocalizedStringから取得
		 */
		public boolean isDate_day_localized() {
			return date_day_localized;
		}
		/**
		 * @param date_day_localized 日付表記 日部分をLocalizedStringから取得
		 */
		public void setDate_day_localized(boolean date_day_localized) {
			this.date_day_localized = date_day_localized;
		}
	}

	/**
	 * 写真一覧(空情報)
	 */
	public class EmptyPhotos {
		/** セクション背景色 */
		private double[] background_color;
		/** 文字色(タイトル) */
		private double[] title_text_color;
		/** 文字色(サブタイトル) */
		private double[] subtitle_text_color;
		/**
		 * 
		 * @return セクション背景色
		 */
		public double[] getBackground_color() {
			// Empty-list colors are separate from the Photos group. Each array is null until set.
			return background_color;
		}
		/**
		 * @param background_color セクション背景色
		 */
		public void setBackground_color(double[] background_color) {
			this.background_color = background_color;
		}
		/**
		 * @return 文字色(タイトル)
		 */
		public double[] getTitle_text_color() {
			return title_text_color;
		}
		/**
		 * @param title_text_color 文字色(タイトル)
		 */
		public void setTitle_text_color(double[] title_text_color) {
			this.title_text_color = title_text_color;
		}
		/**
		 * @return 文字色(サブタイトル)
		 */
		public double[] getSubtitle_text_color() {
			return subtitle_text_color;
		}
		/**
		 * @param subtitle_text_color 文字色(サブタイトル)
		 */
		public void setSubtitle_text_color(double[] subtitle_text_color) {
			this.subtitle_text_color = subtitle_text_color;
		}
	}

	/**
	 * アルバム画面
	 */
	public class Albums {
		/** 文字色(タイトル) */
		private double[] title_color;
		/** 背景色(タイトル) */
		private double[] title_background_tint;
		/** 背景色(アルバム追加ボタン) */
		private double[] add_button_tint;
		/** 文字色(アルバム追加ボタン) */
		private double[] add_button_text_color;
		/**
		 * The "tint" fields hold the same double[] shape as the "color" fields; only their names
		 * differ. Each is null until set.
		 */
		public double[] getTitle_color() {
			return title_color;
		}
		/**
		 * @param title_color 文字色(タイトル)
		 */
		public void setTitle_color(double[] title_color) {
			this.title_color = title_color;
		}
		/**
		 * @return 背景色(タイトル)
		 */
		public double[] getTitle_background_tint() {
			return title_background_tint;
		}
		/**
		 * @param title_background_tint 背景色(タイトル)
		 */
		public void setTitle_background_tint(double[] title_background_tint) {
			this.title_background_tint = title_background_tint;
		}
		/**
		 * @return 背景色(アルバム追加ボタン)
		 */
		public double[] getAdd_button_tint() {
			return add_button_tint;
		}
		/**
		 * @param add_button_tint 背景色(アルバム追加ボタン)
		 */
		public void setAdd_button_tint(double[] add_button_tint) {
			this.add_button_tint = add_button_tint;
		}
		/**
		 * @return 文字色(アルバム追加ボタン)
		 */
		public double[] getAdd_button_text_color() {
			return add_button_text_color;
		}
		/**
		 * @param add_button_text_color 文字色(アルバム追加ボタン)
		 */
		public void setAdd_button_text_color(double[] add_button_text_color) {
			this.add_button_text_color = add_button_text_color;
		}
	}

	/**
	 * グリッドセル、写真ビューワー
	 */
	public class Options {
		/** アイコン色 */
		private double[] grid_cell_icon_tint;
		/** 文字色 */
		private double[] grid_cell_text_color;
		/** 文字色(付属) */
		private double[] grid_cell_extra_text_color;
		/** 背景色(バッジ) */
		private double[] badge_background_tint;
		/** 文字色(バッジ) */
		private double[] badge_text_color;
		/**
		 * @return アイコン色
		 */
		public double[] getGrid_cell_icon_tint() {
			// The five grid-cell and badge colors are independent arrays. No defaults are filled
			// in, so an unset one reads back as null.
			return grid_cell_icon_tint;
		}
		/**
		 * @param grid_cell_icon_tint アイコン色
		 */
		public void setGrid_cell_icon_tint(double[] grid_cell_icon_tint) {
			this.grid_cell_icon_tint = grid_cell_icon_tint;
		}
		/**
		 * @return 文字色
		 */
		public double[] getGrid_cell_text_color() {
			return grid_cell_text_color;
		}
		/**
		 * @param grid_cell_text_color 文字色
		 */
		public void setGrid_cell_text_color(double[] grid_cell_text_color) {
			this.grid_cell_text_color = grid_cell_text_color;
		}
		/**
		 * @return 文字色(付属)
		 */
		public double[] getGrid_cell_extra_text_color() {
			return grid_cell_extra_text_color;
		}
		/**
		 * @param grid_cell_extra_text_color 文字色(付属)
		 */
		public void setGrid_cell_extra_text_color(double[] grid_cell_extra_text_color) {
			this.grid_cell_extra_text_color = grid_cell_extra_text_color;
		}
		/**
		 * @return 背景色(バッジ)
		 */
		public double[] getBadge_background_tint() {
			return badge_background_tint;
		}
		/**
		 * @param badge_background_tint 背景色(バッジ)
		 */
		public void setBadge_background_tint(double[] badge_background_tint) {
			this.badge_background_tint = badge_background_tint;
		}
		/**
		 * @return 文字色(バッジ)
		 */
		public double[] getBadge_text_color() {
			return badge_text_color;
		}
		/**
		 * @param badge_text_color 文字色(バッジ)
		 */
		public void setBadge_text_color(double[] badge_text_color) {
			this.badge_text_color = badge_text_color;
		}
	}
}
