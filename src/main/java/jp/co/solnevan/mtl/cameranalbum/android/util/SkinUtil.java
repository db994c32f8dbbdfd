package jp.co.solnevan.mtl.cameranalbum.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.HomeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.PhotoEditCommentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.PhotoEditDateTimeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.PhotoEditLocationActivity;
import jp.co.solnevan.mtl.cameranalbum.android.api.SkinApiData;
import jp.co.solnevan.mtl.cameranalbum.android.api.SkinResourceData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.dao.SkinDao;
import jp.co.solnevan.mtl.cameranalbum.android.ds.entity.SkinDbData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.BaseFragment;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.allalbum.AlbumFolderFragment;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.others.OthersFragment;

public class SkinUtil {

	//ディフォルトのタグの色インデックス
	public static final int DEF_TAG_COLOR = 1;

	/**
	 * Cache budget in bytes (4 MiB); sizeOf below measures each entry in bytes so the limit
	 * applies to real bitmap memory rather than entry count.
	 */
	private static final int CACHE_SIZE = 1024 * 1024 * 4;	// 4mb
	/**
	 * Shared by every image lookup in this class; keys are asset-style paths such as
	 * "skin_default1/tabbar_bg.9.png", and generated pressed-state bitmaps share the same key
	 * space.
	 */
	private static LruCache<String, Bitmap> lruCache;

