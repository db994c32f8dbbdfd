/*
 * Binds album entries to grid cells, and the mode given to the constructor decides what each cell
 * looks like and does when tapped. A null entry becomes a placeholder cell: an add-album button,
 * an image-search button, or a blank filler. A real entry shows its thumbnail, which comes from
 * the AppData cache or is loaded by GetStorageImageTask. It also shows a badge with its photo
 * count and its tag color from DaoAddedAlbum, and a tap handler. Depending on the mode, the tap
 * handler starts an activity for a result, stores a tag color and finishes, or toggles the album
 * in the AppData checked list.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumConformActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumCustomizeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumFolderActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumNameActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.SearchWebImageActivity;
import jp.co.solnevan.mtl.cameranalbum.android.api.SkinResourceData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.BaseFragment;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.myalbum.AlbumListFragment;
import jp.co.solnevan.mtl.cameranalbum.android.task.GetStorageImageTask;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.MicroTracker;
import jp.co.solnevan.mtl.cameranalbum.android.util.SkinUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableEvent;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableItemData;

/**
 * Grid adapter whose cell sizes, colors and skin data are all fixed in the constructor, except
 * resData, which setResData can replace.
 */
public class AlbumListAdapter extends ArrayAdapter<AlbumListData> {

	private BaseFragment fragment;
	private Context mContext;
	private LayoutInflater inflater;
	private int layoutId;
	private ArrayList<AlbumListData> list;
	private AppData appData;
	/**
	 * Cell edge after scaling by 172/210; sizeMask, sizeImage and sizeDummy are all derived from
	 * it.
	 */
	private int imgSize;
	private int sizeMask;
	private int sizeImage;
	private int sizeDummy;
	// アダプターがどのActivityから呼ばれたか示すモード
	private int activityMode;
	private SkinResourceData resData;
	private Resources res;
	/**
	 * Color from R.color.alpha, used as the background of placeholder parts and of images still
	 * loading.
	 */
	private int alphaColor;
	/**
	 * Tag color table. Normal modes index it by the album's stored tagColor; tag-color-select mode
	 * indexes it by cell position.
	 */
	private int[] colorValues;

	// カスタマイズ画面用のサムネイル
	private Bitmap thumbnailBmp;
	/**
	 * Photo count of the album being customized, shown on every badge in tag-color-select mode.
	 */
	private int albumPhotoNum;
	