	/**
	 * Creates the cache lazily on first use, so all callers share one instance for the life of the
	 * process.
	 */
	public static LruCache<String, Bitmap> getLruCacheInstance() {
		if (lruCache == null) {
			lruCache = new LruCache<String, Bitmap>(CACHE_SIZE) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// Row bytes times height is the bitmap's pixel storage, e.g. a 100x50
					// ARGB_8888 bitmap counts 400 * 50 = 20000 bytes against CACHE_SIZE.
					return value.getRowBytes() * value.getHeight();
				}
			};
		}
		return lruCache;
	}

	/**
	 * アクティビティにスキンをセット
	 * @param activity　ベースアクティビティ
	 * @param skinId スキンID
	 */
	public static void setSkin(BaseFragmentActivity activity, String skinId) {
		// The navigation bar and table background are optional in a layout; each is styled only
		// when the activity's layout contains it.
		RelativeLayout layout = (RelativeLayout)activity.findViewById(R.id.common_navibation_bar);
		if (layout != null) {
			setNavigationBar(layout, activity, skinId);
		}
		ImageView tableBg = (ImageView)activity.findViewById(R.id.table_background);
		if (tableBg != null) {
			setTableBg(tableBg, activity, skinId);
		}
		// Only one of these branches runs; screens not listed get just the navigation bar and
		// background.
		if (activity instanceof HomeActivity) {
			setTab(activity, skinId);
		} else if (activity instanceof PhotoEditCommentActivity) {
			setOkButton(activity, skinId, R.id.photo_edit_comment_save_button);
		} else if (activity instanceof PhotoEditDateTimeActivity) {
			setOkButton(activity, skinId, R.id.photo_edit_datetime_save_button);
		} else if (activity instanceof PhotoEditLocationActivity) {
			// The location editor's styled button is its delete button, which still takes the
			// OK-button look.
			setOkButton(activity, skinId, R.id.photo_edit_location_del_button);
		}
	}

	/**
	 * フラグメントにスキンをセット
	 * @param fragment　ベースフラグメント
	 * @param skinId スキンID
	 */
	public static void setSkin(BaseFragment fragment, String skinId) {
		// getView is null before the fragment's view is created or after it is destroyed, in which
		// case nothing is styled.
		View view = fragment.getView();
		if (view != null) {
			BaseFragmentActivity activity = fragment.getBaseFragmentActivity();
			RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.common_navibation_bar);
			if (layout != null) {
				setNavigationBar(layout, activity, skinId);
			}
			ImageView tableBg = (ImageView)view.findViewById(R.id.table_background);
			if (tableBg != null) {
				setTableBg(tableBg, activity, skinId);
			}
			// setTab casts the host to HomeActivity, so this branch requires the fragment to be
			// hosted by HomeActivity.
			if (fragment instanceof OthersFragment) {
				setOthersCell(activity, view, skinId);
				setNotificationBadge(activity, skinId, R.id.other_other_notifications_badge_textview);
				setTab(activity, skinId);
			} else if (fragment instanceof AlbumFolderFragment) {
				// These lookups go through the host activity rather than the fragment view, so the
				// ids must be reachable from the activity's view tree.
				setEmptyPhotoImage(activity, skinId, R.id.album_folder_noimage_image_imageview);
				setEmptyPhotoBackGround(activity, skinId, R.id.album_folder_noimage_relativelayout);
				setEmptyPhotoTitleText(activity, skinId, R.id.album_folder_noimage_title_textview);
				setEmptyPhotoSubTitleText(activity, skinId, R.id.album_folder_noimage_hint_textview);
				setOkButton(activity, skinId, R.id.album_folder_noimage_button);
			}
		}
	}

	/**
	 * その他画面にスキンをセット
	 * @param context コンテキスト
	 * @param view　ベースビュー
	 * @param skinId スキンID
	 */
	private static void setOthersCell(Context context, View view, String skinId) {
		// セルのアイコン色とテキスト色
		SkinResourceData resData = getResData(context, skinId);
		// Both colours are resolved once and reused for all nine cells; getResData fills a missing
		// options section from default1 for other skins.
		int iconColor = SkinUtil.getColor(resData.getOptions().getGrid_cell_icon_tint());
		int textColor = SkinUtil.getColor(resData.getOptions().getGrid_cell_text_color());
		//　スキンを選ぶ
		setOthersCellBg(context, view, R.id.other_skin_imagebutton, skinId);
		setOthersItemIcon(context, skinId, "option_icon_skins.png", view, R.id.other_other_skin_imageview, iconColor);
		setOthersItemText(view, R.id.other_other_skin_textview, textColor);

		//　このアプリ
		setOthersCellBg(context, view, R.id.other_about_imagebutton, skinId);
		setOthersItemIcon(context, skinId, "option_icon_about.png", view, R.id.other_other_about_imageview, iconColor);
		setOthersItemText(view, R.id.other_other_about_textview, textColor);
		//　最新情報
		setOthersCellBg(context, view, R.id.other_notifications_imagebutton, skinId);
		setOthersItemIcon(context, skinId, "option_icon_news.png", view, R.id.other_other_notifications_imageview, iconColor);
		setOthersItemText(view, R.id.other_other_notifications_textview, textColor);
		//　シェイクアルバム
		setOthersCellBg(context, view, R.id.other_shakealbum_imagebutton, skinId);
		setOthersItemIcon(context, skinId, "option_icon_shaketoshare.png", view, R.id.other_other_shakealbum_imageview, iconColor);
		setOthersItemText(view, R.id.other_other_shakealbum_textview, textColor);

		//　設定
		setOthersCellBg(context, view, R.id.other_settings_imagebutton, skinId);
		setOthersItemIcon(context, skinId, "option_icon_settings.png", view, R.id.other_other_settings_imageview, iconColor);
		setOthersItemText(view, R.id.other_other_settings_textview, textColor);
		//　友だちを招待
		setOthersCellBg(context, view, R.id.other_invite_imagebutton, skinId);
		setOthersItemIcon(context, skinId, "option_icon_invite.png", view, R.id.other_other_invite_imageview, iconColor);
		setOthersItemText(view, R.id.other_other_invite_textview, textColor);
		//　セキュリティ設定
		setOthersCellBottomBg(context, view, R.id.other_security_imagebutton, skinId);
		setOthersItemIcon(context, skinId, "option_icon_passcode.png", view, R.id.other_other_security_imageview, iconColor);
		setOthersItemText(view, R.id.other_other_security_textview, textColor);
		//　サポート
		setOthersCellBottomBg(context, view, R.id.other_support_imagebutton, skinId);
		setOthersItemIcon(context, skinId, "option_icon_support.png", view, R.id.other_other_support_imageview, iconColor);
		setOthersItemText(view, R.id.other_other_support_textview, textColor);
		//　ゴミ箱
		setOthersCellBottomBg(context, view, R.id.other_trash_imagebutton, skinId);
		setOthersItemIcon(context, skinId, "option_icon_recyclebin.png", view, R.id.other_other_trash_imageview, iconColor);
		setOthersItemText(view, R.id.other_other_trash_textview, textColor);
	}

	/**
	 * その他画面のセルにスキンをセット
	 * @param context コンテキスト
	 * @param view ベースビュー
	 * @param imageButtonId　イメージボタンのリソースID
	 * @param skinId　スキンのID
	 */
	private static void setOthersCellBg(Context context, View view, int imageButtonId, String skinId) {
		// Returns a state list with a pressed variant, so the cell shows press feedback without
		// any extra handling.
		Drawable drawable = getButtonDrawable(context, skinId, "optionsgrid_cell.9.png");
		ImageButton imageButton = (ImageButton)view.findViewById(imageButtonId);
		imageButton.setBackgroundDrawable(drawable);
	}

	/**
	 * その他画面のセルにスキンをセット
	 * @param context コンテキスト
	 * @param view ベースビュー
	 * @param imageButtonId　イメージボタンのリソースID
	 * @param skinId　スキンのID
	 */
	private static void setOthersCellBottomBg(Context context, View view, int imageButtonId, String skinId) {
		Drawable drawable = getButtonDrawable(context, skinId, "optionsgrid_cell_bottom.9.png");
		ImageButton imageButton = (ImageButton)view.findViewById(imageButtonId);
		imageButton.setBackgroundDrawable(drawable);
	}

	/**
	 * その他画面のセルにエキストラセクションスキンをセット
	 * @param context コンテキスト
	 * @param imageButton イメージボタン
	 * @param skinId　スキンのID
	 */
	public static void setOthersCellExtraBg(Context context, ImageButton imageButton, String skinId) {
		// Public counterpart of the cell background helpers, taking the button directly because
		// the extra-section cells are not part of the fixed layout handled by setOthersCell.
		Drawable drawable = getButtonDrawable(context, skinId, "optionsgrid_cell_extra.9.png");
		imageButton.setBackgroundDrawable(drawable);
	}

	/**
	 * その他画面のセルアイテム(アイコン)にスキンをセット
	 * @param context　コンテキスト
	 * @param view　ベースビュー
	 * @param imageViewId　イメージビューID
	 * @param skinId　スキンID
	 */
	private static void setOthersItemIcon(Context context, String skinId ,String imageName, View view, int imageViewId, int color) {
		ImageView icon = (ImageView)view.findViewById(imageViewId);
		// A null bitmap means neither the skin nor default1 has the file, so the app's built-in
		// drawable for that cell is used instead.
		Bitmap bmp = SkinUtil.getBitmap(context, skinId, imageName);
		if (bmp == null) {
			icon.setImageResource(getOtherItemDefaultIconResouceId(imageViewId));
		} else {
			icon.setImageBitmap(bmp);
		}
		// SRC_IN keeps the icon's alpha shape and replaces its colour, so skins can recolour plain
		// white or black icons with one tint.
		icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Maps each icon view to its built-in fallback drawable; the skin cell and any id not listed
	 * keep the initial skin icon.
	 */
	private static int getOtherItemDefaultIconResouceId(int imageViewId) {
		int id = R.drawable.optionsgridcell_icon_skin;

		switch(imageViewId) {
		case R.id.other_other_skin_imageview:
			break;
		case R.id.other_other_about_imageview:
			id = R.drawable.optionsgridcell_icon_about;
			break;
		case R.id.other_other_notifications_imageview:
			id = R.drawable.optionsgridcell_icon_notifications;
			break;
		case R.id.other_other_shakealbum_imageview:
			id = R.drawable.optionsgridcell_icon_shakealbum;
			break;
		case R.id.other_other_settings_imageview:
			id = R.drawable.optionsgridcell_icon_settings;
			break;
		case R.id.other_other_invite_imageview:
			id = R.drawable.optionsgridcell_icon_invite;
			break;
		case R.id.other_other_security_imageview:
			id = R.drawable.optionsgridcell_icon_security;
			break;
		case R.id.other_other_support_imageview:
			id = R.drawable.optionsgridcell_icon_support;
			break;
		case R.id.other_other_trash_imageview:
			id = R.drawable.optionsgridcell_icon_trash;
			break;
		}

		return id;
	}

	/**
	 * その他画面のスキンセルアイテムにテキストのフォントカラーを指定
	 * @param view　ベースビュー
	 * @param textViewId　テキストビューのリソースID
	 * @param color テキストのスキンカラー
	 */
	private static void setOthersItemText(View view, int textViewId, int color) {
		TextView textView = (TextView)view.findViewById(textViewId);
		textView.setTextColor(color);
	}

	/**
	 * ホーム画面のタブにスキンをセット
	 * @param activity　ベースアクティビティ
	 * @param skinId スキンID
	 */
	private static void setTab(BaseFragmentActivity activity, String skinId) {
		// Parsed skin data for the tab text colours; read once and used by all three tab items
		// below.
		SkinResourceData resData = getResData(activity, skinId);

		LinearLayout layout = (LinearLayout)activity.findViewById(R.id.activity_home_footter_layout);
		// 背景の設定
		if (skinId.equals("default1")
				|| skinId.equals("default2")) {
			layout.setBackgroundDrawable(getDrawable(activity, skinId, "tabbar_bg.9.png"));
		} else {
			layout.setBackgroundDrawable(getDrawable(activity, skinId, "tabbar_bg.png"));
		}
		int activColor = SkinUtil.getColor(resData.getTab().getText_active_color());
		int color = SkinUtil.getColor(resData.getTab().getText_color());

		// 全フォルダ
		View allAlbumItem = activity.findViewById(R.id.activity_home_footter_allalbum_item);
		// All three footer items reuse one item layout, so the same child ids are looked up under
		// each item's own root view.
		ImageView allAlbumImage = (ImageView)allAlbumItem.findViewById(R.id.activity_home_footter_item_icon_imageview);
		TextView allAlbumText = (TextView)allAlbumItem.findViewById(R.id.activity_home_footter_item_textview);
		// マイアルバム
		View myAlbumItem = activity.findViewById(R.id.activity_home_footter_myalbum_item);
		ImageView myAlbumImage = (ImageView)myAlbumItem.findViewById(R.id.activity_home_footter_item_icon_imageview);
		TextView myAlbumText = (TextView)myAlbumItem.findViewById(R.id.activity_home_footter_item_textview);
		// その他
		View othersAlbumItem = activity.findViewById(R.id.activity_home_footter_others_item);
		ImageView othersAlbumImage = (ImageView)othersAlbumItem.findViewById(R.id.activity_home_footter_item_icon_imageview);
		TextView othersAlbumText = (TextView)othersAlbumItem.findViewById(R.id.activity_home_footter_item_textview);
		TextView notificationBadgeText = (TextView)othersAlbumItem.findViewById(R.id.activity_home_footter_item_badge_textview);

		// スキンを取得
		allAlbumImage.setImageBitmap(SkinUtil.getBitmap(activity, skinId, "tab_icon_allphotos.png"));
		myAlbumImage.setImageBitmap(SkinUtil.getBitmap(activity, skinId, "tab_icon_myalbums.png"));
		othersAlbumImage.setImageBitmap(SkinUtil.getBitmap(activity, skinId, "tab_icon_more.png"));
		allAlbumText.setTextColor(color);
		myAlbumText.setTextColor(color);
		othersAlbumText.setTextColor(color);
		setNotificationBadge(activity, skinId, notificationBadgeText);

		// インジケーターを非表示にする
		setIndicator(activity, skinId, "tabbar_indicator.9.png", R.id.activity_home_footter_allalbum_item, View.INVISIBLE);
		setIndicator(activity, skinId, "tabbar_indicator.9.png", R.id.activity_home_footter_myalbum_item, View.INVISIBLE);
		setIndicator(activity, skinId, "tabbar_indicator.9.png", R.id.activity_home_footter_others_item, View.INVISIBLE);
		//　インジケーターを表示させる
		switch(((HomeActivity)activity).getCurrentFragmentNum()) {
		case 0:
			allAlbumImage.setImageBitmap(SkinUtil.getBitmap(activity, skinId, "tab_icon_allphotos_active.png"));
			allAlbumText.setTextColor(activColor);
			setIndicator(activity, skinId, "tabbar_indicator.9.png", R.id.activity_home_footter_allalbum_item, View.VISIBLE);
			break;
		case 1:
			myAlbumImage.setImageBitmap(SkinUtil.getBitmap(activity, skinId, "tab_icon_myalbums_active.png"));
			myAlbumText.setTextColor(activColor);
			setIndicator(activity, skinId, "tabbar_indicator.9.png", R.id.activity_home_footter_myalbum_item, View.VISIBLE);
			break;
		case 2:
			othersAlbumImage.setImageBitmap(SkinUtil.getBitmap(activity, skinId, "tab_icon_more_active.png"));
			othersAlbumText.setTextColor(activColor);
			setIndicator(activity, skinId, "tabbar_indicator.9.png", R.id.activity_home_footter_others_item, View.VISIBLE);
			break;
		}
	}

	/**
	 * ナビゲーションバーにスキンをセット
	 * @param layout　ナビゲーションバーを持つレイアウト
	 * @param context　コンテキスト
	 * @param skinId　スキンID
	 */
	private static void setNavigationBar(RelativeLayout layout, Context context, String skinId) {
		SkinResourceData resData = getResData(context, skinId);
		//　背景の設定
		if (skinId.equals("default1")
				|| skinId.equals("default2")) {
			layout.setBackgroundDrawable(getDrawable(context, skinId, "navigation_bg.9.png"));
		} else {
			layout.setBackgroundDrawable(getDrawable(context, skinId, "navigation_bg.png"));
		}
		//　広げるボタンの設定
		ImageButton menuButton = (ImageButton)layout.findViewById(R.id.common_navigation_bar_menu_imagebutton);
		// CENTER_INSIDE keeps skin images of varying sizes within the button bounds without
		// cropping or enlarging them.
		menuButton.setImageDrawable(getButtonDrawable(context, skinId, "barbutton_expand.png"));
		menuButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		//　戻るボタンの設定
		ImageButton backButton = (ImageButton)layout.findViewById(R.id.common_navigation_bar_back_imagebutton);
		backButton.setImageDrawable(getButtonDrawable(context, skinId, "navigation_back.png"));
		//　閉じるボタンの設定
		ImageButton closeButton = (ImageButton)layout.findViewById(R.id.common_navigation_bar_close_imagebutton);
		closeButton.setImageDrawable(getButtonDrawable(context, skinId, "navigation_close.png"));
		//　完了ボタンの設定
		Button doneButton = (Button)layout.findViewById(R.id.common_navigation_bar_right_imagebutton);
		// The done button is a text Button, so its skin image goes into the background as a
		// stretchable nine-patch and its text colour and shadow come from the skin's navigation
		// section.
		doneButton.setBackgroundDrawable(getButtonDrawable(context, skinId, "navigation_done.9.png"));
		doneButton.setTextColor(SkinUtil.getColor(resData.getNavigation().getBarbutton_text_color()));
		// Radius and both offsets are 1dp each, converted to pixels for the current screen
		// density.
		doneButton.setShadowLayer(SkinUtil.getShadowRadius(context), SkinUtil.getShadowDx(context), SkinUtil.getShadowDy(context), SkinUtil.getColor(resData.getNavigation().getBarbutton_text_shadow_color()));
		//　下ボタンの設定
		ImageButton dropDownButton = (ImageButton)layout.findViewById(R.id.common_navigation_bar_dropdown_imagebutton);
		dropDownButton.setImageDrawable(getButtonDrawable(context, skinId, "barbutton_dropdown.png"));
		//　タイトルの設定
		TextView titleText =  (TextView)layout.findViewById(R.id.common_navigation_bar_title_textview);
		titleText.setTextColor(SkinUtil.getColor(resData.getNavigation().getText_color()));
		titleText.setShadowLayer(SkinUtil.getShadowRadius(context), SkinUtil.getShadowDx(context), SkinUtil.getShadowDy(context), SkinUtil.getColor(resData.getNavigation().getText_shadow_color()));
	}

	/**
	 * メニューのボタンを変更する
	 * @param context コンテキスト
	 * @param skinId スキンのID
	 * @param menuButton 変更するボタン
	 * @param isExpand 広げるイメージにする場合はtrue,縮めるイメージにする場合はfalse
     */
	public static void setMenuButton(Context context, String skinId, ImageButton menuButton, boolean isExpand) {
		// Only skins that have a database record change the icon; otherwise the button keeps
		// whatever image it already shows.
		SkinDbData data = SkinDao.getSkinData(context, skinId);
		if (data != null) {
			//　広げるボタンの設定
			if (isExpand) {
				menuButton.setImageDrawable(getButtonDrawable(context, skinId, "barbutton_expand.png"));
			} else {
				menuButton.setImageDrawable(getButtonDrawable(context, skinId, "barbutton_collapse.png"));
			}
		}
	}

	/**
	 * テーブルの背景をセット
	 * @param bg テーブルバッググラウンドイメージ
	 * @param context コンテキスト
	 * @param skinId スキンのID
     */
	private static void setTableBg(ImageView bg, Context context, String skinId) {
		SkinResourceData resData = getResData(context, skinId);
		// Background style from the skin JSON: 0 stretches, 1 tiles, 2 aligns the top, 4 aligns
		// the bottom; any other value falls through to the centre-crop default.
		int bgStyle = resData.getPhotos().getBackground_style();

		CommonUtils.cleanupView(bg);
		// CENTER_CROP is the default for unlisted styles and for styles 2 and 4 when the view has
		// no width yet.
		bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		switch(bgStyle) {
		case 0:	//　画面いっぱいに引き延ばす
			bg.setScaleType(ImageView.ScaleType.FIT_XY);
			break;
		case 1:		//　タイル状に繰り返す
			Drawable repeatDrawable = getRepeatDrawable(context, skinId, "table_bg.png");
			bg.setBackgroundDrawable(repeatDrawable);
			// Tiling is done through the view background, so the method returns before the image
			// bitmap is set.
			return;
		case 2:	//　上部にそろえる
		case 4:	//　下部にそろえる
			// A width of 0 means the view has not been laid out; the aspect maths would divide by
			// zero, so the centre-crop default is used instead.
			if (bg.getWidth() > 0) {
				Bitmap bmp = getBitmap(context, skinId, "table_bg.png");
				float bmpAspectRatio = (float)bmp.getHeight() / (float)bmp.getWidth();
				float viewAspectRatio = (float)bg.getHeight() / (float)bg.getWidth();
				// Matrix placement is needed only when the image is proportionally taller than the
				// view; a proportionally wider image keeps CENTER_CROP.
				if (bmpAspectRatio > viewAspectRatio) {
					bg.setScaleType(ImageView.ScaleType.MATRIX);
					Matrix matrix = new Matrix();
					// 画面幅のリサイズにあわせる大きさに変更
					float scale = (float)bg.getWidth() / (float)bmp.getWidth();
					matrix.setScale(scale, scale);
					if (bgStyle == 4) {
						// 下部に合わせる
						matrix.postTranslate(0, bg.getHeight() - bmp.getHeight() * scale);
					}
					bg.setImageMatrix(matrix);
				}
				bg.setImageBitmap(bmp);
				return;
			}
		}
		bg.setImageBitmap(getBitmap(context, skinId, "table_bg.png"));

	}

	/**
	 * 指定のアイテムにインジケーターをセット
	 * @param activity アクティビティ
	 * @param skinId スキンId
	 * @param imageName イメージ名
	 * @param itemId アイテムのリソースID
	 * @param visible ビジビリティ
     */
	private static void setIndicator(Activity activity, String skinId, String imageName, int itemId, int visible) {
		// Each footer item holds its own indicator view with a shared id, so the lookup first
		// narrows to the item by itemId.
		ImageView indicator = (ImageView)activity.findViewById(itemId).findViewById(R.id.activity_home_footter_item_indicator_imageview);
		indicator.setBackgroundDrawable(getDrawable(activity, skinId, imageName));
		indicator.setVisibility(visible);
	}

	/**
	 * 角丸の背景を作成
	 * @param context コンテキスト
	 * @param color カラー
     */
	public static Drawable getAlbumsTitleBgDrawable(Context context, int color) {
		// Builds a filled rounded rectangle with a 15dp corner radius, used as the pill-shaped
		// background of the notification and about badges.
		GradientDrawable gd = new GradientDrawable();
		gd.setCornerRadius(CommonUtils.convertDip2Pixels(context, 15));
		gd.setColor(color);
		return gd;
	}

	/**
	 * OKボタンにスキン情報をセット
	 * @param activity アクティビティ
	 * @param skinId スキンID
	 * @param resId ボタンのリソースID
     */
	private static void setOkButton(BaseFragmentActivity activity, String skinId, int resId) {
		Button okBtn = (Button)activity.findViewById(resId);
		// The OK button gets a pressed variant loaded from "ok_button_bg_pressed.9.png" by
		// getButtonDrawable.
		okBtn.setBackgroundDrawable(getButtonDrawable(activity, skinId, "ok_button_bg.9.png"));

		SkinResourceData resData = getResData(activity, skinId);
		okBtn.setTextColor(SkinUtil.getColor(resData.getOk_button().getText_color()));
		okBtn.setShadowLayer(SkinUtil.getShadowRadius(activity), SkinUtil.getShadowDx(activity), SkinUtil.getShadowDy(activity), SkinUtil.getColor(resData.getOk_button().getText_shadow_color()));
	}


	/**
	 * Empty画像のスキンをセット
	 * @param activity アクティビティ
	 * @param skinId スキンID
	 * @param resId イメージリソースID
	 */
	private static void setEmptyPhotoImage(BaseFragmentActivity activity, String skinId, int resId) {
		ImageView emptyImage = (ImageView)activity.findViewById(resId);
		emptyImage.setImageBitmap(getBitmap(activity, skinId, "photo_empty.png"));
	}

	/**
	 * Empty画像の背景色のスキンをセット
	 * @param activity アクティビティ
	 * @param skinId スキンID
	 * @param resId レイアウトリソースID
	 */
	private static void setEmptyPhotoBackGround(BaseFragmentActivity activity, String skinId, int resId) {
		RelativeLayout layout = (RelativeLayout)activity.findViewById(resId);
		SkinResourceData resData = getResData(activity, skinId);
		layout.setBackgroundColor(getColor(resData.getEmpty_photos().getBackground_color()));
	}

	/**
	 * Emptyフォトでタイトルテキストのスキンをセット
	 * @param activity　アクティビティ
	 * @param skinId　スキンID
	 * @param resId　テキストビューのリソースID
	 */
	private static void setEmptyPhotoTitleText(BaseFragmentActivity activity, String skinId, int resId) {
		TextView emptyTitle = (TextView)activity.findViewById(resId);
		SkinResourceData resData = getResData(activity, skinId);
		emptyTitle.setTextColor(SkinUtil.getColor(resData.getEmpty_photos().getTitle_text_color()));
	}

	/**
	 * Emptyフォトでサブタイトルテキストのスキンをセット
	 * @param activity　アクティビティ
	 * @param skinId　スキンID
	 * @param resId　テキストビューのリソースID
	 */
	private static void setEmptyPhotoSubTitleText(BaseFragmentActivity activity, String skinId, int resId) {
		TextView emptySubTitle = (TextView)activity.findViewById(resId);
		SkinResourceData resData = getResData(activity, skinId);
		emptySubTitle.setTextColor(SkinUtil.getColor(resData.getEmpty_photos().getTitle_text_color()));
	}

	/**
	 * Sets the skin image named by the caller; a missing file falls back to default1 as in
	 * getBitmap.
	 */
	public static void setDropDownIcon(Context context, String skinId, String imageName, ImageView imageView) {
		imageView.setImageBitmap(getBitmap(context, skinId, imageName));
	}

	/**
	 * This overload finds the badge in the activity's view tree by id; the Context overload below
	 * takes the view itself and does nothing for a null context or empty skin id.
	 */
	public static void setNotificationBadge(BaseFragmentActivity activity, String skinId, int resId) {
		SkinResourceData resData = getResData(activity, skinId);
		int textColor = SkinUtil.getColor(resData.getOptions().getBadge_text_color());
		int bgColor = SkinUtil.getColor(resData.getOptions().getBadge_background_tint());
		TextView textView = (TextView)activity.findViewById(resId);
		textView.setTextColor(textColor);
		textView.setBackgroundDrawable(getAlbumsTitleBgDrawable(activity, bgColor));
	}

	public static void setNotificationBadge(Context context, String skinId, TextView textView) {
		if (context != null && !TextUtils.isEmpty(skinId)) {
			SkinResourceData resData = getResData(context, skinId);
			int textColor = SkinUtil.getColor(resData.getOptions().getBadge_text_color());
			int bgColor = SkinUtil.getColor(resData.getOptions().getBadge_background_tint());
			textView.setTextColor(textColor);
			textView.setBackgroundDrawable(getAlbumsTitleBgDrawable(context, bgColor));
		}
	}

	/**
	 * Gives the about badge the same badge colours and rounded background as the notification
	 * badge.
	 */
	public static void setAboutBadge(Context context, String skinId, TextView textView) {
		if (context != null && !TextUtils.isEmpty(skinId)) {
			SkinResourceData resData = getResData(context, skinId);
			int textColor = SkinUtil.getColor(resData.getOptions().getBadge_text_color());
			int bgColor = SkinUtil.getColor(resData.getOptions().getBadge_background_tint());
			textView.setTextColor(textColor);
			textView.setBackgroundDrawable(getAlbumsTitleBgDrawable(context, bgColor));
		}
	}

	/**
	 *  テキストの影の大きさ
	 * @param context　コンテキスト
	 * @return 半径
	 */
	public static float getShadowRadius(Context context) {
		// The three shadow helpers all return 1dp in pixels, so text shadows use one size and
		// offset across the app.
		return CommonUtils.convertDip2Pixels(context, 1.0F);
	}

	/**
	 * テキストの横の影
	 * @param context コンテキスト
	 * @return 距離
	 */
	public static float getShadowDx(Context context) {
		return CommonUtils.convertDip2Pixels(context, 1.0F);
	}

	/**
	 *  テキストの縦の影
	 * @param context コンテキスト
	 * @return 距離
	 */
	public static float getShadowDy(Context context) {
		return CommonUtils.convertDip2Pixels(context, 1.0F);
	}

	/**
	 * イメージを取得するメソッド
	 * @param context コンテキスト
	 * @param skinId スキンID
	 * @param imageName イメージの名前
	 * @return イメージ
	 */
	public static Bitmap getBitmap(Context context, String skinId, String imageName) {
		// Builds the cache key and asset path, e.g. skin "abc" and "tab_icon_more.png" give
		// "skin_abc/tab_icon_more.png".
		String path = CommonUtils.concat("skin_", skinId, "/", imageName);
		Bitmap bmp = getLruCacheInstance().get(path);
		if (bmp == null) {
			boolean isLocal = isLocalSkin(context, skinId);
			if (isLocal) {
				bmp = ImageManager.getBitmapFormAssetsPath(context, path);
			} else {
				// Downloaded skins live under the app's SD directory in a dot-prefixed folder,
				// e.g. "<sdpath>.skin_abc/tab_icon_more.png".
				String sdPath = CommonUtils.concat(FileUtil.getSDCardAppPath(context), ".",  path);
				bmp = ImageManager.getBitmapFormPath(sdPath);
			}
			if (bmp == null) {
				// 該当する画像がない場合は ディフォルトスキンを取得
				String name = null;
				// "dategrid_bg0.png" falls back to default2's copy; every other missing image
				// falls back to default1.
				if (imageName.equals(String.format("dategrid_bg%d.png", 0))) {
					name = "default2";
				} else {
					name = "default1";
				}
				// The key is replaced by the fallback path, so the bitmap is cached under the
				// default skin's key that was actually loaded.
				path = CommonUtils.concat("skin_", name, "/", imageName);
				bmp = ImageManager.getBitmapFormAssetsPath(context, path);
			}
			if (bmp != null) {
				// A null result is not cached, so a later call tries storage again.
				getLruCacheInstance().put(path, bmp);
			}
		}
		return bmp;
	}

	public static Drawable getDrawable(Context context, String skinId, String imageName) {
		Bitmap bmp = getBitmap(context, skinId, imageName);
		// Reached only when neither the skin nor getBitmap's own fallback found the file; default1
		// is tried again with the nine-patch names its backgrounds use.
		if (bmp == null) {
			// ディフォルトスキンでは背景はナインパッチ画像
			if (imageName.equals("navigation_bg.png")) {
				imageName = "navigation_bg.9.png";
			} else if (imageName.equals("tabbar_bg.png")) {
				imageName = "tabbar_bg.9.png";
			}
			String path = CommonUtils.concat("skin_", "default1", "/", imageName);
			bmp = getLruCacheInstance().get(path);
			if (bmp == null) {
				bmp = ImageManager.getBitmapFormAssetsPath(context, path);
			}
			if (bmp != null) {
				getLruCacheInstance().put(path, bmp);
			}
		}
		// The name test runs after any renaming above, so a fallback to "navigation_bg.9.png" is
		// correctly wrapped as a nine-patch.
		if (imageName.contains(".9.png")) {
			return ImageManager.bmpToNinePatchDrawable(bmp);
		} else {
			return ImageManager.bmpToDrawable(context, bmp);
		}

	}

	/**
	 * Skin colours are [red, green, blue, alpha] with RGB in 0..255 and alpha as a 0..1 fraction;
	 * a missing colour becomes white.
	 */
	public static int getColor(double[] color) {
		if (color == null) {
			return Color.WHITE;
		}
		// The cast truncates, e.g. [255, 0, 0, 0.5] gives alpha 127 (from 127.5) and an opaque-red
		// hue at half opacity.
		int a = (int)(color[3] * 255);
		int r = (int)color[0];
		int g = (int)color[1];
		int b = (int)color[2];
		return Color.argb(a, r, g, b);
	}

	public static Drawable getRepeatDrawable(Context context, String skinId, String imageName) {
		Bitmap b = SkinUtil.getBitmap(context, skinId, imageName);
		// The cast assumes bmpToDrawable returns a BitmapDrawable, which tile modes require.
		BitmapDrawable ret = (BitmapDrawable)ImageManager.bmpToDrawable(context, b);
		// Repeating in both directions fills the whole view with copies of the image at its own
		// size.
		ret.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		return ret;
	}

	private static Drawable getButtonDrawable(Context context, String skinId, String skinName) {

		StateListDrawable drawable = new StateListDrawable();
		Drawable normalDrawable;
		Drawable pressedDrawable;
		String pressedSkinName;
		// Nine-patch buttons need a separately drawn pressed image, e.g. "navigation_done.9.png"
		// pairs with "navigation_done_pressed.9.png", which falls back to default1 like any other
		// image.
		if (skinName.contains(".9.png")) {
			normalDrawable = getDrawable(context, skinId, skinName);
			// 押下されたときの画像
			int index = skinName.indexOf(".9.png");
			pressedSkinName = CommonUtils.concat(skinName.substring(0, index), "_pressed.9.png");
			pressedDrawable = getDrawable(context, skinId, pressedSkinName);
		} else {
			// Plain png buttons have no pressed asset; the pressed look is generated from the
			// normal bitmap.
			Bitmap bmp = getBitmap(context, skinId, skinName);
			normalDrawable = ImageManager.bmpToDrawable(context, bmp);
			// 押下されたときの画像
			int index = skinName.indexOf(".png");
			pressedSkinName = CommonUtils.concat(skinName.substring(0, index), "_pressed.png");
			// The generated bitmap is cached under the name a pressed file would have, e.g.
			// "skin_abc/navigation_back_pressed.png", so it is built once per skin and image.
			String cachePath = CommonUtils.concat("skin_", skinId, "/", pressedSkinName);
			Bitmap copyBmp = getLruCacheInstance().get(cachePath);
			if(copyBmp == null) {
				// Alpha 51 of 255 is a 20% black overlay, which darkens the button while pressed.
				int maskColor = Color.argb(51, 0, 0, 0);
				// The copy keeps the cached normal bitmap unchanged and yields a mutable bitmap
				// that the Canvas in setMaskBitMapFromCanvas can draw on.
				copyBmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
				setMaskBitMapFromCanvas(copyBmp, maskColor);
				getLruCacheInstance().put(cachePath, copyBmp);
			}
			pressedDrawable = ImageManager.bmpToDrawable(context, copyBmp);
		}

		// The negated state attribute matches when the view is not pressed, so the two entries
		// cover both states.
		drawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
		drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
		return drawable;
	}

	/**
	 * 日別のグリッド一覧表示モードかどうかの判断
	 * @param context　コンテキスト
	 * @param skinId スキンID
	 * @return 日別のグリッド一覧の場合はTrue, リボンタイプの場合はFalse
	 */
	public static boolean isDateGridMode(Context context, String skinId) {
		SkinResourceData data = SkinUtil.getResData(context, skinId);
		// Relies on getResData filling a missing photos section from default1 for non-default
		// skins.
		return data.getPhotos().isDate_grid_mode();
	}

	/**
	 * スキンのプロパティを取得
	 * @param context コンテキスト
	 * @param skinId スキンのID
	 * @return スキンのリソースデータを返す
	 */
	public static SkinResourceData getResData(Context context, String skinId) {
		SkinResourceData resData;
		SkinDbData data = SkinDao.getSkinData(context, skinId);
		if (data == null) {
			// A skin with no record is treated as default1.
			resData = getResData(context, "default1");
		} else {
			// GSONでリソースプロパティのJSONデータの内容を取得
			Gson gson = new Gson();
			resData = gson.fromJson(data.getResourceProperties(), SkinResourceData.class);
			// Gson returns null for null or empty JSON, in which case the whole default1 data is
			// used.
			if (resData == null) {
				resData = getResData(context, "default1");
			} else if (!skinId.equals("default1")) {
				SkinResourceData defaultResData = getResData(context, "default1");
				if (resData.getNavigation() == null) {
					resData.setNavigation(defaultResData.getNavigation());
				}
				if (resData.getOk_button() == null) {
					resData.setOk_button(defaultResData.getOk_button());
				}
				if (resData.getScroll() == null) {
					resData.setScroll(defaultResData.getScroll());
				}
				if (resData.getPhotos() == null) {
					resData.setPhotos(defaultResData.getPhotos());
				}
				if (resData.getEmpty_photos() == null) {
					resData.setEmpty_photos(defaultResData.getEmpty_photos());
				}
				if (resData.getAlbums() == null) {
					resData.setAlbums(defaultResData.getAlbums());
				}
				if (resData.getOptions() == null) {
					resData.setOptions(defaultResData.getOptions());
				}
				if (resData.getTab() == null) {
					resData.setTab(defaultResData.getTab());
				}
			}
		}
		return resData;
	}

	/**
	 * スキンのAPI情報のプロパティを取得
	 * @param context コンテキスト
	 * @param skinId スキンのID
	 * @return スキンのAPI情報のプロパティを返す
	 */
	public static SkinApiData.SkinApiInfoData getApiInfoData(Context context, String skinId) {
		SkinDbData dbData = SkinDao.getSkinData(context, skinId);
		Gson gson = new Gson();
		// Parses the server-side properties stored with the skin record.
		return gson.fromJson(dbData.getApiProperties(), SkinApiData.SkinApiInfoData.class);
	}

	/**
	 * スキンがローカルスキンかどうかの判断
	 * @param context　コンテキスト
	 * @param skinId スキンID
	 * @return ローカルのスキンはTrue, サーバーからダウンロードされたスキンはFalse
	 */
	public static boolean isLocalSkin(Context context, String skinId) {
		SkinDbData data = SkinDao.getSkinData(context, skinId);
		// A skin counts as local (loaded from assets) when it has no record or no API properties;
		// only downloaded skins carry API properties.
		return data == null || data.getApiProperties() == null;
	}

	/**
	 * 日別モードグリッドモードの日付の背景スキンの数
	 * @param context　コンテキスト
	 * @param skinId スキンID
	 * @return 日付の背景スキンの数
	 */
	public static int getDateSkinNum(Context context, String skinId) {

		// The mode decides which numbered background family to count: "dategrid_bg<n>.png" or
		// "dateribbon_bg<n>.png".
		boolean isDateGridMode = isDateGridMode(context, skinId);
		boolean isLocalSkin = isLocalSkin(context, skinId);
		int cnt = 0;
		if (isLocalSkin) {
			// Local skins are counted from the asset folder listing, e.g. "skin_default1".
			String path = CommonUtils.concat("skin_", skinId);
			try {
				List<String> list = Arrays.asList(context.getAssets().list(path));
				if (isDateGridMode) {
					path = "dategrid_bg%d.png";
				} else {
					path = "dateribbon_bg%d.png";
				}
				// Counts consecutive indices from 0 and stops at the first gap, e.g. files 0, 1
				// and 3 give a count of 2.
				while (list.contains(String.format(path, cnt))) {
					++cnt;
				}
			} catch (IOException e) {
			}
		} else {
			// Downloaded skins are counted by checking files in the hidden SD folder one index at
			// a time.
			String path = CommonUtils.concat(FileUtil.getSDCardAppPath(context), ".skin_", skinId, "/");
			if (isDateGridMode) {
				path = CommonUtils.concat(path, "dategrid_bg%d.png");
			} else {
				path = CommonUtils.concat(path, "dateribbon_bg%d.png");
			}
			while(FileUtil.exsistsFile(String.format(path, cnt))) {
				++cnt;
			}
		}
		// At least 1 is returned even when no numbered image exists, since getBitmap can still
		// fall back to a default skin's image.
		if (cnt == 0) {
			cnt = 1;
		}
		return cnt;
	}

	/**
	 * リソースから色をセットして、Drawableを取得
	 * @param context　コンテキスト
	 * @param baseId リソースID
	 * @param color カラー
	 * @return　色をセットしたDrawable
	 */
	public static Drawable getDrawableFromRes(Context context, int baseId, int color) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		// inPurgeable lets the system reclaim the decoded pixels under memory pressure on the
		// Android versions that honour it.
		Bitmap baseBitmap = BitmapFactory.decodeResource(context.getResources(), baseId, opts);
		Bitmap bitmapResult = baseBitmap;
		// setPixels requires a mutable bitmap, so an immutable decode is copied first.
		if(baseBitmap.isMutable() == false){
			bitmapResult = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}

		int w = bitmapResult.getWidth();
		int h = bitmapResult.getHeight();
		int[] pixels = new int[w * h];
		bitmapResult.getPixels(pixels,0, w, 0, 0, w, h);
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				// Every nonzero pixel takes the given colour, including partly transparent ones,
				// so the image becomes a flat silhouette; only pixels exactly 0 (fully transparent
				// black) stay transparent.
				if (pixels[i * w + j] != 0) {
					pixels[i * w + j] = color;
				}
			}
		}
		bitmapResult.setPixels(pixels, 0, w, 0, 0, w, h);
		return ImageManager.bmpToDrawable(context, bitmapResult);
	}



	/**
	 * カラーを設定
	 * @param bitmap　カラーをセットするビットマップ
	 */
	public static void setMaskBitMapFromCanvas(Bitmap bitmap, int color){

		// Draws the mask colour over the whole bitmap, so the bitmap must be mutable.
		Canvas canvas = new Canvas(bitmap);

		canvas.drawColor(color);

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				// A fully transparent pixel becomes exactly the mask colour after the overlay, so
				// resetting matching pixels to 0 keeps the mask off the image's transparent area.
				if (pixels[i * w + j] == color) {
					pixels[i * w + j] = 0;
				}
			}
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

	}

	/**
	 * マスクカラーの設定
	 * @param bgBitmap　ベースビットマップ
	 * @param maskColor マスクカラー 色はaを使って設定の透過率を設定
	 */
    public static void setMaskBitMap(Bitmap bgBitmap, int maskColor) {
    	// Kept as floats so the blend below works in floating point per channel.
    	float maskAlpha = Color.alpha(maskColor);
    	float maskRed = Color.red(maskColor);
    	float maskGreen = Color.green(maskColor);
    	float maskBlue = Color.blue(maskColor);

        int w = bgBitmap.getWidth();
        int h = bgBitmap.getHeight();
        int[] pixels = new int[w * h];
        bgBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int pixel = pixels[i * w + j];
                int pixelA = Color.alpha(pixel);
                int pixelR = Color.red(pixel);
                int pixelG = Color.green(pixel);
                int pixelB = Color.blue(pixel);
                // Pixels equal to 0 are left untouched, so fully transparent areas stay clear.
                if(pixel == 0) {
                	continue;
                }
                // Opaque pixels are blended linearly, e.g. mask alpha 51 with mask red 0 over red
                // 200 gives 51/255*0 + 204/255*200 = 160, alpha unchanged.
                if (pixelA == 255) {
                    pixels[i * w + j] = Color.argb(pixelA, (int) (maskAlpha / 255 * maskRed + (255 - maskAlpha) / 255 * pixelR), (int) (maskAlpha / 255 * maskGreen + (255 - maskAlpha) / 255 * pixelG), (int) (maskAlpha / 255 * maskBlue + (255 - maskAlpha) / 255 * pixelB));
                } else {
                    // Translucent pixels gain alpha toward the mask, e.g. pixel alpha 128 with
                    // mask alpha 51 gives 128 + 127 * 51 / 255, truncated to 153; the first colour
                    // term uses integer division.
                    pixels[i * w + j] = Color.argb((int) (pixelA + (255 - pixelA) * maskAlpha / 255), (int) (pixelR * pixelA / 255 + maskRed * maskAlpha * (255 - pixelA) / 65025.0F), (int) (pixelG * pixelA / 255 + maskGreen * maskAlpha * (255 - pixelA) / 65025.0F), (int) (pixelB * pixelA / 255 + maskBlue * maskAlpha * (255 - pixelA) / 65025.0F));
                }
            }
        }
        bgBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

	public static String getLocaleStr(Context context, HashMap<String, String> localeStrs){
		if (localeStrs == null) {
			return null;
		}
		String ret = null;
		// Language codes are used as map keys; Chinese is split into simplified ("zh-Hans") and
		// traditional ("zh-Hant") variants by the default locale's country.
		String lang = context.getResources().getConfiguration().locale.getLanguage();
		if(lang.equals("zh")){
			String country = Locale.getDefault().getCountry();
			// Chinese with any other country keeps the plain "zh" key.
			if(country.equals("CN")) {
				lang += "-Hans";
			}else if(country.equals("HK") || country.equals("MO") || country.equals("TW")){
				lang += "-Hant";
			}
		}
		ret = localeStrs.get(lang);
		// Falls back to the English entry (key "en"); null is returned when neither key exists.
		if(ret == null){
			ret = localeStrs.get(Locale.ENGLISH.toString());
		}
		return ret;
	}

	public static String getSkinId(Context context, String folderPath) {
		String skinId;
		// A null folder path means the camera roll, which always uses the current global skin.
		if (folderPath == null){	//　カメラロールのスキンID
			skinId = SharedPreferencesHelper.getCurrentSkin(context);
		} else {
			// Added albums are looked up by the SD card id and folder path, and their own skin is
			// used when one is set; otherwise the current global skin applies.
			DbAddedAlbum album = DaoAddedAlbum.getAlbum(context, SharedPreferencesHelper.getSdCardCID(context), folderPath);
			if (album != null && album.skinId != null) {
				skinId = album.skinId;
			} else {
				skinId = SharedPreferencesHelper.getCurrentSkin(context);
			}
		}
		return skinId;
	}
}