	/**
	 * The context must be an Activity whose Application is AppData, because both casts below
	 * depend on it. size is the raw cell size and mode is one of the AlbumListFragment
	 * ACTIVITY_MODE constants.
	 */
	public AlbumListAdapter(Context context,BaseFragment fragment, int layoutId,
			ArrayList<AlbumListData> list, int size, int mode) {
		super(context, layoutId, list);
		this.mContext = context;
		this.fragment = fragment;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		this.list = list;
		// ギャラリー一覧の固定サイズ
		this.imgSize = size;
		// Worked sizes: size 210 gives imgSize 172, sizeMask 172 and sizeImage 172*148/172 = 148.
		// The leftover (172-148)/2 = 12 becomes sizeDummy.
		this.imgSize = this.imgSize * 172 / 210;
		this.sizeMask = this.imgSize;
		this.sizeImage = this.sizeMask * 148 / 172;
		
		// 空きスペース部分のサイズ
		this.sizeDummy = (this.sizeMask - this.sizeImage) / 2;
		this.activityMode = mode;

		this.appData = (AppData) ((Activity) context).getApplication();
		String current_skin = SharedPreferencesHelper
				.getCurrentSkin(mContext);
		this.resData = SkinUtil.getResData(mContext, current_skin);
		this.res = mContext.getResources();

		alphaColor = res.getColor(R.color.alpha);
		colorValues = res.getIntArray(R.array.tag_colors_value);
		// カスタマイズ画面
		if (activityMode == AlbumListFragment.ACTIVITY_MODE_TAG_COLOR_SELECT) {
			// In this mode the list must be non-empty and its first entry non-null, because that
			// entry's folder is taken as the album being customized.
			String folderPath = list.get(0).folderPath;
			thumbnailBmp = AlbumCustomizeActivity.getThumbnail(mContext,
					folderPath, 0, size);

			// The album record is dereferenced immediately, so it must exist for the current SD
			// card CID.
			DbAddedAlbum albumData = DaoAddedAlbum.getAlbum(mContext,
					SharedPreferencesHelper.getSdCardCID(mContext), folderPath);
			albumPhotoNum = albumData.photoNum;
			// This thumbnail is fetched at sizeImage and is the one shown in cells for an album
			// with no photos.
			thumbnailBmp = AlbumCustomizeActivity.getThumbnail(mContext,
					folderPath, 0, sizeImage);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// viewの再利用
		ViewHolder holder = null;
		// No recycled view is available, so a new one is inflated and its child views are looked
		// up once and cached in a ViewHolder on the tag.
		if (null == convertView) {
			convertView = inflater.inflate(layoutId, parent, false);
			holder = new ViewHolder();
			convertView.setTag(holder);

			// セルのオブジェクト生成
			holder.tvDummy = (TextView) convertView
					.findViewById(R.id.list_thumbnail_dummy_top_textview);
			holder.ivBmp = (ImageView) convertView
					.findViewById(R.id.list_thumbnail_img_imageview);
			holder.btnMask = (Button) convertView
					.findViewById(R.id.list_thumbnail_mask_button);
			// btnCheck is looked up only in these three modes and stays null in every other mode.
			// Each later use of it is inside a check for one of these modes.
			if (activityMode == AlbumListFragment.ACTIVITY_MODE_DEL_FOLDER
					|| activityMode == AlbumListFragment.ACTIVITY_MODE_TAG_COLOR_SELECT
					|| activityMode == AlbumListFragment.ACTIVITY_MODE_URL_BACKUP) {

				holder.btnCheck = (ImageButton) convertView
						.findViewById(R.id.list_thumbnail_checkbox_imagebutton);
				holder.btnCheck.setVisibility(View.VISIBLE);
			}
			holder.tvNum = (TextView) convertView
					.findViewById(R.id.list_thumbnail_num_textview);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.list_thumbnail_name_textview);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// セルの値生成
		final AlbumListData albumListData = list.get(position);
		// A null entry stands for a placeholder cell rather than an album.
		if (albumListData == null) {
			// 空セルの初期化
			holder.btnMask.getLayoutParams().width = sizeMask;
			holder.btnMask.getLayoutParams().height = sizeMask;
			holder.tvNum.setText("");
			holder.tvName.setText("");
			switch (activityMode) {
			case AlbumListFragment.ACTIVITY_MODE_MYALBUM:
			case AlbumListFragment.ACTIVITY_MODE_MOVE_IMAGE:
			case AlbumListFragment.ACTIVITY_MODE_OTHER_TRASH_MOVE:
			case AlbumListFragment.ACTIVITY_MODE_COPY_IMAGE:
				// The same placeholder acts as an add-album button in these four modes, tinted
				// from the current skin's album colors.
				holder.btnMask.setText(R.string.basealbumgridcontroller_label_addalbum);
				holder.btnMask.setTextColor(SkinUtil.getColor(resData.getAlbums().getAdd_button_text_color()));
				holder.btnMask.setBackgroundDrawable(SkinUtil.getDrawableFromRes(mContext,R.drawable.addalbumgridcell_background, SkinUtil.getColor(resData.getAlbums().getAdd_button_tint())));
				holder.btnMask.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// アルバム追加ボタンをタップした時
						if (appData.getIsTapAble()) {
							// The mode picks the AlbumNameActivity mode and the request code. For
							// example, MOVE_IMAGE gives mode 1 and request 1022, and COPY_IMAGE
							// gives mode 10 and request 1084.
							int requestCode = 1001;
							int addnameMode = 0;
							switch (activityMode) {
							case AlbumListFragment.ACTIVITY_MODE_MYALBUM:
								addnameMode = 0;
								requestCode = 1001;
								break;
							case AlbumListFragment.ACTIVITY_MODE_MOVE_IMAGE:
								addnameMode = 1;
								requestCode = 1022;
								break;
							case AlbumListFragment.ACTIVITY_MODE_OTHER_TRASH_MOVE:
								addnameMode = 2;
								requestCode = 1037;
								break;
							case AlbumListFragment.ACTIVITY_MODE_COPY_IMAGE:
								addnameMode = 10;
								requestCode = 1084;
								break;
							default:
								break;
							}

							Intent intent = new Intent(mContext,
									AlbumNameActivity.class);
							intent.putExtra("E_ADDNAME_MODE", addnameMode);
							
							// A tracking event is attached to the intent only when a fragment was
							// supplied.
							if (fragment != null) {
								TrackableItemData data = fragment.getItemData();
								data.setItemName("create album grid cell");
								TrackableEvent event = MicroTracker.trackTapForItem(data, fragment.getScreenData(), null);
								intent.putExtra("E_SCREENDATA_DISPLAYSOURCE", event);
							}							

							((Activity) mContext).startActivityForResult(
									intent, requestCode);
						}
					}
				});
				// A URL in the tag marks which thumbnail a view is waiting for; an empty tag
				// replaces any URL left behind by a recycled cell.
				holder.ivBmp.setTag("");
				holder.ivBmp.setBackgroundColor(alphaColor);
				holder.tvNum.setBackgroundColor(alphaColor);
				holder.tvName.setBackgroundColor(alphaColor);
				break;
			// In the two add modes the placeholder becomes an image-search button. It opens
			// SearchWebImageActivity with request 1071 for ADD_FOLDER or 1072 for ADD_IMAGE.
			case AlbumListFragment.ACTIVITY_MODE_ADD_FOLDER:
			case AlbumListFragment.ACTIVITY_MODE_ADD_IMAGE:
				holder.btnMask.setBackgroundResource(R.drawable.btn_image_search);
				holder.btnMask.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						TrackableItemData data = fragment.getItemData();
						data.setItemName("search image grid cell");
						MicroTracker.trackTapForItem(data, fragment.getScreenData(), null);
						
						Intent intent = new Intent(mContext, SearchWebImageActivity.class);
						if(activityMode == AlbumListFragment.ACTIVITY_MODE_ADD_FOLDER){
							intent.putExtra("E_WEBVIEW_MODE", SearchWebImageActivity.ACTIVITY_MODE_ADD_FOLDER);
							((Activity)mContext).startActivityForResult(intent, 1071);
						}else if(activityMode == AlbumListFragment.ACTIVITY_MODE_ADD_IMAGE){
							intent.putExtra("E_WEBVIEW_MODE", SearchWebImageActivity.ACTIVITY_MODE_ADD_IMAGE);
							((Activity)mContext).startActivityForResult(intent, 1072);
						}
					}
				});
				holder.ivBmp.setBackgroundColor(alphaColor);
				holder.tvNum.setBackgroundColor(alphaColor);
				holder.tvName.setText(res.getString(R.string.basealbumgridcontroller_label_imagesearch));
				break;
			default:
				// 空セルが1つの時は、サイズを0にする
				if (this.getCount() % 3 == 1) {
					holder.btnMask.getLayoutParams().width = 0;
					holder.btnMask.getLayoutParams().height = 0;
				}

				holder.btnMask.setText("");
				holder.btnMask.setBackgroundColor(alphaColor);
				holder.tvNum.setBackgroundColor(alphaColor);
				holder.tvName.setBackgroundColor(alphaColor);
				break;
			}
		} else {
			// 画像の設定
			// ここから画像のセット
			holder.tvDummy.getLayoutParams().width = sizeMask;
			holder.tvDummy.getLayoutParams().height = sizeDummy;
			// An album with no photos gets the customization thumbnail in tag-color-select mode
			// and the no-image background otherwise.
			if (albumListData.albumPhotoNum == 0) {

				// 「写真なし」を表示
				holder.ivBmp.setTag("");

				holder.ivBmp.getLayoutParams().width = sizeImage;
				holder.ivBmp.getLayoutParams().height = sizeImage;
				if (activityMode == AlbumListFragment.ACTIVITY_MODE_TAG_COLOR_SELECT) {
					holder.ivBmp.setImageBitmap(thumbnailBmp);
				} else {
					holder.ivBmp
							.setBackgroundResource(R.drawable.noimage_background);
				}
			} else {
				String strUrl = albumListData.thumbnail;
				// On a cache hit the bitmap is drawn at once. On a miss the view shows alphaColor,
				// records strUrl in its tag, and the load is handed to GetStorageImageTask at
				// sizeImage.
				Bitmap tmpBitmap = appData.getAlbumThumbnailImage(mContext,
						strUrl);
				if (tmpBitmap != null) {
					CommonUtils.setViewBackgroundBitmap(mContext,
							holder.ivBmp, tmpBitmap, sizeImage, sizeImage);
				} else {
					holder.ivBmp.setBackgroundColor(alphaColor);
					holder.ivBmp.setTag(strUrl);
					GetStorageImageTask.doTask(
							mContext, appData, holder.ivBmp, strUrl, sizeImage);
				}
			}

			// アルバム画像の上にあるボタン
			holder.btnMask.setText("");
			// albumType 0 gets the plain overlay, and any other value gets the locked overlay.
			if (albumListData.albumType == 0) {
				// 公開アルバムと非公開アルバムで背景を分ける
				holder.btnMask
						.setBackgroundResource(R.drawable.albumgridcell_overlay);
			} else {
				holder.btnMask
						.setBackgroundResource(R.drawable.albumgridcell_overlay_locked);
			}

			holder.btnMask.getLayoutParams().width = sizeMask;
			holder.btnMask.getLayoutParams().height = sizeMask;

			holder.btnMask.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						// The first switch picks the request code and folder mode. The second
						// switch builds the intent. Modes not listed, such as DEL_FOLDER and
						// URL_BACKUP, leave intent null, so a tap starts nothing.
						if (appData.getIsTapAble())
						{
							// Worked example: ADD_IMAGE gives folderMode 2 and request 1015, and
							// SELECT_IMAGE gives folderMode 9 and request 1083.
							int requestCode = 1002;
							int folderMode = 0;
							Intent intent = null;
							switch (activityMode) {
							case AlbumListFragment.ACTIVITY_MODE_MYALBUM:
								requestCode = 1002;
								folderMode = 0;
								break;
							case AlbumListFragment.ACTIVITY_MODE_ADD_FOLDER:
								requestCode = 1009;
								folderMode = 1;
								break;
							case AlbumListFragment.ACTIVITY_MODE_ADD_IMAGE:
								requestCode = 1015;
								folderMode = 2;
								break;
							case AlbumListFragment.ACTIVITY_MODE_MOVE_IMAGE:
								requestCode = 1021;
								folderMode = 4;
								break;
							case AlbumListFragment.ACTIVITY_MODE_OTHER_TRASH_MOVE:
								requestCode = 1038;
								folderMode = 5;
								break;
							case AlbumListFragment.ACTIVITY_MODE_TAG_COLOR_SELECT:
								// Here the position itself is stored as the album's tag color, so
								// cell index and color index must match. The activity then
								// finishes with RESULT_OK, and intent stays null.
								DaoAddedAlbum.updateAlbumTagColor(mContext,
										SharedPreferencesHelper
												.getSdCardCID(mContext),
										albumListData.folderPath, position);
								// カスタマイズ画面を終了する
								((Activity) mContext)
										.setResult(Activity.RESULT_OK);
								((Activity) mContext).finish();
								break;

							case AlbumListFragment.ACTIVITY_MODE_SELECT_IMAGE:
								requestCode = 1083;
								folderMode = 9;
								break;

							case AlbumListFragment.ACTIVITY_MODE_COPY_IMAGE:
								requestCode = 1084;
								folderMode = 10;
								break;
							default:
								break;
							}

							switch (activityMode) {
							case AlbumListFragment.ACTIVITY_MODE_MYALBUM:
							case AlbumListFragment.ACTIVITY_MODE_ADD_FOLDER:
							case AlbumListFragment.ACTIVITY_MODE_ADD_IMAGE:
							case AlbumListFragment.ACTIVITY_MODE_SELECT_IMAGE:
								// 写真選択画面に写真の一覧を出す
								intent = new Intent(mContext,
										AlbumFolderActivity.class);
								// These four modes open the folder browser with the album's path,
								// display name and type.
								intent.putExtra("E_FOLDER_MODE",
										folderMode);
								intent.putExtra("E_FOLDER_PATH",
										albumListData.folderPath);
								intent.putExtra("E_FOLDER_NAME",
										albumListData.folderShowName);
								intent.putExtra("E_FOLDER_PROPERTY",
										albumListData.albumType);
								
								TrackableItemData data = fragment.getItemData();
								data.setItemName("album grid cell");
								TrackableEvent event = MicroTracker.trackTapForItem(data, fragment.getScreenData(), null);
								intent.putExtra("E_SCREENDATA_DISPLAYSOURCE", event);

								break;
							case AlbumListFragment.ACTIVITY_MODE_MOVE_IMAGE:
								// The tapped album is stored in AppData before the confirm screen
								// starts. The confirm mode number matches the folder mode used
								// above: 4, 5 or 10.
								appData.setTargetAlbum(albumListData);
								intent = new Intent(mContext,
										AlbumConformActivity.class);
								intent.putExtra("E_CONFORM_MODE",
										4);
								break;

							case AlbumListFragment.ACTIVITY_MODE_OTHER_TRASH_MOVE:
								appData.setTargetAlbum(albumListData);
								intent = new Intent(mContext,
										AlbumConformActivity.class);
								intent.putExtra("E_CONFORM_MODE",
										5);
								break;

							case AlbumListFragment.ACTIVITY_MODE_COPY_IMAGE:
								appData.setTargetAlbum(albumListData);
								intent = new Intent(mContext,
										AlbumConformActivity.class);
								intent.putExtra("E_CONFORM_MODE",
										10);
								break;
							default:
								break;
							}

							// intent is null in tag-color-select mode and in unlisted modes, so
							// nothing is started there.
							if(intent != null){
								intent.setAction(Intent.ACTION_VIEW);
								((Activity) mContext).startActivityForResult(
										intent, requestCode);
							}
						}
				}
			});
			// In these two modes the check overlay reflects whether AppData's checked list holds
			// this album. It is reset on every bind because views are recycled.
			if (activityMode == AlbumListFragment.ACTIVITY_MODE_DEL_FOLDER
					|| activityMode == AlbumListFragment.ACTIVITY_MODE_URL_BACKUP) {
				// 選択状態に応じて、チェック画像を変える
				if (appData.isCheckedAlbumListExist(albumListData)) {
					holder.btnCheck
							.setBackgroundResource(R.drawable.photogridcell_overlay_checked);
				} else {
					holder.btnCheck
							.setBackgroundResource(R.drawable.photogridcell_overlay_unchecked);
				}

				holder.btnCheck.getLayoutParams().width = sizeImage;
				holder.btnCheck.getLayoutParams().height = sizeImage;
				// A tap reads the current state, flips it in AppData and swaps the drawable, then
				// reports the new state (!isChecked) to tracking.
				holder.btnCheck.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean isChecked = appData
								.isCheckedAlbumListExist(albumListData);
						if (isChecked) {
							appData.delCheckedAlbumList(albumListData);
							v.setBackgroundResource(R.drawable.photogridcell_overlay_unchecked);
						} else {
							appData.addCheckedAlbumList(albumListData);
							v.setBackgroundResource(R.drawable.photogridcell_overlay_checked);
						}
						TrackableItemData data = fragment.getItemData();
						data.setItemName("album grid cell");
						MicroTracker.trackStateSwitchForItem(data, !isChecked, fragment.getScreenData(), null);
					}
				});
			}

			holder.tvName.setText(albumListData.folderShowName);

			// Each cell here stands for one tag color at its position. The list must not be longer
			// than colorValues, or the badge lookup would index past the table.
			if (activityMode == AlbumListFragment.ACTIVITY_MODE_TAG_COLOR_SELECT) {
				// 全セルにチェック画像を設定する
				holder.btnCheck.getLayoutParams().width = sizeImage;
				holder.btnCheck.getLayoutParams().height = sizeImage;
				holder.btnCheck
						.setBackgroundResource(R.drawable.photogridcell_overlay_checked);
				DbAddedAlbum albumData = DaoAddedAlbum
						.getAlbum(mContext, SharedPreferencesHelper
								.getSdCardCID(mContext), albumListData.folderPath);
				// 選択セルにイベントを付加し、チェックも表示する
				if (position == (albumData.tagColor)) {
					holder.btnCheck.setVisibility(View.VISIBLE);
					holder.btnCheck.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							((Activity) mContext).finish();
						}
					});
				} else {
					holder.btnCheck.setVisibility(View.GONE);
				}

				// タグ背景
				holder.tvNum
						.setBackgroundDrawable(SkinUtil.getDrawableFromRes(
								mContext, R.drawable.albumgridcell_badge_background, colorValues[position]));

				// Every badge shows the customized album's count rather than this entry's own
				// count.
				holder.tvNum.setText("" + albumPhotoNum);
				// 最後のタグ色だけ、文字を黒にする
				if (position == colorValues.length - 1) {
					holder.tvNum.setTextColor(Color.BLACK);
				} else {
					holder.tvNum.setTextColor(Color.WHITE);
				}

				// カスタマイズのアルバム名背景は専用の色、文字色はダークグレー
				int bgColor = res.getColor(R.color.tag_color_name_bg);
				holder.tvName.setBackgroundDrawable(SkinUtil.getAlbumsTitleBgDrawable(mContext, bgColor));
				holder.tvName.setTextColor(Color.DKGRAY);
			} else {
				// DBからアルバムのタグカラーを取得
				DbAddedAlbum albumData = DaoAddedAlbum
						.getAlbum(mContext, SharedPreferencesHelper
								.getSdCardCID(mContext), albumListData.folderPath);
				// タグ背景
				holder.tvNum.setBackgroundDrawable(SkinUtil.getDrawableFromRes(mContext, R.drawable.albumgridcell_badge_background,colorValues[albumData.tagColor]));
				holder.tvNum.setText(String.valueOf(albumListData.albumPhotoNum));
				if (albumData.tagColor == (colorValues.length - 1)) {
					// 最後のタグ色だけ、文字を黒にする
					holder.tvNum.setTextColor(Color.BLACK);
				} else {
					holder.tvNum.setTextColor(Color.WHITE);
				}

				// The title colors come from resData, so a skin set through setResData shows up in
				// cells bound after that call.
				int bg = SkinUtil.getColor(resData.getAlbums().getTitle_background_tint());
				int textColor = SkinUtil.getColor(resData.getAlbums().getTitle_color());
				holder.tvName.setBackgroundDrawable(SkinUtil.getAlbumsTitleBgDrawable(mContext,bg));
				holder.tvName.setTextColor(textColor);
			}
		}
		return convertView;
	}

	/**
	 * Child views cached on each recycled row through setTag/getTag.
	 */
	static class ViewHolder {
		TextView tvDummy;
		ImageView ivBmp;
		Button btnMask;
		ImageButton btnCheck;
		TextView tvNum;
		TextView tvName;
	}

	// アダプタにセットするリソースを更新する
	public void setResData(SkinResourceData resData) {
		this.resData = resData;
	}
}
