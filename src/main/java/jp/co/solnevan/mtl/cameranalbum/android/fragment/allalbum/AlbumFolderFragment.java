/*
 * Shows the photos of one album, or of every album with a given lock property, as a list of dated
 * rows, and runs the selection, move, share, delete and lock actions started from that list.
 * onCreateView reads the mode, folder path, name and property from the activity extras, and
 * setView wires the title bar, popup menus and scrollbar for that mode. loadListView shows a
 * progress dialog and runs ScanImageTask, which fills thumbnailImage and, through
 * sortThumbnailImageByDateTime, groups the images by day in thumbnailMap. loadList then turns
 * these into RowInfo rows for AlbumFolderAdapter according to viewMode, while the list's scroll
 * listener measures cumulative row heights for the custom scrollbar and month balloon. Actions
 * open other activities with request codes, and setOnActivityResult either reloads the list or
 * finishes the activity depending on which code comes back.
 */
package jp.co.solnevan.mtl.cameranalbum.android.fragment.allalbum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.PassCodeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.adapter.CalendarViewPagerAdapter;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumConformActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumCustomizeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumFolderActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumListActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumShareSelectActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumSkin;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumFolderAdapter;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumFolderAdapter.RowContent;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumFolderAdapter.RowInfo;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumFolderData;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumListData;
import jp.co.solnevan.mtl.cameranalbum.android.api.SkinResourceData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.db.DBOpenHelper;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.BaseFragment;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.myalbum.AlbumListFragment;
import jp.co.solnevan.mtl.cameranalbum.android.task.CopyImageTask;
import jp.co.solnevan.mtl.cameranalbum.android.task.DeleteImageTask;
import jp.co.solnevan.mtl.cameranalbum.android.task.ScanNewFileTask;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessage;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageOkCancel;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogSelectListMode;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DragScrollbarView;
import jp.co.solnevan.mtl.cameranalbum.android.ui.ExtendPopupWindow;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;
import jp.co.solnevan.mtl.cameranalbum.android.util.DateUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.FileUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.MicroTracker;
import jp.co.solnevan.mtl.cameranalbum.android.util.SendLogUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.SkinUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableEvent;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableItemData;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableScreenData;

import calvizo.core.util.DisplayUtil;

/**
 * Fragment behind AlbumFolderActivity; one instance serves every mode constant below, and
 * activityMode decides the title bar, menus, done-button action and back behaviour. It implements
 * AlbumSkin through getAlbumSkinId, which resolves the skin from the current folder path.
 */
public class AlbumFolderFragment extends BaseFragment implements AlbumSkin {

	/** 自分アルバム */
	public static final int ACTIVITY_MODE_MYALBUM = 0;
	/** グループアルバム：アルバム新規作成画面：アルバムの追加 */
	public static final int ACTIVITY_MODE_ADD_FOLDER = 1;
	/** グループアルバム：アルバム新規作成画面：写真の追加 */
	public static final int ACTIVITY_MODE_ADD_IMAGE = 2;
	/** アルバム：画像の複数選択 */
	public static final int ACTIVITY_MODE_MYALBUM_SELECT_PHOTO = 3;
	/** アルバム：他アプリゴミ箱参照 */
	public static final int ACTIVITY_MODE_OTHER_TRASH_SHOW = 4;
	/** アルバム：他アプリゴミ箱復元 */
	public static final int ACTIVITY_MODE_OTHER_TRASH_MOVE = 5;
	/** アルバム：他アプリゴミ箱削除 */
	public static final int ACTIVITY_MODE_OTHER_TRASH_DEL = 6;
	/** アルバム：サムネイル選択 */
	public static final int ACTIVITY_MODE_SELECT_THUMBNAIL = 7;
	/** すべてのアルバム */
	public static final int ACTIVITY_MODE_ALL_ALBUM = 100;
	/** すべてのアルバム アルバムへ追加 */
	public static final int ACTIVITY_MODE_ALLALBUM_SELECT_PHOTO = 101;
	/** 画像選択 */
	public static final int ACTIVITY_MODE_SELECT_IMAGE = 9;

	/** WEBVIEWのアルバム作成 */
	public static final int ACTIVITY_MODE_WEBVIEW_ADDFOLDER = 200;
	/** WEBVIEWの写真の追加 */
	public static final int ACTIVITY_MODE_WEBVIEW_ADDIMAGE = 201;

	/** リストモードタイプ */
	private int activityMode = ACTIVITY_MODE_ALL_ALBUM;
	/** リストモード表示タイプ */
	private int viewMode = 0;
	/** スキンId */
	private String skinId;
	/** スキンリソースデータ */
	private SkinResourceData resData;
	
	/** アルバムのパス */
	private String mImgFolderPath = null;
	/** アルバムの名前 */
	private String mImgFolderName = null;
	/** アルバムのプロパティ。0:パブリック,1:プライベート */
	private int folderProperty = 0;

	/**
	 * List that hosts the RowInfo rows built by loadList; its scroll listener, set in
	 * setScrollBarViewSkin, also measures row heights for the custom scrollbar and keeps the saved
	 * scroll row up to date.
	 */
	private ListView lvList;
	/**
	 * Custom scrollbar used in the day list mode in place of the list's own fast scroll; onScroll
	 * treats a max height of -1 from it as not yet measured and measures the rows again.
	 */
	private DragScrollbarView dScrollbarView;
	/**
	 * Container of the month balloon that follows the scrollbar thumb while it is touched;
	 * setBalloon lays the text view out inside it and toggles its visibility.
	 */
	private FrameLayout flScorllBalloon;
	private TextView tvScorllBalloon;

	/**
	 * Application object used as shared state: the checked-image set, the thumbnail loading flag,
	 * the saved scroll row, the target album and the media scan status all live here and are read
	 * by other screens as well.
	 */
	private AppData appData;
	/**
	 * Display width in pixels, used as the width of the all-album drop-down filter menu so it
	 * spans the whole screen.
	 */
	private int displayWidth;
	
	/**
	 * Screen density used in onScroll to turn the fixed 6, 11 and 36 dp row offsets into pixels;
	 * at density 2 a 36 dp ribbon row counts as 72 pixels.
	 */
	private float mDensity;

	/** リストの表示対象となる画像データ */
	private ArrayList<AlbumFolderData> thumbnailImage = null;
	/** リストの表示対象となる年月日のフォルダデータ */
	private Map<String, ArrayList<AlbumFolderData>> thumbnailMap = new LinkedHashMap<String, ArrayList<AlbumFolderData>>();

	/**
	 * Cumulative bottom of each list row keyed by row index, filled in onScroll and read by the
	 * thumb position, the scroll points and setCurrentRow. Rows of 72, 188 and 188 pixels give
	 * roughly 0→72, 1→260, 2→448 before the first-row and last-row 6 dp adjustments. loadListView
	 * recreates it empty for every new list.
	 */
	private Dictionary<Integer, Integer> listViewItemHeights;
	/**
	 * First row index of each month mapped to its yyyy/MM label, filled only in the day list
	 * branch of loadList and shown in the scroll balloon; a LinkedHashMap keeps the months in row
	 * order.
	 */
	private Map<Integer, String> listScrollYM;
	/**
	 * Row indexes taken from listScrollYM in the same order as the scrollbar's point list, so
	 * entry i here belongs to scroll point i when setCurrentRow picks the balloon text.
	 */
	private ArrayList<Integer> rowYmArray;

	/**
	 * Row last chosen by releasing the custom scrollbar; -1 until the first drag. Thumbnails are
	 * reloaded on release only when the drag lands on a different row than last time.
	 */
	private int mSelectCurrentRow = -1;

	/**
	 * Lock toggle of the own-album menu; it stays null in the other modes, which is why openPopup
	 * checks it before touching the menu item.
	 */
	private Button btnPopupPass;

	/**
	 * Select-photos item of whichever menu the mode created; setPopupSelectButton enables or greys
	 * it out after each scan depending on whether any image was found.
	 */
	private Button btnPopupSelect;
	/**
	 * Calendar month pager, looked up the first time calendar mode is shown and reused afterwards.
	 */
	private ViewPager calendarViewPager;
	private TextView tvCalendarYear;
	
	/**
	 * Page index of the month currently shown in the calendar pager, updated on page selection and
	 * read when scrolling settles or starts, to find that month and its selected day cell.
	 */
	private int mCalendarPosition;

	/**
	 * Calendar container, looked up only when calendar mode is first shown; it stays null until
	 * then, so the other list modes check it before hiding it.
	 */
	private RelativeLayout rlCalendarView;

	/**
	 * Adapter of calendar months spanning the oldest to the newest photo month; it also holds the
	 * currently selected day.
	 */
	private CalendarViewPagerAdapter calendarAdapter;

	/** 操作対象アルバム */
	private AlbumListData album;
	/** プログレスダイアログ */
	private DialogIconMessage dialogScan;
	/** リスナーアダプター */
	private AlbumFolderAdapter adapter;
	/** アルバム選択欄下ボタン */
	private LinearLayout llBottomBar;
	/** 全て選択 */
	public static ImageView ivSelectAll;

	/** プログレスダイアログTag */
	private final String TAG_DIALOG_SCAN = "scanDialog";
	/**
	 * Scan started by the latest loadListView call, kept so onDetach can cancel it when the
	 * fragment leaves its activity.
	 */
	private ScanImageTask task;

	/** ドロップメニュー */
	private ExtendPopupWindow popupDropWindow;

	/** メニューアイテム列 */
	private ExtendPopupWindow popupWindow;

	/** グリッドの列数 */
	public static int ROW_GRID = 4;

	/**
	 * Public no-argument constructor, which the Android framework needs in order to re-create the
	 * fragment.
	 */
	public AlbumFolderFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class inflates fragment_album_folder; baseView and the title bar fields used
		// below (titleText, backButton, menuButton, doneButton, dropDownButton, dropIconView) come
		// from it.
		super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_album_folder);

		/** ディスプレイ横幅サイズ */
		displayWidth = DisplayUtil.getDisplayWidth(activity);

		// Drops any storage image tasks left by an earlier screen and re-enables thumbnail
		// loading, so a list that was left mid-scroll elsewhere does not keep loading suspended
		// here.
		appData = (AppData) activity.getApplication();
		appData.setLoadStorageImageTaskMap(null);
		appData.clearLoadStorageImageTaskMap();
		appData.setLoadThumbnail(true);

		mDensity = getResources().getDisplayMetrics().density;

		// Only a fresh start reads the extras; on a restored instance neither branch runs and the
		// field defaults remain, meaning all-album mode, no folder path and property 0.
		if (savedInstanceState == null) {
			Bundle extras = activity.getIntent().getExtras();
			// Without extras the screen shows every unlocked album, titled with the all-photos
			// string; a null folder path later makes ScanImageTask gather images from all albums.
			if (extras == null) {
				activityMode = ACTIVITY_MODE_ALL_ALBUM;
				mImgFolderPath = null;
				mImgFolderName = getString(R.string.allphotoscontroller_title);
				folderProperty = 0;
			} else {
				// These keys match the extras put by this class's own menu handlers when they
				// start AlbumFolderActivity in a selection, trash or own-album mode.
				activityMode = extras.getInt("E_FOLDER_MODE");
				mImgFolderPath = extras.getString("E_FOLDER_PATH");
				mImgFolderName = extras.getString("E_FOLDER_NAME");
				folderProperty = extras.getInt("E_FOLDER_PROPERTY");
			}
		}

		// スキンデータを取得する
		resData = SkinUtil.getResData(activity, getAlbumSkinId());
		skinId = getAlbumSkinId();

		// Runs after the skin lookup because getAlbumSkinId depends on mImgFolderPath from the
		// extras, and setView's scrollbar skinning reads both resData and skinId.
		setView(activityMode);

		return baseView;
	}

	@Override
	public void onResume() {
		// Refreshes skinId and resData on every resume so later skinning calls use the album's
		// current skin; views that were already skinned are not redrawn by this method.
		super.onResume();

		// スキンデータを取得する
		skinId = getAlbumSkinId();
		resData = SkinUtil.getResData(activity, getAlbumSkinId());
	}

	private void setView(int mode) {

		// The list and scrollbar views are looked up before setScrollBarViewSkin runs, because it
		// sets colours, bitmaps and listeners on both of them.
		dScrollbarView = (DragScrollbarView) baseView.findViewById(R.id.album_folder_dragscrollbarview);
		flScorllBalloon = (FrameLayout) baseView.findViewById(R.id.album_folder_scorllbar_balloon_framelayout);
		lvList = (ListView) baseView.findViewById(R.id.album_folder_image_listview);

		// スキン設定
		setScrollBarViewSkin();

		// Mode別の画面設定
		switch (mode) {
		case ACTIVITY_MODE_MYALBUM:
			setMyAlbumView();
			break;
		// Every selection-type mode shares one layout; setAddAlbumView then tells them apart again
		// by activityMode for the done button label and action.
		case ACTIVITY_MODE_ADD_FOLDER:
		case ACTIVITY_MODE_ADD_IMAGE:
		case ACTIVITY_MODE_MYALBUM_SELECT_PHOTO:
		case ACTIVITY_MODE_ALLALBUM_SELECT_PHOTO:
		case ACTIVITY_MODE_OTHER_TRASH_MOVE:
		case ACTIVITY_MODE_OTHER_TRASH_DEL:
		case ACTIVITY_MODE_SELECT_IMAGE:
		case ACTIVITY_MODE_WEBVIEW_ADDFOLDER:
		case ACTIVITY_MODE_WEBVIEW_ADDIMAGE:
			setAddAlbumView();
			break;
		case ACTIVITY_MODE_ALL_ALBUM:
			setAllAlbumView();
			break;
		case ACTIVITY_MODE_SELECT_THUMBNAIL:
			setSelectThumbnailView();
			break;
		case ACTIVITY_MODE_OTHER_TRASH_SHOW:
			setTrashShowView();
			break;
		// An unknown mode value gets only the list and scrollbar setup, with no title bar wiring.
		default:
			break;
		}
	}

	/**
	 * アルバム追加編集モード
	 */
	private void setAddAlbumView() {
		setTitleText(activityMode);
		// Back in these modes cancels: clickSelectAlbumBackButton clears the shared checked set
		// for most of them and finishes with RESULT_CANCELED.
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickSelectAlbumBackButton();
			}
		});

		menuButton.setVisibility(View.GONE);

		switch (activityMode) {
		case ACTIVITY_MODE_ADD_FOLDER:
		case ACTIVITY_MODE_WEBVIEW_ADDFOLDER:
			doneButton.setVisibility(View.VISIBLE);
			doneButton.setText(R.string.shared_done);
			break;
		case ACTIVITY_MODE_ADD_IMAGE:
		case ACTIVITY_MODE_WEBVIEW_ADDIMAGE:
			doneButton.setVisibility(View.VISIBLE);
			doneButton.setText(R.string.shared_done);
			break;
		// The two select-photo modes replace the done button with a bottom bar of move, lock,
		// share and delete actions; each action first checks that at least one image is checked.
		case ACTIVITY_MODE_MYALBUM_SELECT_PHOTO:
		case ACTIVITY_MODE_ALLALBUM_SELECT_PHOTO:
			// 画面下に出るボタンのほうを使うので繰り上げ
			doneButton.setVisibility(View.GONE);
			llBottomBar = (LinearLayout) baseView.findViewById(R.id.album_folder_select_photo_bar);
			llBottomBar.setVisibility(View.VISIBLE);
			Button btnSelectMove = (Button) llBottomBar.findViewById(R.id.select_photo_move_button);
			btnSelectMove.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickSelectPhotoMoveButton();
				}
			});
			Button btnSelectSecurity = (Button) llBottomBar.findViewById(R.id.select_photo_security_button);
			btnSelectSecurity.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickSelectPhotoSecurityButton();
				}
			});
			Button btnSelectShare = (Button) llBottomBar.findViewById(R.id.select_photo_share_button);
			btnSelectShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickSelectPhotoShareButton();
				}
			});
			Button btnSelectDelete = (Button) llBottomBar.findViewById(R.id.select_photo_delete_button);
			btnSelectDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickSelectPhotoDeleteButton();
				}
			});

			break;
		// Trash restore uses a next label because its done tap leads on to the album picker rather
		// than finishing the action here.
		case ACTIVITY_MODE_OTHER_TRASH_MOVE:
			doneButton.setVisibility(View.VISIBLE);
			doneButton.setText(R.string.shared_next);
			doneButton.setBackgroundResource(R.drawable.btn_titlebar);
			break;
		case ACTIVITY_MODE_OTHER_TRASH_DEL:
			doneButton.setVisibility(View.VISIBLE);
			doneButton.setText(R.string.shared_done);
			break;
		default:
			break;
		}

		// One listener serves all selection modes; the select-photo modes hide the button so they
		// never reach it, and modes without a case simply do nothing on tap.
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (activityMode) {
				case ACTIVITY_MODE_ADD_FOLDER:
				case ACTIVITY_MODE_WEBVIEW_ADDFOLDER:
					clickAddFolderDoneButton();
					break;
				case ACTIVITY_MODE_ADD_IMAGE:
				case ACTIVITY_MODE_WEBVIEW_ADDIMAGE:
					clickAddImageDoneButton();
					break;
				case ACTIVITY_MODE_OTHER_TRASH_MOVE:
					clickTrashMoveDoneButton();
					break;
				case ACTIVITY_MODE_OTHER_TRASH_DEL:
					clickTrashDelDoneButton();
					break;
				default:
					break;
				}
			}
		});

		/** 全て選択する */
		RelativeLayout rlSelectAll = (RelativeLayout) baseView.findViewById(R.id.album_folder_selectall_relativelayout);
		// The select-all row is made visible for every mode handled here except image selection,
		// which leaves it in its layout state.
		if (activityMode != ACTIVITY_MODE_SELECT_IMAGE) {
			rlSelectAll.setVisibility(View.VISIBLE);
		}
		Button btnSelectAll = (Button) baseView.findViewById(R.id.album_folder_selectall_button);
		btnSelectAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts as a toggle over the displayed images only: if every one is already checked
				// they are all unchecked, otherwise all are checked, so a partly checked list
				// becomes fully checked. An empty or not yet loaded list ignores the tap.
				if (getThumbnailImage() != null && getThumbnailImage().size() > 0) {
					boolean isAllChecked = appData.isAllCheckedImageList(getThumbnailImage());

					TrackableItemData itemData = new TrackableItemData();
					itemData.setItemName("select all checkbox");

					if (isAllChecked) {
						MicroTracker.trackStateSwitchForItem(itemData, false, screenData, null);
						for (AlbumFolderData thumbnailData : getThumbnailImage()) {
							appData.delCheckedImageList(thumbnailData);
						}
					} else {
						MicroTracker.trackStateSwitchForItem(itemData, true, screenData, null);
						for (AlbumFolderData thumbnailData : getThumbnailImage()) {
							appData.addCheckedImageList(thumbnailData);
						}
					}
					// Refreshes the count in the title through the adapter and redraws the visible
					// rows so their check marks match the new selection.
					adapter.setTitleText();
					lvList.invalidateViews();
				}
			}
		});
		// Kept in a static field so the adapter and the share dialog can reach the select-all
		// icon; loadList refreshes the adapter title only once this has been set.
		ivSelectAll = (ImageView) baseView.findViewById(R.id.album_folder_selectall_imageview);

	}

	/**
	 * タイトルテキスト設定
	 * 
	 * @param mode
	 */
	public void setTitleText(int mode) {
		// Modes without a case, such as the all-album and own-album modes, leave the title
		// unchanged; those set it from the folder name instead.
		switch (mode) {
		case ACTIVITY_MODE_ADD_FOLDER:
		case ACTIVITY_MODE_SELECT_IMAGE:
			titleText.setText(R.string.groupalbumcreatealbumselectcontroller_title);
			break;
		case ACTIVITY_MODE_ADD_IMAGE:
			titleText.setText(R.string.albumaddphotosalbumselectcontroller_title);
			break;
		case ACTIVITY_MODE_MYALBUM_SELECT_PHOTO:
		case ACTIVITY_MODE_ALLALBUM_SELECT_PHOTO:
			titleText.setText(R.string.photomultipleaddphotoselectcontroller_error_noselection);
			break;
		case ACTIVITY_MODE_OTHER_TRASH_MOVE:
			titleText.setText(R.string.photomultipleaddphotoselectcontroller_title_move);
			break;
		case ACTIVITY_MODE_OTHER_TRASH_DEL:
			titleText.setText(R.string.photorecyclecompletioncontroller_title);
			break;
		case ACTIVITY_MODE_SELECT_THUMBNAIL:
			titleText.setText(R.string.albumeditthumbnailselect_title);
			break;
		case ACTIVITY_MODE_WEBVIEW_ADDFOLDER:
			titleText.setText(R.string.groupalbumcreatealbumselectcontroller_title);
			break;
		case ACTIVITY_MODE_WEBVIEW_ADDIMAGE:
			titleText.setText(R.string.groupalbumcreatealbumselectcontroller_title);
			break;
		default:
			break;
		}
	}

	/**
	 * タイトルテキスト設定
	 * 
	 * @param str
	 */
	public void setTitleText(String str) {
		titleText.setText(str);
	}

	/**
	 * すべてのアルバムモード
	 */
	private void setAllAlbumView() {
		titleText.setText(mImgFolderName);
		backButton.setVisibility(View.GONE);

		dropDownButton.setVisibility(View.VISIBLE);
		dropIconView.setVisibility(View.VISIBLE);
		SkinUtil.setDropDownIcon(activity, getAlbumSkinId(), "dropdown_icon_allphotos.png", dropIconView);
		// The drop-down filter and the menu are never shown together: opening one closes the other
		// first, and tapping an open one just closes it.
		dropDownButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupDropWindow.isShowing()) {
					closePopupDrop();
				} else {
					closePopup();
					openPopupDrop();
				}
			}
		});

		menuButton.setVisibility(View.VISIBLE);
		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					closePopup();
				} else {
					closePopupDrop();
					openPopup();
				}
			}
		});

		/** すべてのアルバムのメニュー */
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.album_folder_allalbum_popup_item, null);
		popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Must run before the menu items are wired, because it creates popupWindow with this
		// content view.
		setExtendPopupWindow(popupView);

		// アルバムへ追加
		btnPopupSelect = (Button) popupView.findViewById(R.id.allalbum_popup_selectphotos_button);
		// Opens a second copy of this screen in all-album select mode with the same lock property;
		// its request code 1074 is one of those that reloads this list on RESULT_OK.
		btnPopupSelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closePopup();

				itemData.setItemName("select photos menu");
				TrackableEvent event = MicroTracker.trackTapForItem(itemData, screenData, null);

				Intent intent = new Intent(activity, AlbumFolderActivity.class);
				intent.putExtra("E_FOLDER_MODE", ACTIVITY_MODE_ALLALBUM_SELECT_PHOTO);
				intent.putExtra("E_FOLDER_PROPERTY", folderProperty);
				intent.putExtra("E_SCREENDATA_DISPLAYSOURCE", event);

				intent.setAction(Intent.ACTION_VIEW);
				startActivityForResult(intent, 1074);
			}
		});

		Button btnPopupListMode = (Button) popupView.findViewById(R.id.allalbum_popup_listmode_button);
		btnPopupListMode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				itemData.setItemName("list type menu");
				MicroTracker.trackTapForItem(itemData, screenData, null);

				closePopup();

				showSelectListModeDialog();
			}
		});

		/* ドロップメニュー */
		View popupDropView = inflater.inflate(R.layout.album_folder_allalbum_popup_drop, null);
		// The filter menu is as wide as the display, set both on its content view and on the popup
		// window.
		popupDropView.setLayoutParams(new ViewGroup.LayoutParams(displayWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

		popupDropWindow = new ExtendPopupWindow(dropDownButton);
		popupDropWindow.setBackgroundDrawable(new BitmapDrawable());
		popupDropWindow.setOutsideTouchable(true);
		popupDropWindow.setContentView(popupDropView);
		popupDropWindow.setWidth(displayWidth);
		popupDropWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		Button btnPopupDropAll = (Button) popupDropView.findViewById(R.id.allalbum_popup_drop_all_button);
		// Only acts when locked albums are showing. It switches back to unlocked, and
		// clearThumbnailImage sets the list to null, which is needed because loadListView in
		// all-album mode skips the reload when a list exists and the reload flag is unset.
		btnPopupDropAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closePopupDrop();
				if (folderProperty == 1) {

					itemData.setItemName("filter dropdown");
					TrackableItemData selectedItemData = new TrackableItemData();
					selectedItemData.setItemName("unlocked albums");

					MicroTracker.trackSegmentTapForItem(itemData, selectedItemData, screenData, null);

					folderProperty = 0;
					AppData.setTimeOutMode(0);
					clearThumbnailImage();
					loadListView(false);
					mImgFolderName = getString(R.string.allphotoscontroller_title);
					titleText.setText(mImgFolderName);
					SkinUtil.setDropDownIcon(activity, getAlbumSkinId(), "dropdown_icon_allphotos.png", dropIconView);
				}
			}

		});

		Button btnPopupDropSecurity = (Button) popupDropView.findViewById(R.id.allalbum_popup_drop_security_button);
		// Only acts when unlocked albums are showing. It does not switch yet: it opens the pass
		// code screen with request 1053, and setOnActivityResult changes to property 1 only when
		// that screen returns RESULT_OK.
		btnPopupDropSecurity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closePopupDrop();
				if (folderProperty == 0) {

					itemData.setItemName("filter dropdown");
					TrackableItemData selectedItemData = new TrackableItemData();
					selectedItemData.setItemName("locked albums");

					MicroTracker.trackSegmentTapForItem(itemData, selectedItemData, screenData, null);

					Intent intent = new Intent(activity, PassCodeActivity.class);
					SharedPreferences sp = activity.getSharedPreferences("CameranPrefs", Context.MODE_PRIVATE);
					String strPass = sp.getString("CameranPrefsPassCode", "NONE");
					// NONE is the default returned when the preference key is absent, so pass code
					// mode 0 is sent until a pass code has been saved and mode 2 after that.
					if (strPass.equals("NONE")) {
						intent.putExtra("E_PASSCODE_MODE", 0);
					} else {
						intent.putExtra("E_PASSCODE_MODE", 2);
					}
					intent.setAction(Intent.ACTION_VIEW);
					startActivityForResult(intent, 1053);
				}
			}
		});

		// Resets the shared saved scroll row under a fixed key for the all-album list; own albums
		// use their folder path as the key instead.
		appData.resetAlbumSelectCurrentRow("CameranAlbumAllAlbum");
	}

	/**
	 * Creates the overflow menu anchored to menuButton; every mode with a menu calls this before
	 * wiring its menu items.
	 */
	private void setExtendPopupWindow(View popupView) {
		popupWindow = new ExtendPopupWindow(menuButton);
		popupWindow.setContentView(popupView);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// Restores the menu button skin on every dismissal, including touches outside the popup,
		// which do not pass through closePopup.
		popupWindow.setOnDismissListener(new ExtendPopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				SkinUtil.setMenuButton(appContext, skinId, menuButton, true);
			}
		});
	}

	/**
	 * Thumbnail selection has no menu, and back finishes with RESULT_OK through
	 * clickMyAlbumBackButton.
	 */
	private void setSelectThumbnailView() {
		setTitleText(ACTIVITY_MODE_SELECT_THUMBNAIL);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickMyAlbumBackButton();
			}
		});

		menuButton.setVisibility(View.GONE);

	}

	/**
	 * 自分アルバムモード
	 */
	private void setMyAlbumView() {
		// Own-album mode: the title is the album name, back finishes with RESULT_OK so the caller
		// can refresh, and the menu offers add, select, list type, customize and lock.
		titleText.setText(mImgFolderName);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickMyAlbumBackButton();
			}
		});

		menuButton.setVisibility(View.VISIBLE);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					closePopup();
				} else {
					openPopup();
				}
			}
		});

		/** 自分アルバムのメニュー */
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.album_folder_myalbum_popup_item, null);
		popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setExtendPopupWindow(popupView);

		// アルバムへ追加
		Button btnPopupAdd = (Button) popupView.findViewById(R.id.thumbnail_popup_add_button);
		// Add photos opens the album list picker with this album as target, built earlier by
		// setAlbumn after the scan.
		btnPopupAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closePopup();

				addImageButton();
			}
		});

		btnPopupSelect = (Button) popupView.findViewById(R.id.thumbnail_popup_selectphotos_button);
		// Opens this screen again in own-album select mode with the same path, name and property
		// so it shows the same images; request 1073 reloads this list on return.
		btnPopupSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closePopup();

				itemData.setItemName("select photos menu");
				TrackableEvent event = MicroTracker.trackTapForItem(itemData, screenData, null);
				
				Intent intent = new Intent(activity, AlbumFolderActivity.class);
				intent.putExtra("E_SCREENDATA_DISPLAYSOURCE", event);
				intent.putExtra("E_FOLDER_MODE", ACTIVITY_MODE_MYALBUM_SELECT_PHOTO);
				intent.putExtra("E_FOLDER_PATH", mImgFolderPath);
				intent.putExtra("E_FOLDER_NAME", mImgFolderName);
				intent.putExtra("E_FOLDER_PROPERTY", folderProperty);
				intent.setAction(Intent.ACTION_VIEW);
				startActivityForResult(intent, 1073);
			}
		});

		Button btnPopupListMode = (Button) popupView.findViewById(R.id.thumbnail_popup_listmode_button);
		btnPopupListMode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closePopup();
				showSelectListModeDialog();
			}
		});

		Button btnCustomized = (Button) popupView.findViewById(R.id.thumbnail_popup_customize_button);
		// Customize returns with request 1054, whose result may carry a new folder path and name
		// that setOnActivityResult adopts.
		btnCustomized.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closePopup();

				itemData.setItemName("customize album menu");
				MicroTracker.trackTapForItem(itemData, screenData, null);

				Intent intent = new Intent(activity, AlbumCustomizeActivity.class);
				intent.putExtra("E_FOLDER_PATH", mImgFolderPath);
				intent.putExtra("E_FOLDER_NAME", mImgFolderName);
				intent.putExtra("E_FOLDER_PROPERTY", folderProperty);
				intent.setAction(Intent.ACTION_VIEW);
				startActivityForResult(intent, 1054);
			}
		});

		btnPopupPass = (Button) popupView.findViewById(R.id.thumbnail_popup_security_button);
		btnPopupPass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closePopup();

				// The no-name folder cannot be locked or unlocked; openPopup also greys this item
				// out for it, and this check makes the tap a no-op anyway.
				if (mImgFolderPath != null && mImgFolderPath.equals(CommonUtils.getNoNameFolderPath(activity))) {
					return;
				}
				itemData.setItemName("toggle security menu");
				MicroTracker.trackTapForItem(itemData, screenData, null);

				// Property 0 means unlocked, so this branch asks to lock and the else branch asks
				// to unlock; each OK calls setSecurityFolder with the matching direction.
				if (folderProperty == 0) {
					/** スクリーンデータ */
					TrackableScreenData screenData = new TrackableScreenData();
					// This local screenData shadows the field, so the confirm and cancel taps
					// inside the dialog are logged under the popup's own screen name.
					screenData.setScreenName("Set Album Security Popup");

					final DialogIconMessageOkCancel dialog = DialogIconMessageOkCancel.getInstance(R.drawable.dialog_icon_unlock, null,
							getString(R.string.photoscontroller_confirm_lockalbum), getString(R.string.shared_ok),
							getString(R.string.shared_cancel));
					dialog.setCancelable(false);
					dialog.setOkBtnListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							itemData.setItemName("confirm button");
							MicroTracker.trackTapForItem(itemData, screenData, null);

							dialog.dismiss();
							setSecurityFolder(true);
						}
					});
					dialog.setCancelBtnListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							itemData.setItemName("cancel button");
							MicroTracker.trackTapForItem(itemData, screenData, null);

							dialog.dismiss();
						}
					});
					dialog.show(activity.getSupportFragmentManager(), "dialog");
				} else {
					/** スクリーンデータ */
					TrackableScreenData screenData = new TrackableScreenData();
					screenData.setScreenName("Unset Album Security Popup");

					final DialogIconMessageOkCancel dialog = DialogIconMessageOkCancel.getInstance(R.drawable.dialog_icon_unlock, null,
							getString(R.string.photoscontroller_confirm_unlockalbum), getString(R.string.shared_ok),
							getString(R.string.shared_cancel));
					dialog.setCancelable(false);
					dialog.setOkBtnListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							itemData.setItemName("confirm button");
							MicroTracker.trackTapForItem(itemData, screenData, null);

							dialog.dismiss();
							setSecurityFolder(false);
						}
					});
					dialog.setCancelBtnListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							itemData.setItemName("cancel button");
							MicroTracker.trackTapForItem(itemData, screenData, null);

							dialog.dismiss();
						}
					});
					dialog.show(activity.getSupportFragmentManager(), "dialog");
				}
			}
		});
		
		// Resets the shared saved scroll row for this album, keyed by its folder path.
		appData.resetAlbumSelectCurrentRow(mImgFolderPath);
	}

	/**
	 * Locks or unlocks the album by copying it rather than renaming files in place: every
	 * displayed image is copied by CopyImageTask into a temporary album of the new type, and on
	 * success DeleteRenameTask removes the original folder and moves the copy back under the old
	 * name. The progress dialog stays up until either task path dismisses it.
	 */
	private void setSecurityFolder(boolean toSecurity) {
		dialogScan = DialogIconMessage.getInstance(R.anim.hourglass, getString(R.string.photomultipleaddcompletioncontroller_dialog_movestarted));
		dialogScan.setCancelable(false);
		dialogScan.show(activity.getSupportFragmentManager(), "dialog");

		final String oldFolderName = ImageManager.getPathNameByFolder(mImgFolderPath);
		// The temporary folder sits under Const.ALBUM_FOLDER_PATH and is named Copy followed by
		// the old folder name, so an album named Trip is first copied to CopyTrip as returned by
		// getNoExistsPath.
		final String tempFolderPath = CommonUtils.getNoExistsPath(activity, CommonUtils.concat(Const.ALBUM_FOLDER_PATH, "/", "Copy", oldFolderName));
		HashSet<AlbumFolderData> checkedImageList = new HashSet<AlbumFolderData>();
		// The copy takes every displayed image, not only checked ones; the HashSet drops any image
		// listed twice.
		if (getThumbnailImage() != null) {
			checkedImageList.addAll(getThumbnailImage());
		}

		int albumType = 0;
		if (toSecurity) {
			albumType = 1;
		}
		String sdCardCID = SharedPreferencesHelper.getSdCardCID(appContext);
		DbAddedAlbum albumInfo = DaoAddedAlbum.getAlbum(appContext, sdCardCID, mImgFolderPath);

		String thumbnail = null;
		// Rebuilds the thumbnail file name the way it will look in the copy: locking appends the
		// image or video suffix chosen by file type 0 or other, unlocking strips that suffix, and
		// the result is placed inside the temporary folder.
		if (albumInfo.thumbnailPath != null) {
			String oldThumbnailName = ImageManager.getFileName(albumInfo.thumbnailPath);
			String changeStr;
			if (ImageManager.getFileType(appContext, albumInfo.thumbnailPath) == 0) {
				changeStr = "_cameran_security_image";
			} else {
				changeStr = "_cameran_security_video";
			}
			if (toSecurity) {
				oldThumbnailName = TextUtils.concat(oldThumbnailName, changeStr).toString();
			} else {
				oldThumbnailName = oldThumbnailName.replace(changeStr, "");
			}
			thumbnail = TextUtils.concat(tempFolderPath, "/", oldThumbnailName).toString();
		}

		// The temporary album starts with a photo count of 0 and keeps the old album's tag colour
		// and skin, with album type 1 for locked and 0 for unlocked.
		AlbumListData toAlbu = new AlbumListData(tempFolderPath, thumbnail, ImageManager.getPathNameByFolder(tempFolderPath), 0, albumType,
				albumInfo.tagColor, albumInfo.skinId);

		CopyImageTask task = new CopyImageTask(activity, checkedImageList, toAlbu, false);
		// Success chains to DeleteRenameTask, which deletes the original only after the copy
		// finished; failure just closes the progress dialog, and nothing in this path has touched
		// the original folder by then.
		task.setOnCopySuccessTask(new CopyImageTask.OnCopySuccessTask() {

			@Override
			public void onSuccess(String result) {
				DeleteRenameTask task = new DeleteRenameTask(oldFolderName, tempFolderPath, toSecurity);
				task.execute((String[]) null);
			}
		});
		task.setOnCopyFailedTask(new CopyImageTask.OnCopyFailedTask() {

			@Override
			public void onFailed(String result) {
				dialogScan.dismissAllowingStateLoss();
			}
		});
		task.execute();
	}

	/**
	 * 一時フォルダを新しいフォルダ名へリネームし、DB上のパスを書き換える
	 */
	private void runRenameFolder(Context appContext, String newFolderPath, String oldFolderPath) {
		String albumName = ImageManager.getPathNameByFolder(newFolderPath);
		String sdCardCID = SharedPreferencesHelper.getSdCardCID(appContext);
		DbAddedAlbum albumData = DaoAddedAlbum.getAlbum(appContext, sdCardCID, oldFolderPath);

		ArrayList<String> oldFolderPathList = FileUtil.getFolderList(oldFolderPath);
		// The root is added to its own subfolder list so its album row is remapped together with
		// the nested ones.
		oldFolderPathList.add(oldFolderPath);
		ArrayList<String> oldFilePathList = FileUtil.getPathList(oldFolderPath);

		Map<String, String> mapFolderPath = new HashMap<String, String>();
		Map<String, String> mapThumbnailPath = new HashMap<String, String>();
		// Thumbnail maps are keyed by the new folder path and keep only the file name, re-rooted
		// in that folder; albums without a DB row or without a thumbnail are skipped.
		for (String folderPath : oldFolderPathList) {
			String newFolder = folderPath.replace(oldFolderPath, newFolderPath);
			mapFolderPath.put(folderPath, newFolder);
			DbAddedAlbum album = DaoAddedAlbum.getAlbum(appContext, sdCardCID, folderPath);
			if (album != null && album.thumbnailPath != null) {
				String newThumbnailPath = newFolder + "/" + ImageManager.getFileName(album.thumbnailPath);
				mapThumbnailPath.put(newFolder, newThumbnailPath);
			}
		}

		Map<String, String> mapFilePath = new HashMap<String, String>();
		for (String oldFilePath : oldFilePathList) {
			String newFile = oldFilePath.replace(oldFolderPath, newFolderPath);
			mapFilePath.put(oldFilePath, newFile);
		}

		// The DB updates and the disk rename run between beginTransaction and endTransaction on
		// the helper's writable database; setTransactionSuccessful is reached only when every
		// chained update and the rename return true, and endTransaction runs in any case.
		SQLiteDatabase db = DBOpenHelper.getInstance(appContext).getWritableDatabase();
		try {
			db.beginTransaction();
			DaoAddedAlbum.updateAlbumName(appContext, sdCardCID, albumData.folderPath, albumName);
			if (DaoAddedAlbum.updateAlbumPaths(appContext, sdCardCID, mapFolderPath)
					&& DaoAddedAlbum.updateAlbumThumbnails(appContext, sdCardCID, mapThumbnailPath)
					&& DaoImageFile.updateImagePaths(appContext, sdCardCID, mapFilePath)
					&& rename(oldFolderPath, albumName)) {
				db.setTransactionSuccessful();
			}
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Renames a folder in place, keeping its parent: root/CopyTrip with new name Trip becomes
	 * root/Trip. It returns false when the old folder does not exist, otherwise the result of
	 * File.renameTo.
	 */
	private boolean rename(String oldFolderPath, String newFolderName) {
		File oldfile = new File(oldFolderPath);
		if (!oldfile.exists()) {
			return false;
		}
		String newFolderPath = ImageManager.getPathByFile(oldFolderPath) + "/" + newFolderName;
		File newfile = new File(newFolderPath);
		return oldfile.renameTo(newfile);
	}

	/**
	 * リスト表示タイプ選択ダイアログを表示
	 */
	protected void showSelectListModeDialog() {
		itemData.setItemName("list type menu");
		MicroTracker.trackTapForItem(itemData, screenData, null);

		final DialogSelectListMode dialog = DialogSelectListMode.getInstance(activityMode, viewMode);
		dialog.setCancelable(false);
		dialog.setOkBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/** スクリーンデータ */
				TrackableScreenData screenData = new TrackableScreenData();
				screenData.setScreenName("Photos List Type Popup");

				itemData.setItemName("segment");
				TrackableItemData selectedItemData = new TrackableItemData();

				// 選択された表示タイプはビューIDとして渡される
				switch (v.getId()) {
				case 0:
					selectedItemData.setItemName("day list");
					if (viewMode != 0) {
						viewMode = 0;
						changeViewMode();
					}
					break;
				case 1:
					selectedItemData.setItemName("custom list");
					if (viewMode != 1) {
						viewMode = 1;
						changeViewMode();
					}
					break;
				case 2:
					selectedItemData.setItemName("calendar list");
					if (viewMode != 2) {
						viewMode = 2;
						changeViewMode();
					}
					break;
				default:
					break;
				}
				MicroTracker.trackSegmentTapForItem(itemData, selectedItemData, screenData, null);

				dialog.dismissAllowingStateLoss();
			}
		});
		dialog.setCancelBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MicroTracker.trackTapForDialogButton("Photos List Type Popup", "cancel button");

				dialog.dismissAllowingStateLoss();
			}
		});
		CommonUtils.showDialogFragmentOnBackGround(activity, dialog);
	}

	/**
	 * 表示タイプを保存してリストを再読み込み
	 */
	protected void changeViewMode() {
		if (activityMode == ACTIVITY_MODE_MYALBUM) {
			DaoAddedAlbum.updateAlbumListMode(appContext, SharedPreferencesHelper.getSdCardCID(appContext), mImgFolderPath, viewMode);
		} else if (activityMode == ACTIVITY_MODE_ALL_ALBUM) {
			SharedPreferencesHelper.setAllAlbumListMode(appContext, viewMode);
			SharedPreferencesHelper.setChangeTabReloadAllAlbum(appContext, true);
		}
		// Drops pending storage image tasks before the list is rebuilt in the new mode.
		appData.clearLoadStorageImageTaskMap();
		loadListView(false);
	}

	/**
	 * ゴミ箱参照モード
	 */
	private void setTrashShowView() {
		titleText.setText(mImgFolderName);

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickTrashShowButton();
			}
		});

		menuButton.setVisibility(View.VISIBLE);
		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					closePopup();
				} else {
					openPopup();
				}
			}
		});

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.other_trash_show_popup_item, null);
		popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setExtendPopupWindow(popupView);

		// 復元
		Button btnPopupMove = (Button) popupView.findViewById(R.id.other_trash_popup_move_button);
		btnPopupMove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closePopup();

				Intent intent = new Intent(activity, AlbumFolderActivity.class);
				intent.putExtra("E_FOLDER_MODE", ACTIVITY_MODE_OTHER_TRASH_MOVE);
				intent.putExtra("E_FOLDER_PATH", mImgFolderPath);
				intent.putExtra("E_FOLDER_NAME", mImgFolderName);
				intent.putExtra("E_FOLDER_PROPERTY", folderProperty);
				intent.setAction(Intent.ACTION_VIEW);
				startActivityForResult(intent, 1033);
			}
		});

		// 削除
		Button btnPopupDel = (Button) popupView.findViewById(R.id.other_trash_popup_del_button);
		btnPopupDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closePopup();

				Intent intent = new Intent(activity, AlbumFolderActivity.class);
				intent.putExtra("E_FOLDER_MODE", ACTIVITY_MODE_OTHER_TRASH_DEL);
				intent.putExtra("E_FOLDER_PATH", mImgFolderPath);
				intent.putExtra("E_FOLDER_NAME", mImgFolderName);
				intent.putExtra("E_FOLDER_PROPERTY", folderProperty);
				intent.setAction(Intent.ACTION_VIEW);
				startActivityForResult(intent, 1039);
			}
		});
	}

	/**
	 * Second half of setSecurityFolder, started only from CopyImageTask's success callback; it
	 * carries the old folder name, the temporary copy's path and the lock direction.
	 */
	private class DeleteRenameTask extends AsyncTask<String, Void, Void> {

		private String oldFolderName;
		private String tempFolderPath;
		private boolean toSecurity;
		private String newFolderPath;

		public DeleteRenameTask(String oldFolderName, String tempFolderPath, boolean toSecurity) {
			super();
			this.oldFolderName = oldFolderName;
			this.tempFolderPath = tempFolderPath;
			this.toSecurity = toSecurity;
		}

		/**
		 * Deletes the original album folder first, then takes a fresh path from the old folder
		 * name and renames the temporary copy there, rewriting DB paths in runRenameFolder; an
		 * album Trip copied to CopyTrip ends up under the name Trip again.
		 */
		@Override
		protected Void doInBackground(String... params) {
			/** フォルダを削除する */
			ImageManager.delete(activity, new File(mImgFolderPath));

			newFolderPath = CommonUtils.getNoExistsPath(activity, CommonUtils.concat(Const.ALBUM_FOLDER_PATH, "/", oldFolderName));
			runRenameFolder(appContext, newFolderPath, tempFolderPath);

			return null;
		}

		/**
		 * Runs on the UI thread after the rename: it closes the progress dialog, raises the tab
		 * reload flags, and only in the unlock case rescans media for the new folder against the
		 * temporary path. OK leaves through clickMyAlbumBackButton, since the folder this screen
		 * was opened with no longer exists.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialogScan.dismissAllowingStateLoss();
			setContentChanged(true);
			String msg;
			/** スクリーンデータ */
			TrackableScreenData screenData = new TrackableScreenData();
			if (toSecurity) {
				screenData.setScreenName("Set Album Security Completion Popup");
				msg = getString(R.string.photoscontroller_dialog_lockalbumcompleted);
			} else {
				screenData.setScreenName("Unset Album Security Completion Popup");
				setRenameScan(newFolderPath, tempFolderPath);
				msg = getString(R.string.photoscontroller_dialog_unlockalbumcompleted);
			}

			final DialogIconMessageButton ok = DialogIconMessageButton.getInstance(R.drawable.dialog_icon_unlock, msg, getString(R.string.shared_ok));
			ok.setCancelable(false);
			ok.setOkBtnListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					itemData.setItemName("ok button");
					MicroTracker.trackTapForItem(itemData, screenData, null);

					ok.dismiss();
					clickMyAlbumBackButton();
				}
			});
			CommonUtils.showDialogFragmentOnBackGround(activity, ok);
		}

	}

	/**
	 * Locks or unlocks by renaming each displayed file in place with the image or video suffix
	 * instead of copying the album. The connecting-media preference flag is set while it works and
	 * cleared in onPostExecute.
	 */
	private class RenameTask extends AsyncTask<String, Void, Void> {

		private boolean isToSecurity;

		public RenameTask(Context context, boolean toSecurity) {
			super();
			isToSecurity = toSecurity;
		}

		@Override
		protected Void doInBackground(String... params) {
			SharedPreferencesHelper.setConnectingdMedia(appContext, true);
			String sdCardCID = SharedPreferencesHelper.getSdCardCID(appContext);

			Map<String, String> mapFilePath = new HashMap<String, String>();
			if (isToSecurity) {
				SendLogUtil.KPISecurityDidLockAlbum(googleAnalytics, logger);
				// folderProperty is changed before the loop, and this new value is what
				// updateAlbumProperty writes at the end; locking also switches the shared timeout
				// mode to 1.
				folderProperty = 1;
				AppData.setTimeOutMode(1);
			} else {
				SendLogUtil.KPISecurityDidUnlockAlbum(googleAnalytics, logger);
				folderProperty = 0;
			}

			if (getThumbnailImage() != null && getThumbnailImage().size() > 0) {
				for (AlbumFolderData data : getThumbnailImage()) {
					String oldPath = data.getPath(appContext);
					String oldName = ImageManager.getFileName(oldPath);
					String newName;
					int type = 0;
					// File type 0 is treated as an image and any other type as a video; the chosen
					// type is also what addContents receives on unlock.
					if (ImageManager.getFileType(appContext, oldPath) == 0) {
						if (isToSecurity) {
							newName = oldName + "_cameran_security_image";
							type = 0;
						} else {
							newName = oldName.replace("_cameran_security_image", "");
							type = 0;
						}
					} else {
						if (isToSecurity) {
							newName = oldName + "_cameran_security_video";
							type = 1;
						} else {
							newName = oldName.replace("_cameran_security_video", "");
							type = 1;
						}
					}
					// The new path comes from replacing the file name inside the full path, so
					// root/Trip/a.jpg with the image suffix appended becomes root/Trip/a.jpg
					// followed by that suffix.
					String newPath = oldPath.replace(oldName, newName);
					mapFilePath.put(oldPath, newPath);

					File oldFile = new File(oldPath);
					File newFile = new File(newPath);
					oldFile.renameTo(newFile);
					// Locking removes the old file from media content using the file type stored
					// in the DB row; unlocking adds the renamed file back with the type chosen
					// above.
					if (isToSecurity) {
						DbImageFile db = DaoImageFile.getImage(appContext, oldFile.getPath(), sdCardCID);
						ImageManager.deleteContents(appContext, oldFile, db.fileType);
					} else {
						ImageManager.addContents(appContext, newFile, type);
					}
				}
			}
			if (mapFilePath != null && mapFilePath.size() > 0) {
				DaoImageFile.updateImagePaths(appContext, sdCardCID, mapFilePath);
			}

			// Stores the new property together with the current time in milliseconds as a string,
			// after the image paths have been rewritten.
			DaoAddedAlbum.updateAlbumProperty(appContext, sdCardCID, mImgFolderPath, folderProperty, String.valueOf(System.currentTimeMillis()));
			setContentChanged(true);

			return null;
		}

		/**
		 * After the completion dialog is confirmed the list is reloaded so the renamed files are
		 * scanned again.
		 */
		@Override
		protected void onPostExecute(Void result) {
			SharedPreferencesHelper.setConnectingdMedia(appContext, false);
			dialogScan.dismissAllowingStateLoss();

			String msg;
			if (isToSecurity) {
				msg = getString(R.string.photoscontroller_dialog_lockalbumcompleted);
			} else {
				msg = getString(R.string.photoscontroller_dialog_unlockalbumcompleted);
			}

			final DialogIconMessageButton ok = DialogIconMessageButton.getInstance(R.drawable.dialog_icon_unlock, msg, getString(R.string.shared_ok));
			ok.setCancelable(false);
			ok.setOkBtnListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ok.dismiss();
					loadListView(false);
				}
			});
			CommonUtils.showDialogFragmentOnBackGround(activity, ok);

			super.onPostExecute(result);
		}

	}

	/**
	 * Publishes this album as the shared target before opening the album list in add-image mode;
	 * request 1006 reloads this list on RESULT_OK.
	 */
	protected void addImageButton() {
		appData.setTargetAlbum(album);

		itemData.setItemName("add photos menu");
		TrackableEvent event = MicroTracker.trackTapForItem(itemData, screenData, null);
		
		Intent intent = new Intent(activity, AlbumListActivity.class);
		intent.putExtra("E_SCREENDATA_DISPLAYSOURCE", event);
		intent.putExtra("E_LIST_MODE", AlbumListFragment.ACTIVITY_MODE_ADD_IMAGE);
		intent.setAction(Intent.ACTION_VIEW);
		startActivityForResult(intent, 1006);
	}

	/**
	 * Builds the album object used as add-photos target from the scan result, with the first image
	 * as thumbnail and the image count as photo number. If the DB count differs, for example 12
	 * stored against 10 found, it writes 10 and flags the own-album tab for reload.
	 */
	protected void setAlbumn() {
		int albumPhotoNum = 0;
		String thumbnail;
		if (getThumbnailImage() != null && getThumbnailImage().size() > 0) {
			thumbnail = getThumbnailImage().get(0).getPath(appContext);
			albumPhotoNum = getThumbnailImage().size();
		} else {
			thumbnail = null;
		}
		album = new AlbumListData(mImgFolderPath, thumbnail, mImgFolderName, albumPhotoNum, folderProperty);
		String sdCardCID = SharedPreferencesHelper.getSdCardCID(activity);
		int photoNum = DaoAddedAlbum.getAlbumPhotoNum(activity, sdCardCID, mImgFolderPath);
		if (photoNum != albumPhotoNum) {
			SharedPreferencesHelper.setChangeTabReloadMyAlbum(activity, true);
			DaoAddedAlbum.updateAlbumPhotoNum(activity, sdCardCID, mImgFolderPath, albumPhotoNum);
		}
	}

	/**
	 * ポップアップを表示
	 */
	protected void openPopup() {

		SkinUtil.setMenuButton(activity, skinId, menuButton, false);

		// Only the own-album menu has the lock item: it is disabled and tinted grey for the
		// no-name folder and re-enabled with its normal icon and text colour for any other folder.
		if (btnPopupPass != null) {
			View rootView = btnPopupPass.getRootView();
			if (activityMode == ACTIVITY_MODE_MYALBUM) {
				ImageView ivPopupPass = (ImageView) rootView.findViewById(R.id.thumbnail_popup_security_imageview);
				TextView tvPopupPass = (TextView) rootView.findViewById(R.id.thumbnail_popup_security_textview);
				if (mImgFolderPath != null && mImgFolderPath.equals(CommonUtils.getNoNameFolderPath(activity))) {
					btnPopupPass.setEnabled(false);
					ivPopupPass.setColorFilter(getResources().getColor(R.color.album_folder_disable), PorterDuff.Mode.SRC_IN);
					tvPopupPass.setTextColor(getResources().getColor(R.color.album_folder_disable));
				} else {
					btnPopupPass.setEnabled(true);
					ivPopupPass.setImageResource(R.drawable.menu_icon_unlock);
					tvPopupPass.setTextColor(getResources().getColor(R.color.popup_text));
				}
			}
		}
		popupWindow.showAsDropDown(menuButton, 0, 0);

		itemData.setItemName("menu barbutton");
		MicroTracker.trackStateSwitchForItem(itemData, true, screenData, null);
	}

	/**
	 * ポップアップを閉じる
	 */
	public void closePopup() {
		// popupWindow exists only in modes that built a menu, so the null check lets every mode
		// call this method.
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {

				SkinUtil.setMenuButton(activity, skinId, menuButton, true);

				popupWindow.dismiss();

				itemData.setItemName("menu barbutton");
				MicroTracker.trackStateSwitchForItem(itemData, false, screenData, null);
			}
		}
	}

	/**
	 * ドロップメニューをを表示
	 */
	protected void openPopupDrop() {
		// Called only from the all-album drop-down button, which is the only place popupDropWindow
		// is created.
		popupDropWindow.showAsDropDown(dropDownButton, 0, 0);

		itemData.setItemName("dropdown barbutton");
		MicroTracker.trackStateSwitchForItem(itemData, true, screenData, null);
	}

	/**
	 * ドロップメニューを閉じる
	 */
	public void closePopupDrop() {
		// popupDropWindow stays null outside all-album mode, which the drop-down handlers and the
		// menu button rely on when they call this.
		if (popupDropWindow != null) {
			if (popupDropWindow.isShowing()) {
				popupDropWindow.dismiss();

				itemData.setItemName("dropdown barbutton");
				MicroTracker.trackStateSwitchForItem(itemData, false, screenData, null);
			}
		}
	}

	public void loadListView(boolean storage) {

		// The list mode is read from storage on every load: per album for own albums, from
		// preferences for the all-album screen; other modes keep the value already in viewMode.
		if (activityMode == ACTIVITY_MODE_MYALBUM) {
			viewMode = DaoAddedAlbum.getAlbumListMode(appContext, SharedPreferencesHelper.getSdCardCID(appContext), mImgFolderPath);
		} else if (activityMode == ACTIVITY_MODE_ALL_ALBUM) {
			viewMode = SharedPreferencesHelper.getAllAlbumListMode(appContext);
		}

		// The all-album screen skips the rescan when a list is already loaded and no change has
		// raised the reload flag; the flag is cleared here so one change triggers exactly one
		// reload.
		if (activityMode == ACTIVITY_MODE_ALL_ALBUM && (getThumbnailImage() != null)) {
			boolean changed = SharedPreferencesHelper.getChangeTabReloadAllAlbum(activity);
			if (changed == false) {
				return;
			}
			SharedPreferencesHelper.setChangeTabReloadAllAlbum(activity, false);
		}

		if (folderProperty == 1) {
			SkinUtil.setDropDownIcon(activity, getAlbumSkinId(), "dropdown_icon_locked.png", dropIconView);
		} else {
			SkinUtil.setDropDownIcon(activity, getAlbumSkinId(), "dropdown_icon_allphotos.png", dropIconView);
		}

		// Starts a new measurement: the scrollbar max height is reset and the height and month
		// maps are recreated, so onScroll measures the new rows again.
		dScrollbarView.resetListMaxHeight();
		listViewItemHeights = new Hashtable<Integer, Integer>();
		listScrollYM = new LinkedHashMap<Integer, String>();
		rowYmArray = new ArrayList<Integer>();

		appData.clearAlbumThumbnailCache(activity);
		dialogScan = DialogIconMessage.getInstance(R.anim.hourglass, getString(R.string.shared_loading));
		dialogScan.setCancelable(false);
		// The progress dialog is shown under TAG_DIALOG_SCAN so onPostExecute can find it again by
		// tag and dismiss it.
		CommonUtils.showDialogFragmentOnBackGround(activity, dialogScan, TAG_DIALOG_SCAN);

		CommonUtils.cleanupView(lvList);
		CommonUtils.cleanupView(dScrollbarView);
		// The scrollbar does not draw while the scan runs; setScrollBarViewSkin, called from
		// loadList, turns drawing back on.
		dScrollbarView.setDrawing(false);

		// The task is stored in the field, so onDetach cancels whichever scan was started last.
		task = new ScanImageTask(storage);
		task.doExecute();
	}

	@Override
	public void onDetach() {
		if (task != null) {
			// Cancels the running scan, interrupting it if needed, so its onPostExecute does not
			// touch views of a fragment that has left its activity.
			task.cancel(true);
		}
		super.onDetach();
	}

	/**
	 * Loads the image list off the UI thread and builds the rows on the UI thread; doInBackground
	 * fills thumbnailImage and thumbnailMap and returns an empty string that onPostExecute
	 * ignores.
	 */
	class ScanImageTask extends AsyncTask<String, Void, String> {

		private boolean bStorage;

		public ScanImageTask(boolean storage) {
			super();
			bStorage = storage;
		}

		@Override
		protected String doInBackground(String... params) {
			// Web view modes list the keys of both shared web image maps as files inside
			// mImgFolderPath with no content URI; they are not sorted, so thumbnailMap is left as
			// it is and loadList shows them as one flat grid.
			if (activityMode == ACTIVITY_MODE_WEBVIEW_ADDFOLDER || activityMode == ACTIVITY_MODE_WEBVIEW_ADDIMAGE) {
				for (String fileName : appData.getWebviewImageUrlMap().keySet()) {
					String filePath = mImgFolderPath + File.separator + fileName;
					Uri uri = null;
					AlbumFolderData album = new AlbumFolderData(uri, filePath);
					addThumbnailImage(album);
				}
				for (String fileName : appData.getWebviewImageDataMap().keySet()) {
					String filePath = mImgFolderPath + File.separator + fileName;
					Uri uri = null;
					AlbumFolderData album = new AlbumFolderData(uri, filePath);
					addThumbnailImage(album);
				}
			} else {

				// A non-null folder path loads that folder's images from the DB; with no path,
				// every album whose property matches folderProperty is read in turn, and each
				// image is added as a copy with a null URI.
				if (bStorage == false) {
					if (mImgFolderPath != null) {
						ArrayList<AlbumFolderData> albumList = ImageManager.searchFolderImageDb(appContext, mImgFolderPath);
						setThumbnailImage(albumList);
					} else {
						/** 差し込み用の写真 */
						setThumbnailImage(new ArrayList<AlbumFolderData>());
						List<DbAddedAlbum> folderList = DaoAddedAlbum.getAllAlbum(appContext,
								SharedPreferencesHelper.getSdCardCID(appContext), String.valueOf(folderProperty));
						for (DbAddedAlbum folderData : folderList) {
							ArrayList<AlbumFolderData> imageList = ImageManager.searchFolderImageDb(appContext, folderData.folderPath);
							for (AlbumFolderData image : imageList) {
								AlbumFolderData album = new AlbumFolderData(null, image.filePath, image.fileDate, image.fileTime, image.duration);
								addThumbnailImage(album);
							}
						}
					}
				}
				// The sort also rebuilds thumbnailMap from scratch, grouping the images by day in
				// ascending date order.
				sortThumbnailImageByDateTime(appContext);
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			// Only own-album mode syncs the album object and its DB photo count after a scan.
			if (activityMode == ACTIVITY_MODE_MYALBUM) {
				setAlbumn();
			}

			RelativeLayout rlNoimage = (RelativeLayout) baseView.findViewById(R.id.album_folder_noimage_relativelayout);
			// An empty result shows the no-image panel and hides the scrollbar; own albums also
			// show an add-photos button there, wired to the same action as the menu item.
			if (getThumbnailImage() != null && getThumbnailImage().size() > 0) {
				rlNoimage.setVisibility(View.GONE);
				setPopupSelectButton(true);
			} else {
				rlNoimage.setVisibility(View.VISIBLE);
				dScrollbarView.setVisibility(View.INVISIBLE);
				if (activityMode == ACTIVITY_MODE_MYALBUM) {
					TextView tvNoimageHint = (TextView) baseView.findViewById(R.id.album_folder_noimage_hint_textview);
					tvNoimageHint.setVisibility(View.VISIBLE);
					Button btnNoimage = (Button) baseView.findViewById(R.id.album_folder_noimage_button);
					btnNoimage.setVisibility(View.VISIBLE);
					btnNoimage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							itemData.setItemName("add photos button");
							MicroTracker.trackTapForItem(itemData, getScreenDataFromViewMode(), null);
							
							addImageButton();
						}
					});
				}
				setPopupSelectButton(false);
			}

			// Rows are built only after the visibility switches above, and the list is redrawn
			// once the new adapter is set.
			loadList();

			lvList.invalidateViews();

			// In the background the dialog is closed with dismissAllowingStateLoss, since the
			// state may already be saved; in the foreground it is found by its tag, so only the
			// loading dialog shown by loadListView is dismissed.
			if (dialogScan != null) {
				if (activity.isBackground()) {
					dialogScan.dismissAllowingStateLoss();
				} else {
					Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_SCAN);
					if (fragment != null && fragment instanceof DialogFragment) {
						((DialogFragment) fragment).dismiss();
					}
				}
			}
		}

		/**
		 * The icon and text ids depend on which menu layout was inflated: the own-album menu or
		 * the all-album menu.
		 */
		private void setPopupSelectButton(boolean enable) {
			if (btnPopupSelect != null) {
				View rootView = btnPopupSelect.getRootView();
				TextView textView;
				ImageView imageView;
				if (activityMode == ACTIVITY_MODE_MYALBUM) {
					textView = (TextView) rootView.findViewById(R.id.thumbnail_popup_selectphotos_textview);
					imageView = (ImageView) rootView.findViewById(R.id.thumbnail_popup_selectphotos_imageview);
				} else {
					textView = (TextView) rootView.findViewById(R.id.allalbum_popup_selectphotos_textview);
					imageView = (ImageView) rootView.findViewById(R.id.allalbum_popup_selectphotos_imageview);
				}
				if (enable) {
					btnPopupSelect.setEnabled(true);
					imageView.setColorFilter(getResources().getColor(R.color.popup_text), PorterDuff.Mode.SRC_IN);
					textView.setTextColor(getResources().getColor(R.color.popup_text));
				} else {
					btnPopupSelect.setEnabled(false);
					imageView.setColorFilter(getResources().getColor(R.color.disable_text), PorterDuff.Mode.SRC_IN);
					textView.setTextColor(getResources().getColor(R.color.disable_text));
				}
			}
		}

		/**
		 * From Honeycomb on, the scan runs on the thread pool executor so it does not wait behind
		 * other AsyncTasks on the default serial executor.
		 */
		@SuppressLint("NewApi")
		public void doExecute() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				execute();
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	public void loadList() {
		ArrayList<RowInfo> rowList = new ArrayList<RowInfo>();

		// The custom list and both web view modes show every image as one flat grid. With 10
		// images and ROW_GRID 4, 10 / 4 gives 2 with remainder 2, so 3 rows are built and the last
		// holds images 8 and 9 plus two empty cells from getImgData.
		if (viewMode == 1 || activityMode == ACTIVITY_MODE_WEBVIEW_ADDFOLDER || activityMode == ACTIVITY_MODE_WEBVIEW_ADDIMAGE) {

			if (rlCalendarView != null) {
				rlCalendarView.setVisibility(View.GONE);
			}

			// The date label on these rows is the current time in the same yyyy:MM:dd/HH:mm:ss
			// pattern, not a photo date.
			SimpleDateFormat sdfYmdHms = new SimpleDateFormat("yyyy:MM:dd/HH:mm:ss");
			Date date = new Date();
			String ymd = sdfYmdHms.format(date);
			int size = 0;
			if (getThumbnailImage() != null) {
				size = getThumbnailImage().size();
			}
			/* グリット */
			int row = size / ROW_GRID;
			if ((size % ROW_GRID) != 0) {
				row++;
			}
			for (int i = 0; i < row; i++) {
				rowList.add(addRowImage(ymd, getImgData(getThumbnailImage(), ROW_GRID * i + 0), getImgData(getThumbnailImage(), ROW_GRID * i + 1),
						getImgData(getThumbnailImage(), ROW_GRID * i + 2), getImgData(getThumbnailImage(), ROW_GRID * i + 3)));
			}
		} else {
			// Calendar mode: the week header and pager are looked up once, then a month adapter is
			// built from the oldest to the newest photo month and the rows of the newest day are
			// shown.
			if (viewMode == 2) {

				if (rlCalendarView == null) {
					rlCalendarView = (RelativeLayout) baseView.findViewById(R.id.album_folder_calendar_relativelayout);
					tvCalendarYear = (TextView) baseView.findViewById(R.id.album_folder_calendar_year_textview);
					
					LinearLayout llWeekName = (LinearLayout) baseView.findViewById(R.id.album_folder_calendar_week_name_view);
					// Fills the seven week header labels, letting DateUtil map each column to a
					// weekday and its name.
					for (int cols = 0; cols < 7; cols++) {
						int iWeekNum = DateUtil.getWeekNum(cols+1);
						TextView tvWeekName = (TextView) llWeekName.findViewById(DateUtil.getWeekNameViewRes(cols));
						tvWeekName.setText(DateUtil.getWeekNameStr(iWeekNum));
					}

					calendarViewPager = (ViewPager) baseView.findViewById(R.id.album_folder_calendar_viewpager);
				}
				if (getThumbnailMap().size() > 0) {
					if (rlCalendarView != null) {
						rlCalendarView.setVisibility(View.VISIBLE);
					}
					
					// thumbnailMap was filled in ascending day order by
					// sortThumbnailImageByDateTime, so the first and last entries are the oldest
					// and newest days; each key has the form yyyy:MM:dd and is split on colons.
					final Set<Entry<String, ArrayList<AlbumFolderData>>> mapValues = getThumbnailMap().entrySet();
	                final int maplength = mapValues.size();
	                @SuppressWarnings("unchecked")
					final Entry<String, ArrayList<AlbumFolderData>>[] mapEntry = new Entry[maplength];
	                mapValues.toArray(mapEntry);

					String firstKey = mapEntry[0].getKey();
					String lastKey = mapEntry[maplength-1].getKey();

					String[] fristYmd = firstKey.split(":");
					int firstYear = Integer.valueOf(fristYmd[0]);
					int firstMonth = Integer.valueOf(fristYmd[1]);

					String[] lastYmd = lastKey.split(":");
					int lastYear = Integer.valueOf(lastYmd[0]);
					int lastMonth = Integer.valueOf(lastYmd[1]);
					int lastDay = Integer.valueOf(lastYmd[2]);

					calendarAdapter = new CalendarViewPagerAdapter(this, appContext, firstYear, firstMonth, lastYear, lastMonth);
					
					calendarAdapter.setSelectYmd(lastYear, lastMonth, lastDay);
					calendarViewPager.setAdapter(calendarAdapter);
					calendarViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			            @Override
			            public void onPageScrolled(int position , float positionOffset ,int positionOffsetPixels) {}
			            @Override
			            public void onPageSelected(int position) {
			                mCalendarPosition = position;	
			            }
			            @Override
			            public void onPageScrollStateChanged(int state) {
			                // スクロール停止時に選択日を反映し、ドラッグ開始時に選択表示を解除する
			                if(state == ViewPager.SCROLL_STATE_IDLE) {
								// When scrolling settles, the selected day is carried over to the
								// new month and clamped to its length, so day 31 moved into a
								// 30-day month becomes 30; the pager height, year label and row
								// list then follow that month and day.
								CalendarViewPagerAdapter.MonthBook book = calendarAdapter.getMonthLists().get(mCalendarPosition);
								int mYear = book.year;
								int mMonth = book.month;
								int mDay = calendarAdapter.getSelectDay();
								int firstDayOfMonth = DateUtil.getFirstDayWeek(mYear, mMonth);		// 月初の曜日
								int dayOfMonth = DateUtil.getDaysOfYearMonth(mYear, mMonth);		// 当月の日数
								if (mDay > dayOfMonth) {
									mDay = dayOfMonth;
								}
								calendarAdapter.setSelectYmd(mYear, mMonth, mDay);
								
								calendarViewPager.getLayoutParams().height =  calendarAdapter.getViewHeight(mYear, mMonth);
								setCalendarYear(mYear, mMonth);
								setChangedDay(mYear, mMonth, mDay);
								
								// Turns the day into a child index of the month view. With a
								// first-day value of 3, day 10 gives 10 + 3 - 2 = 11; with a
								// first-day value of 0, day 1 gives 1 + 0 - 1 + 6 = 6.
								int index = 0;
								if (1 > firstDayOfMonth) {
									index = mDay + firstDayOfMonth - 1 + 6;
								} else {
									index = mDay + firstDayOfMonth - 1 - 1;
								}

								RelativeLayout calendar = (RelativeLayout) calendarViewPager.findViewWithTag(mCalendarPosition);
								RelativeLayout layout = (RelativeLayout) calendar.getChildAt(index);
								TextView tvDay = (TextView) layout.findViewById(R.id.calendar_view_day_textview);
								ImageButton btnDay = (ImageButton) layout.findViewById(R.id.calendar_view_image_imagebutton);
								calendarAdapter.setCalendarTextSelected(tvDay, true);
								btnDay.setImageResource(R.drawable.bg_calendar_view_selected);
			                }
			                else if(state == ViewPager.SCROLL_STATE_DRAGGING) {
								// When a drag starts, the selected day cell of the current month
								// is cleared back to its unselected text and background, using the
								// same index formula as above.
								CalendarViewPagerAdapter.MonthBook book = calendarAdapter.getMonthLists().get(mCalendarPosition);
								int mYear = book.year;
								int mMonth = book.month;
								int mDay = calendarAdapter.getSelectDay();
			                	int firstDayOfMonth = DateUtil.getFirstDayWeek(mYear, mMonth);		// 月初の曜日
			                	
			                	int index = 0;
								if (1 > firstDayOfMonth) {
									index = mDay + firstDayOfMonth - 1 + 6;
								} else {
									index = mDay + firstDayOfMonth - 1 - 1;
								}

								RelativeLayout calendar = (RelativeLayout) calendarViewPager.findViewWithTag(mCalendarPosition);
								RelativeLayout layout = (RelativeLayout) calendar.getChildAt(index);
								TextView tvDay = (TextView) layout.findViewById(R.id.calendar_view_day_textview);
								ImageButton btnDay = (ImageButton) layout.findViewById(R.id.calendar_view_image_imagebutton);
								calendarAdapter.setCalendarTextSelected(tvDay, false);
								btnDay.setImageResource(R.drawable.btn_alpha);
			                }
			            }
			        });
					// Starts on the last page, the newest month, sizes the pager for that month
					// and shows the rows of the newest day, which setSelectYmd selected above.
					mCalendarPosition = calendarAdapter.getCount()-1;
					calendarViewPager.setCurrentItem(mCalendarPosition, true);
					calendarViewPager.getLayoutParams().height = calendarAdapter.getViewHeight(lastYear, lastMonth);
					setCalendarYear(lastYear, lastMonth);

					rowList = getYmdRowList(lastKey);
				} else {
					if (rlCalendarView != null) {
						rlCalendarView.setVisibility(View.GONE);
					}
				}

			} else {
				if (rlCalendarView != null) {
					rlCalendarView.setVisibility(View.GONE);
				}
				// The day list has two layouts chosen by the skin: a date grid, where a date cell
				// takes the first slot of each day's first row, or a ribbon row above each day's
				// image rows.
				boolean isDateGridMode = resData.getPhotos().isDate_grid_mode();

				String mPrevMonthString = "";
				int monthRow = 0;
				ArrayList<AlbumFolderData> imgData = null;
				for (String ymd : getThumbnailMap().keySet()) {
					// The first seven characters, yyyy:MM, identify the month; when it changes,
					// the index of the next row is stored with a yyyy/MM label for the scroll
					// balloon.
					String ym = ymd.substring(0, 7);
					if (!mPrevMonthString.equals(ym)) {
						mPrevMonthString = ym;
						listScrollYM.put(monthRow, mPrevMonthString.replace(":", "/"));
					}
					imgData = getThumbnailMap(ymd);
					int size = imgData.size();
					// The date cell counts as one slot. With 6 images, gridSize is 7, giving 2
					// rows: row 0 holds the date plus images 0 to 2, and row 1 starts at index 4 *
					// 1 - 1 = 3 and holds images 3 to 5 with one empty cell.
					if (isDateGridMode) {
						/* グリット */
						int gridSize = size + 1;
						int row = gridSize / ROW_GRID;
						if ((gridSize % ROW_GRID) != 0) {
							row++;
						}
						monthRow = monthRow + row;
						for (int i = 0; i < row; i++) {
							if (i == 0) {
								rowList.add(addRowGrid(ymd, getImgData(imgData, ROW_GRID * i + 0), getImgData(imgData, ROW_GRID * i + 1),
										getImgData(imgData, ROW_GRID * i + 2)));
							} else {
								rowList.add(addRowImage(ymd, getImgData(imgData, ROW_GRID * i - 1), getImgData(imgData, ROW_GRID * i + 0),
										getImgData(imgData, ROW_GRID * i + 1), getImgData(imgData, ROW_GRID * i + 2)));
							}
						}
					}
					/* リボン */
					else {
						// In ribbon layout a day with 5 images adds a ribbon row and 2 image rows,
						// so monthRow grows by 1 + 2 = 3 and the next month label lands on the
						// right row.
						rowList.add(addRowRibbon(ymd));
						/* グリット */
						int row = size / ROW_GRID;
						if ((size % ROW_GRID) != 0) {
							row++;
						}
						monthRow = monthRow + row + 1;
						for (int i = 0; i < row; i++) {
							rowList.add(addRowImage(ymd, getImgData(imgData, ROW_GRID * i + 0), getImgData(imgData, ROW_GRID * i + 1), getImgData(imgData,
									ROW_GRID * i + 2), getImgData(imgData, ROW_GRID * i + 3)));
						}
					}
				}

			}

		}

		// The adapter receives the list's current width along with the rows and the shared image
		// list and map it reads from.
		adapter = new AlbumFolderAdapter(this, rowList, activityMode, lvList.getWidth(), getAlbumSkinId());
		adapter.setThumbnailImage(thumbnailImage);
		adapter.setThumbnailMap(thumbnailMap);
		lvList.setAdapter(adapter);

		// The custom, web view and calendar lists open at the top; the day list opens at its last
		// row, where the newest day is because the days are sorted oldest first.
		if (viewMode == 1 || activityMode == ACTIVITY_MODE_WEBVIEW_ADDFOLDER || activityMode == ACTIVITY_MODE_WEBVIEW_ADDIMAGE) {
			lvList.setSelection(0);
		} else {
			if (viewMode == 2) {
				lvList.setSelection(0);
			}else{
				lvList.setSelection(lvList.getCount());
			}
		}
		// Reapplies the scrollbar skin, which also restores its drawing and re-registers the touch
		// and scroll listeners for the new adapter.
		setScrollBarViewSkin();
		if (ivSelectAll != null) {
			adapter.setTitleText();
		}
	}

	/**
	 * Shows only one day's images by replacing the adapter's rows in place; pending image tasks
	 * are dropped first so cells from the previous day are not filled late.
	 */
	public void setChangedDay(int year, int month, int day) {
		appData.clearLoadStorageImageTaskMap();

		String strYmd = getStrYmd(year, month, day);
		ArrayList<RowInfo> rowList = getYmdRowList(strYmd);
		adapter.steRowList(rowList);
		adapter.notifyDataSetChanged();
	}
	
	private void setCalendarYear(int year, int month) {
		// The label has no zero padding, so month 3 shows as the year followed by /3.
		tvCalendarYear.setText(String.valueOf(year)+"/"+String.valueOf(month));
	}

	/**
	 * Builds the thumbnailMap key for a day with zero-padded month and day, so month 3 and day 5
	 * give the 03:05 part after the year; this must match the yyyy:MM:dd keys built during sorting
	 * or lookups find nothing.
	 */
	public String getStrYmd(int year, int month, int day) {
		String strYear = String.valueOf(year);
		String strMonth = null;
		if (month < 10) {
			strMonth = "0" + String.valueOf(month);
		} else {
			strMonth = String.valueOf(month);
		}
		String strDay = null;
		if (day < 10) {
			strDay = "0" + String.valueOf(day);
		} else {
			strDay = String.valueOf(day);
		}
		String ymd = strYear + ":" + strMonth + ":" + strDay;
		return ymd;
	}

	/**
	 * A day with no images has no map entry, so size stays 0 and an empty row list is returned
	 * instead of failing.
	 */
	public ArrayList<RowInfo> getYmdRowList(String ymd) {
		ArrayList<AlbumFolderData> imgData = getThumbnailMap(ymd);
		int size = 0;
		if (imgData != null) {
			size = imgData.size();
		}
		int row = size / ROW_GRID;
		if ((size % ROW_GRID) != 0) {
			row++;
		}

		ArrayList<RowInfo> rowList = new ArrayList<RowInfo>();
		for (int i = 0; i < row; i++) {
			rowList.add(addRowImage(ymd, getImgData(imgData, ROW_GRID * i + 0), getImgData(imgData, ROW_GRID * i + 1), getImgData(imgData, ROW_GRID * i + 2),
					getImgData(imgData, ROW_GRID * i + 3)));
		}

		return rowList;
	}

	public RowInfo addRowRibbon(String ymd) {
		// Type 0 is the ribbon row: only the first cell is set and it carries just the date.
		RowInfo info = new RowInfo(setRowContent(ymd), null, null, null, 0);
		return info;
	}

	public RowInfo addRowGrid(String ymd, AlbumFolderData data02, AlbumFolderData data03, AlbumFolderData data04) {
		// Type 1 is the date grid row: the first cell carries only the date, followed by up to
		// three images.
		RowInfo info = new RowInfo(setRowContent(ymd), setRowContent(ymd, data02), setRowContent(ymd, data03), setRowContent(ymd, data04),
				1);
		return info;
	}

	public RowInfo addRowImage(String ymd, AlbumFolderData data01, AlbumFolderData data02, AlbumFolderData data03, AlbumFolderData data04) {
		// Type 2 is a plain row of up to four images; a null image becomes a null cell through
		// setRowContent.
		RowInfo info = new RowInfo(setRowContent(ymd, data01), setRowContent(ymd, data02), setRowContent(ymd, data03), setRowContent(ymd, data04),
				2);
		return info;
	}

	/**
	 * Date-only cell, used for ribbons and the date slot of grid rows; a null date gives no cell.
	 */
	public RowContent setRowContent(String ymd) {
		RowContent content = null;
		if (ymd != null) {
			content = new RowContent(ymd, null);
		}
		return content;
	}

	/**
	 * Image cell tagged with its day; a null image, such as a slot past the end of the list, gives
	 * a null cell.
	 */
	public RowContent setRowContent(String ymd, AlbumFolderData data) {
		RowContent content = null;
		if (data != null) {
			content = new RowContent(ymd, data);
		}
		return content;
	}

	/**
	 * Returns null for any index past the end, which is how the last row of a day gets its empty
	 * cells; the list itself must not be null.
	 */
	private AlbumFolderData getImgData(ArrayList<AlbumFolderData> imgData, int i) {
		return (i < imgData.size()) ? imgData.get(i) : null;
	}

	/**
	 * アルバム選択画面のバックボタンが押された
	 */
	private void clickSelectAlbumBackButton() {
		// Modes that check images through the shared set clear it on leaving; add folder, add
		// image and image selection keep their checks when cancelled.
		if (activityMode == ACTIVITY_MODE_MYALBUM_SELECT_PHOTO || activityMode == ACTIVITY_MODE_ALLALBUM_SELECT_PHOTO
				|| activityMode == ACTIVITY_MODE_OTHER_TRASH_MOVE || activityMode == ACTIVITY_MODE_OTHER_TRASH_DEL
				|| activityMode == ACTIVITY_MODE_WEBVIEW_ADDFOLDER || activityMode == ACTIVITY_MODE_WEBVIEW_ADDIMAGE) {
			appData.clearCheckedImageList();
		}
		clearThumbnailImage();
		clearThumbnailMap();
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}

	/**
	 * 自分アルバム画面のバックボタンが押された
	 */
	private void clickMyAlbumBackButton() {
		// Finishes with RESULT_OK so the calling screen refreshes, after emptying the image list
		// and day map.
		clearThumbnailImage();
		clearThumbnailMap();
		activity.setResult(Activity.RESULT_OK);
		activity.finish();

	}

	/**
	 * ゴミ箱参照画面のバックボタンが押された
	 */
	private void clickTrashShowButton() {
		// Leaves the trash view without setting a result, after emptying the image list and day
		// map.
		clearThumbnailImage();
		clearThumbnailMap();
		activity.finish();
	}

	/**
	 * フォルダ追加画面の完了ボタンが押された
	 */
	private void clickAddFolderDoneButton() {
		// In the web view flow the checked web cache images are registered in the DB first, so the
		// confirmation screen can treat them like stored images; request 1005 finishes this screen
		// on RESULT_OK.
		if (activityMode == ACTIVITY_MODE_WEBVIEW_ADDFOLDER) {
			addWebImageToDb();
		}
		Intent intent = new Intent(activity, AlbumConformActivity.class);
		intent.putExtra("E_CONFORM_MODE", AlbumConformActivity.ACTIVITY_MODE_ADD_FOLDER);
		intent.setAction(Intent.ACTION_VIEW);
		sendDoneButtonTapLog(intent);
		startActivityForResult(intent, 1005);
	}

	/**
	 * 画像追加画面の完了ボタンが押された
	 */
	private void clickAddImageDoneButton() {
		// Nothing checked shows the no-selection dialog instead of opening the confirmation
		// screen; otherwise request 1014 is started, which finishes this screen on RESULT_OK.
		if (appData.getCheckedImageListNumber() == 0) {
			showNoSelectDialog();
		} else {
			if (activityMode == ACTIVITY_MODE_WEBVIEW_ADDIMAGE) {
				addWebImageToDb();
			}

			Intent intent = new Intent(activity, AlbumConformActivity.class);
			intent.putExtra("E_CONFORM_MODE", AlbumConformActivity.ACTIVITY_MODE_ADD_IMAGE);
			intent.setAction(Intent.ACTION_VIEW);
			sendDoneButtonTapLog(intent);
			startActivityForResult(intent, 1014);
		}
	}

	/**
	 * Only checked files under Const.WEBCACHE_FOLDER_PATH without a DB row get one, filled from
	 * ImageManager.getImageInfo; files already in the DB or outside the cache are left as they
	 * are.
	 */
	private void addWebImageToDb() {
		Iterator<AlbumFolderData> it = appData.getCheckedImageList().iterator();
		while (it.hasNext()) {
			AlbumFolderData data = it.next();
			String filePath = data.getPath(appContext);
			if (filePath.startsWith(Const.WEBCACHE_FOLDER_PATH)) {
				DbImageFile dbImage = DaoImageFile.getImage(appContext, filePath, SharedPreferencesHelper.getSdCardCID(appContext));
				if (dbImage == null) {

					DbImageFile dbImageFile = ImageManager.getImageInfo(appContext, filePath, 0);
					DaoImageFile.insertImage(appContext, dbImageFile.filePath, dbImageFile.sdCardCid, dbImageFile.fileType, dbImageFile.fileComment,
							dbImageFile.fileWidth, dbImageFile.fileHeight, dbImageFile.fileDate, dbImageFile.fileTime, dbImageFile.fileLat,
							dbImageFile.fileLng, dbImageFile.location, dbImageFile.locationCd, dbImageFile.weather, dbImageFile.lastUpdate);
				}
			}
		}
	}

	/**
	 * アルバム移動画面の完了ボタンが押された
	 */
	private void clickTrashMoveDoneButton() {
		// Opens the album picker for restoring trash images, always offering unlocked albums
		// (property 0); request 1034 finishes this screen on RESULT_OK.
		if (appData.getCheckedImageListNumber() == 0) {
			showNoSelectDialog();
		} else {
			Intent intent = new Intent(activity, AlbumListActivity.class);
			intent.putExtra("E_LIST_MODE", AlbumListFragment.ACTIVITY_MODE_OTHER_TRASH_MOVE);
			intent.putExtra("E_LIST_PROPERTY", 0);
			intent.setAction(Intent.ACTION_VIEW);
			sendDoneButtonTapLog(intent);
			startActivityForResult(intent, 1034);
		}
	}

	/**
	 * ゴミ箱完了写真削除
	 */
	private void clickTrashDelDoneButton() {
		// Deletion runs here rather than on a confirmation screen: confirm, then a progress
		// dialog, then DeleteImageTask over the shared checked set.
		if (appData.getCheckedImageListNumber() == 0) {
			showNoSelectDialog();
		} else {

			sendDoneButtonTapLog(null);

			final DialogIconMessageOkCancel dialogConform = DialogIconMessageOkCancel.getInstance(R.drawable.dialog_icon_trash,
					getString(R.string.photobrowsercontroller_confirm_delete), getString(R.string.photobrowsercontroller_confirm_delete_guide),
					getString(R.string.albumdeletecompletioncontroller_button_delete), getString(R.string.shared_cancel));
			
			dialogConform.setCancelable(false);
			dialogConform.setOkBtnListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					MicroTracker.trackTapForDialogButton("Photos Delete Confirm Popup", "confirm button");
					
					dialogConform.dismiss();

					final DialogIconMessage dialogCopy = DialogIconMessage.getInstance(R.anim.hourglass,
							getString(R.string.albumdeletecompletioncontroller_dialog_deleteprogress));
					dialogCopy.setCancelable(false);
					dialogCopy.show(activity.getSupportFragmentManager(), "dialog");

					// The reload flags are raised before the delete starts, so the other tabs
					// reload even if the delete later fails.
					setContentChanged(true);
					DeleteImageTask task = new DeleteImageTask(appContext, appData.getCheckedImageList());
					task.setOnDeleteSuccessTask(new DeleteImageTask.OnDeleteSuccessTask() {

						@Override
						public void onSuccess(String result) {
							final DialogIconMessageButton dialogDone = DialogIconMessageButton.getInstance(R.drawable.dialog_icon_success,
									getString(R.string.photorecyclecompletioncontroller_dialog_deletecompleted), getString(R.string.shared_ok));
							dialogDone.setCancelable(false);
							dialogDone.setOkBtnListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									
									MicroTracker.trackTapForDialogButton("Photos Delete Completion Popup", "ok button");
									
									dialogDone.dismiss();

									clearThumbnailImage();
									clearThumbnailMap();
									activity.setResult(Activity.RESULT_OK);
									activity.finish();
								}
							});
							CommonUtils.showDialogFragmentOnBackGround(activity, dialogDone);
							// The checked set is cleared only on success; a failure just closes
							// the progress dialog and keeps the selection.
							appData.clearCheckedImageList();
						}
					});
					task.setOnDeleteFailedTask(new DeleteImageTask.OnDeleteFailedTask() {
						@Override
						public void onFailed(String result) {
							dialogCopy.dismissAllowingStateLoss();
						}
					});
					task.execute();
				}
			});
			dialogConform.setCancelBtnListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					MicroTracker.trackTapForDialogButton("Photos Delete Confirm Popup", "cancel button");
					
					dialogConform.dismiss();
				}
			});
			dialogConform.show(activity.getSupportFragmentManager(), "dialog");
		}
	}

	/**
	 * 選択写真の移動先アルバム選択画面へ遷移
	 */

	private void clickSelectPhotoMoveButton() {

		// The request code depends on the selection mode, 1075 for own albums and 1079 for all
		// albums; both finish this screen on RESULT_OK.
		if (appData.getCheckedImageListNumber() == 0) {
			showNoSelectDialog();
		} else {

			itemData.setItemName("move photos menu");
			TrackableEvent event = MicroTracker.trackTapForItem(itemData, screenData, null);

			Intent intent = new Intent(activity, AlbumListActivity.class);
			intent.putExtra("E_LIST_MODE", AlbumListFragment.ACTIVITY_MODE_MOVE_IMAGE);
			intent.putExtra("E_LIST_PROPERTY", folderProperty);
			intent.putExtra("E_SCREENDATA_DISPLAYSOURCE", event);
			intent.setAction(Intent.ACTION_VIEW);
			if (activityMode == ACTIVITY_MODE_MYALBUM_SELECT_PHOTO) {
				startActivityForResult(intent, 1075);
			} else if (activityMode == ACTIVITY_MODE_ALLALBUM_SELECT_PHOTO) {
				startActivityForResult(intent, 1079);
			}
		}
	}

	/**
	 * 選択写真をロックアルバムへ移動する確認画面へ遷移
	 */
	private void clickSelectPhotoSecurityButton() {

		if (appData.getCheckedImageListNumber() == 0) {
			showNoSelectDialog();
		} else {
			itemData.setItemName("secure photos menu");
			TrackableEvent event = MicroTracker.trackTapForItem(itemData, screenData, null);

			// Locking selected photos always targets the no-name folder as a locked album
			// (property 1), with its photo count read from the DB.
			String folder = CommonUtils.getNoNameFolderPath(appContext);
			AlbumListData album = new AlbumListData(folder, null, getString(R.string.uncategorizedlockedalbum_title), ImageManager
					.searchFolderImageDb(appContext, folder).size(), 1);
			appData.setTargetAlbum(album);

			Intent intent = new Intent(activity, AlbumConformActivity.class);
			intent.putExtra("E_CONFORM_MODE", AlbumConformActivity.ACTIVITY_MODE_MOVE_SECURITY);
			intent.putExtra("E_SCREENDATA_DISPLAYSOURCE", event);
			intent.setAction(Intent.ACTION_VIEW);
			if (activityMode == ACTIVITY_MODE_MYALBUM_SELECT_PHOTO) {
				startActivityForResult(intent, 1076);
			} else if (activityMode == ACTIVITY_MODE_ALLALBUM_SELECT_PHOTO) {
				startActivityForResult(intent, 1080);
			}
		}
	}

	/**
	 * 選択写真の共有画面へ遷移
	 */
	private void clickSelectPhotoShareButton() {
		
		if (appData.getCheckedImageListNumber() == 0) {
			showNoSelectDialog();
		} else {

			// Sharing does not accept videos: if any checked item is a video, a dialog is shown
			// instead, and its OK unchecks every displayed video so only images stay selected.
			if (appData.isCheckedImageListVideo(activity)) {
				final DialogIconMessageButton ok = DialogIconMessageButton.getInstance(R.drawable.dialog_icon_error,
						getString(R.string.activity_album_folder_textview_alert_select_video), getString(R.string.shared_ok));
				ok.setCancelable(false);
				ok.setOkBtnListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 画像のみ選択状態に差し替え
						for (AlbumFolderData thumbnailData : getThumbnailImage()) {
							// File type 1 is what this check treats as a video; other checked
							// items stay selected.
							if (ImageManager.getFileType(activity, thumbnailData.getPath(activity)) == 1) {
								appData.delCheckedImageList(thumbnailData);
							}
						}
						ivSelectAll.setBackgroundResource(R.drawable.checkbox_checked);
						lvList.invalidateViews();
						ok.dismiss();
					}
				});
				ok.show(activity.getSupportFragmentManager(), "dialog");
			} else {
				itemData.setItemName("share photos menu");
				MicroTracker.trackTapForItem(itemData, screenData, null);

				Intent intent = new Intent(activity, AlbumShareSelectActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				if (activityMode == ACTIVITY_MODE_MYALBUM_SELECT_PHOTO) {
					startActivityForResult(intent, 1077);
				} else if (activityMode == ACTIVITY_MODE_ALLALBUM_SELECT_PHOTO) {
					startActivityForResult(intent, 1081);
				}
			}
		}
	}

	/**
	 * 選択写真の削除確認画面へ遷移
	 */
	private void clickSelectPhotoDeleteButton() {

		// Opens the delete confirmation screen; 1078 and 1082 are the request codes, both in the
		// group that finishes this screen on RESULT_OK.
		if (appData.getCheckedImageListNumber() == 0) {
			showNoSelectDialog();
		} else {
			itemData.setItemName("recycle photos menu");
			TrackableEvent event = MicroTracker.trackTapForItem(itemData, screenData, null);

			Intent intent = new Intent(activity, AlbumConformActivity.class);
			intent.putExtra("E_CONFORM_MODE", AlbumConformActivity.ACTIVITY_MODE_DEL_IMAGE);
			intent.putExtra("E_SCREENDATA_DISPLAYSOURCE", event);
			intent.setAction(Intent.ACTION_VIEW);
			if (activityMode == ACTIVITY_MODE_MYALBUM_SELECT_PHOTO) {
				startActivityForResult(intent, 1078);
			} else if (activityMode == ACTIVITY_MODE_ALLALBUM_SELECT_PHOTO) {
				startActivityForResult(intent, 1082);
			}

		}
	}

	/**
	 * 写真の選択が付いていない場合のダイアログを表示する
	 */
	private void showNoSelectDialog() {
		// Shared by every action that needs at least one checked image; its OK only logs the tap
		// and closes the dialog.
		final DialogIconMessageButton ok = DialogIconMessageButton.getInstance(R.drawable.dialog_icon_error,
				getString(R.string.albumaddphotosalbumselectcontroller_error_noselection), getString(R.string.shared_ok));
		ok.setCancelable(false);
		ok.setOkBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				MicroTracker.trackTapForDialogButton("Photos Delete Selection Empty Popup", "ok button");
				
				ok.dismiss();
			}
		});
		ok.show(activity.getSupportFragmentManager(), "dialog");
	}

	/**
	 * 動作完了後のコンテンツデータの変更通知
	 * 
	 * @param changed
	 */
	private void setContentChanged(boolean changed) {
		// For home fragment numbers 0, 1 and 2 both tab reload flags are raised; any other number,
		// or changed set to false, leaves them untouched.
		if (changed) {
			switch (appData.getHomeCurrentFragmentNum()) {
			case 0:
				// リロードフラグを個別に立てる
				SharedPreferencesHelper.setChangeTabReloadAllAlbum(appContext, changed);
				SharedPreferencesHelper.setChangeTabReloadMyAlbum(appContext, changed);
				break;
			case 1:
				// リロードフラグを個別に立てる
				SharedPreferencesHelper.setChangeTabReloadAllAlbum(appContext, changed);
				SharedPreferencesHelper.setChangeTabReloadMyAlbum(appContext, changed);
				break;
			case 2:
				// リロードフラグを個別に立てる
				SharedPreferencesHelper.setChangeTabReloadAllAlbum(appContext, changed);
				SharedPreferencesHelper.setChangeTabReloadMyAlbum(appContext, changed);
				break;
			}
		}
	}

	public void setOnActivityResult(int requestCode, int resultCode, Intent intent) {
		// Codes from the add, select and trash screens reload this list on RESULT_OK and raise the
		// tab reload flags.
		if (CommonUtils.equalRequestCode(requestCode, 1006)
				|| CommonUtils.equalRequestCode(requestCode, 1073)
				|| CommonUtils.equalRequestCode(requestCode, 1074)
				|| CommonUtils.equalRequestCode(requestCode, 1033)
				|| CommonUtils.equalRequestCode(requestCode, 1039)) {
			// 写真の追加・選択・ゴミ箱画面から戻った場合はリストを再読み込み
			if (resultCode == Activity.RESULT_OK) {
				loadListView(false);
				setContentChanged(true);
			}
		} else if (CommonUtils.equalRequestCode(requestCode, 1005)
				|| CommonUtils.equalRequestCode(requestCode, 1014)
				|| CommonUtils.equalRequestCode(requestCode, 1075)
				|| CommonUtils.equalRequestCode(requestCode, 1076)
				|| CommonUtils.equalRequestCode(requestCode, 1078)
				|| CommonUtils.equalRequestCode(requestCode, 1079)
				|| CommonUtils.equalRequestCode(requestCode, 1080)
				|| CommonUtils.equalRequestCode(requestCode, 1082)
				|| CommonUtils.equalRequestCode(requestCode, 1034)) {
			// 操作完了後は画面を閉じる
			if (resultCode == Activity.RESULT_OK) {
				clearThumbnailImage();
				clearThumbnailMap();
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
		} else if (CommonUtils.equalRequestCode(requestCode, 1018)
				|| CommonUtils.equalRequestCode(requestCode, 1041)
				|| CommonUtils.equalRequestCode(requestCode, 1032)) {
			if (resultCode == Activity.RESULT_OK) {
				// These results must carry an intent with the E_DETAIL_CNANGED extra; the list
				// reloads only when that flag is true.
				boolean bFolderChanged = intent.getExtras().getBoolean("E_DETAIL_CNANGED");
				if (bFolderChanged) {
					loadListView(false);
					setContentChanged(true);
				}
			}
		} else if (CommonUtils.equalRequestCode(requestCode, 1053)) {
			// Request 1053 is the pass code check started by the locked-albums filter: success
			// switches to locked albums, clears the list so the all-album reload guard lets the
			// scan run, and updates the title and drop-down icon.
			if (resultCode == Activity.RESULT_OK) {
				folderProperty = 1;
				AppData.setTimeOutMode(1);
				clearThumbnailImage();
				loadListView(false);
				mImgFolderName = getString(R.string.allphotoscontroller_title_lockedalbums);
				SkinUtil.setDropDownIcon(appContext, getAlbumSkinId(), "dropdown_icon_locked.png", dropIconView);
				titleText.setText(mImgFolderName);
			}
		} else if (CommonUtils.equalRequestCode(requestCode, 1054)) {
			// アルバム変更時の処理
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = intent.getExtras();
				boolean bContentChanged = bundle.getBoolean("E_DETAIL_CNANGED");

				// The customize screen may move the album, so the old path is kept to compare
				// against the returned one and to rescan media from it when the path changed.
				String mOldFolderPath = mImgFolderPath;
				mImgFolderPath = bundle.getString("E_FOLDER_PATH");
				mImgFolderName = ImageManager.getPathNameByFolder(mImgFolderPath);

				loadListView(false);
				if (bContentChanged) {
					DbAddedAlbum album = DaoAddedAlbum.getAlbum(appContext, SharedPreferencesHelper.getSdCardCID(appContext), mImgFolderPath);
					setContentChanged(true);

					if (!mImgFolderPath.equals(mOldFolderPath)) {
						titleText.setText(album.folderName);
						setRenameScan(mImgFolderPath, mOldFolderPath);
					}
				}
			}
		} else if ((CommonUtils.equalRequestCode(requestCode, 1077)
				|| CommonUtils.equalRequestCode(requestCode, 1081)) && resultCode == Activity.RESULT_OK) {
			clickSelectAlbumBackButton();
		}
	}

	/**
	 * From KitKat on, the new folder's files are rescanned through ScanNewFileTask; if a scan is
	 * already running, the paths are queued on the shared AppData state instead of starting
	 * another one. Older versions broadcast a media-mounted intent for the whole external storage.
	 */
	private void setRenameScan(String newFolderPath, String oldFolderPath) {
		ArrayList<String> newList = FileUtil.getPathList(newFolderPath);
		String[] paths = newList.toArray(new String[newList.size()]);

		// Kitkat対応のMediaScannerConnection
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			if (!appData.getIsScaningFile()) {
				ScanNewFileTask.showScaningStatus(activity);
				appData.setIsScaningFile(true);
				ScanNewFileTask task = new ScanNewFileTask(activity, paths, newFolderPath, oldFolderPath);
				task.doExecute();
			} else {
				appData.setChangeScanFilePath(paths, newFolderPath, oldFolderPath);
			}
		} else {
			Uri uri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
		}
	}

	public void onBackPressed() {

		// Image selection, thumbnail selection and the all-album screen have no case here, so back
		// does nothing in those modes through this method.
		if (activityMode == ACTIVITY_MODE_MYALBUM) {
			clickMyAlbumBackButton();
		} else if (activityMode == ACTIVITY_MODE_ADD_FOLDER || activityMode == ACTIVITY_MODE_ADD_IMAGE) {
			clickSelectAlbumBackButton();
		} else if (activityMode == ACTIVITY_MODE_MYALBUM_SELECT_PHOTO) {
			clickSelectAlbumBackButton();
		} else if (activityMode == ACTIVITY_MODE_ALLALBUM_SELECT_PHOTO) {
			clickSelectAlbumBackButton();
		} else if (activityMode == ACTIVITY_MODE_OTHER_TRASH_SHOW) {
			clickTrashShowButton();
		} else if (activityMode == ACTIVITY_MODE_OTHER_TRASH_MOVE) {
			clickSelectAlbumBackButton();
		} else if (activityMode == ACTIVITY_MODE_OTHER_TRASH_DEL) {
			clickSelectAlbumBackButton();
		} else if (activityMode == ACTIVITY_MODE_WEBVIEW_ADDFOLDER || activityMode == ACTIVITY_MODE_WEBVIEW_ADDIMAGE) {
			clickSelectAlbumBackButton();
		}
	}

	/**
	 * このフラグメントのスキンIDを取得します。
	 * 
	 * @return スキンID
	 */
	@Override
	public String getAlbumSkinId() {
		// The skin depends on the folder path, so it changes when the customize screen moves the
		// album; in all-album mode the path is null.
		return SkinUtil.getSkinId(appContext, mImgFolderPath);
	}

	public String getmImgFolderPath() {
		return mImgFolderPath;
	}

	/**
	 * Sorts the images by date and time and regroups them by day. Each image is keyed by its
	 * yyyy:MM:dd/HH:mm:ss stamp followed by its path; the keys are sorted, then thumbnailImage and
	 * thumbnailMap are rebuilt in that order.
	 */
	@SuppressLint("SimpleDateFormat")
	public void sortThumbnailImageByDateTime(Context context) {
		SimpleDateFormat sdfYmdHms = new SimpleDateFormat("yyyy:MM:dd/HH:mm:ss");

		Map<String, AlbumFolderData> list = new HashMap<String, AlbumFolderData>();
		for (AlbumFolderData data : getThumbnailImage()) {
			String fileDate = data.fileDate;
			String fileTime = data.fileTime;
			String ymdhms;

			// The stamp comes from the item's own date and time, then from its DB row, and finally
			// from the file's last-modified time when both are missing.
			if (TextUtils.isEmpty(fileDate) || TextUtils.isEmpty(fileTime)) {
				DbImageFile dbImage = DaoImageFile.getImage(context, data.getPath(context), SharedPreferencesHelper.getSdCardCID(context));
				if (dbImage == null || TextUtils.isEmpty(dbImage.fileDate) || TextUtils.isEmpty(dbImage.fileTime)) {
					File file = new File(data.getPath(context));
					Date date = new Date(file.lastModified());
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					ymdhms = sdfYmdHms.format(cal.getTime());
				} else {
					ymdhms = TextUtils.concat(dbImage.fileDate, "/", dbImage.fileTime).toString();
				}
			} else {
				ymdhms = TextUtils.concat(fileDate, "/", fileTime).toString();
			}
			// Two entries with the same stamp and path share one key, so a file listed twice ends
			// up in the sorted list once.
			list.put(TextUtils.concat(ymdhms, data.filePath).toString(), data);
		}

		Object[] keys = list.keySet().toArray();
		// The fixed-width stamp makes lexical order the same as chronological order, with the path
		// breaking ties between images taken in the same second.
		Arrays.sort(keys);

		clearThumbnailImage();
		clearThumbnailMap();
		for (Object key : keys) {
			String listKey = String.valueOf(key);
			AlbumFolderData data = list.get(listKey);
			addThumbnailImage(data);

			// The first 19 characters are the stamp and the part before the slash is the day key;
			// this relies on every stamp, including those read from the DB, having exactly this
			// width.
			String ymdhms = listKey.substring(0, 19);
			String ymd = ymdhms.split("/")[0];

			if (getThumbnailMap(ymd) == null) {
				ArrayList<AlbumFolderData> array = new ArrayList<AlbumFolderData>();
				array.add(data);
				putThumbnailMap(ymd, array);
			} else {
				ArrayList<AlbumFolderData> array = getThumbnailMap(ymd);
				array.add(data);
				putThumbnailMap(ymd, array);
			}
		}
	}

	private void setScrollBarViewSkin() {
		// Applies the current skin's line colour, thumb and point bitmaps to the custom scrollbar,
		// then turns its drawing back on after loadListView disabled it.
		dScrollbarView.setScorllLineColor(SkinUtil.getColor(resData.getScroll().getLine_color()));
		dScrollbarView.setScorllThumbBmp(SkinUtil.getBitmap(appContext, skinId, "scroll_thumb.png"));
		dScrollbarView.setScorllPointBmp(SkinUtil.getBitmap(appContext, skinId, "scroll_point.png"));

		dScrollbarView.setBackgroundColor(Color.TRANSPARENT);

		dScrollbarView.setScrollLine();
		dScrollbarView.setScrollThumb();
		dScrollbarView.setScrollPoint();

		dScrollbarView.resetListMaxHeight();
		dScrollbarView.setDrawing(true);

		dScrollbarView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touching the scrollbar jumps the list to the matching row and shows the month
				// balloon; release hides the balloon and reloads thumbnails only when the row
				// differs from the last release.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					dScrollbarView.setTouchScroll(true);
					setCurrentRow(event.getY());
					setBalloon(true);
					break;
				case MotionEvent.ACTION_MOVE:
					setCurrentRow(event.getY());
					setBalloon(true);
					break;
				case MotionEvent.ACTION_UP:
					dScrollbarView.setTouchScroll(false);
					int currentRow = setCurrentRow(event.getY());
					if (mSelectCurrentRow != currentRow) {
						mSelectCurrentRow = currentRow;
						reloadCurrentImage();
					}
					setBalloon(false);
					break;
				default:
					break;
				}
				return true;
			}

			private void setBalloon(boolean visible) {
				if (visible) {
					// Places the balloon flush with the right edge of its container and aligned
					// with the top of the scrollbar thumb, one balloon height tall.
					tvScorllBalloon.layout(flScorllBalloon.getWidth() - tvScorllBalloon.getWidth(), dScrollbarView.getThumbTop(), flScorllBalloon
							.getWidth()
							- tvScorllBalloon.getWidth() + tvScorllBalloon.getWidth(), dScrollbarView.getThumbTop() + tvScorllBalloon.getHeight());
					flScorllBalloon.setVisibility(View.VISIBLE);
				} else {
					flScorllBalloon.setVisibility(View.INVISIBLE);
				}
			}
		});

		tvScorllBalloon = (TextView) baseView.findViewById(R.id.album_folder_scorllbar_balloon_textview);
		CommonUtils.setViewBackgroundDrawable(tvScorllBalloon, SkinUtil.getDrawable(appContext, skinId, "scroll_balloon.png"));
		tvScorllBalloon.setTextColor(SkinUtil.getColor(resData.getScroll().getText_color()));

		lvList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Thumbnail loading is paused while a finger drags the list and resumes, with a
				// refresh of the visible cells, once scrolling stops; a fling leaves the flag as
				// it was.
				case OnScrollListener.SCROLL_STATE_IDLE:
					appData.setLoadThumbnail(true);
					reloadCurrentImage();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					appData.setLoadThumbnail(false);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (view != null) {
					// While the scrollbar reports -1, the row heights are measured from the last
					// visible row and summed over the whole adapter; later scroll events only move
					// the thumb.
					if (dScrollbarView.getListMaxHeight() == -1) {
						if (adapter != null) {
							int totalHeight = 0;

							View imageViewRow = view.getChildAt(visibleItemCount - 1);
							if (imageViewRow != null) {
								// Heights are derived from one measured row. At density 2, an
								// image row measured at 200 pixels counts as 188, a grid row as
								// 188 + 22 = 210, and a ribbon as a fixed 72.
								int ribbonViewRowHeight = (int) (36 * mDensity);
								int imageViewRowHeight = 0;
								int gridViewRowHeight = 0;

								int position = view.getPositionForView(imageViewRow);
								// 行タイプ 0:リボン 1:グリッド 2:画像
								switch (adapter.getItem(position).type) {
								case 2:
									imageViewRowHeight = imageViewRow.getMeasuredHeight() - (int) (6 * mDensity);
									gridViewRowHeight = imageViewRowHeight + (int) (11 * mDensity);
									break;
								case 1:
									gridViewRowHeight = imageViewRow.getMeasuredHeight() - (int) (6 * mDensity);
									imageViewRowHeight = gridViewRowHeight - (int) (11 * mDensity);
									break;
								}
								// Each entry stores the running total up to and including that
								// row; the first row takes 6 dp off and the last row adds 6 dp
								// back.
								for (int i = 0; i < adapter.getCount(); i++) {
									switch (adapter.getItem(i).type) {
									case 0:
										totalHeight = totalHeight + ribbonViewRowHeight;
										break;
									case 1:
										totalHeight = totalHeight + gridViewRowHeight;
										break;
									case 2:
										totalHeight = totalHeight + imageViewRowHeight;
										break;
									}
									if (i == 0) {
										totalHeight = totalHeight - (int) (6 * mDensity);
									} else if (i == adapter.getCount() - 1) {
										totalHeight = totalHeight + (int) (6 * mDensity);
									}
									listViewItemHeights.put(i, totalHeight);
								}
							}
						}
						View topView = view.getChildAt(0);
						View bottomView = view.getChildAt(visibleItemCount - 1);
						if ((topView != null) && (bottomView != null)) {
							// The scrollbar is set up only when the visible rows are taller than
							// the list itself, which means the content can scroll.
							if ((bottomView.getBottom() - topView.getTop()) > view.getMeasuredHeight()) {
								// The max height is the cumulative bottom of the first visible
								// row, plus the on-screen distance from its bottom to the last
								// visible row's bottom, minus the list's own height.
								dScrollbarView.setListMaxHeight((listViewItemHeights.get(firstVisibleItem) - view.getMeasuredHeight()
										+ bottomView.getBottom() - topView.getBottom()));

								// Each month label row becomes a scroll point, placed from the
								// cumulative bottom of the row before it, or from 0 for row 0,
								// against the total height of the last row.
								ArrayList<Integer> mPointTop = new ArrayList<Integer>();
								for (Integer row : listScrollYM.keySet()) {
									if (row == 0) {
										mPointTop.add((int) dScrollbarView.getCurrentPointTop(0, listViewItemHeights.get(totalItemCount - 1)));
									} else {
										mPointTop.add((int) dScrollbarView.getCurrentPointTop(listViewItemHeights.get(row - 1), listViewItemHeights
												.get(totalItemCount - 1)));
									}
									rowYmArray.add(row);
								}
								dScrollbarView.setScroolPointTop(mPointTop);

								lvList.setVisibility(View.VISIBLE);
								// Only the day list uses the custom scrollbar; the custom,
								// calendar and web view lists fall back to the list's own fast
								// scroll.
								if (viewMode == 1 || viewMode == 2 || activityMode == ACTIVITY_MODE_WEBVIEW_ADDFOLDER
										|| activityMode == ACTIVITY_MODE_WEBVIEW_ADDIMAGE) {
									dScrollbarView.setVisibility(View.GONE);
									lvList.setFastScrollEnabled(true);
									lvList.setVerticalScrollBarEnabled(true);
									lvList.setScrollbarFadingEnabled(false);
								} else {
									dScrollbarView.setVisibility(View.VISIBLE);
									lvList.setFastScrollEnabled(false);
									lvList.setVerticalScrollBarEnabled(false);
									lvList.setScrollbarFadingEnabled(true);

									// When a saved row exists for an own album or the all-album
									// list, the timer below restores it shortly after the list is
									// laid out.
									if ((activityMode == ACTIVITY_MODE_MYALBUM || activityMode == ACTIVITY_MODE_ALL_ALBUM)
											&& (appData.getAlbumSelectCurrentRow() != -1)) {
										LastRowCount tcCloseUndo = new LastRowCount(50, 50);
										tcCloseUndo.start();
									}
								}
							} else {
								lvList.setVisibility(View.VISIBLE);
								if (viewMode == 0 || viewMode == 2 || activityMode == ACTIVITY_MODE_WEBVIEW_ADDFOLDER
										|| activityMode == ACTIVITY_MODE_WEBVIEW_ADDIMAGE) {
									dScrollbarView.setVisibility(View.GONE);
								} else {
									dScrollbarView.setVisibility(View.INVISIBLE);
								}
							}
						}
						if (viewMode == 0 && topView != null) {
							int i = -topView.getTop();
							// The thumb follows the scroll: the first row's cumulative bottom,
							// plus the pixels scrolled past its top, minus its height. A row
							// ending at 260 that is 188 tall and shifted 50 up gives 260 + 50 -
							// 188 = 122.
							int scrollTop = (listViewItemHeights.get(firstVisibleItem) + i - topView.getHeight());
							dScrollbarView.moveScorllThumbTop(scrollTop);

							if ((activityMode == ACTIVITY_MODE_MYALBUM || activityMode == ACTIVITY_MODE_ALL_ALBUM)) {
								if (appData.getAlbumSelectCurrentRow() == -1) {
									appData.setAlbumSelectCurrentRow(firstVisibleItem);
								} else {
									// While a saved row is waiting for the restore timer it is
									// kept as it is, so this first measuring pass does not
									// overwrite it with the current position.
									appData.setAlbumSelectCurrentRow(appData.getAlbumSelectCurrentRow());
								}
							}
						}
					} else {
						View topView = view.getChildAt(0);
						if (viewMode == 0 && topView != null) {
							int i = -topView.getTop();
							int scrollTop = (listViewItemHeights.get(firstVisibleItem) + i - topView.getHeight());
							dScrollbarView.moveScorllThumbTop(scrollTop);

							if ((activityMode == ACTIVITY_MODE_MYALBUM || activityMode == ACTIVITY_MODE_ALL_ALBUM)) {
								// After measurement, every day-list scroll in own-album or
								// all-album mode saves the first visible row as the row to
								// restore.
								appData.setAlbumSelectCurrentRow(firstVisibleItem);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * 50 ms one-shot timer with no work per tick; when it ends, the list jumps to the saved row.
	 */
	private class LastRowCount extends CountDownTimer {
		public LastRowCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			lvList.setSelection(appData.getAlbumSelectCurrentRow());
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	/**
	 * Maps a touch on the scrollbar to a list row: the touch position as a fraction of the bar,
	 * times the max height, gives a content offset, and the first row whose cumulative bottom
	 * exceeds it is chosen. With bottoms 66, 254 and 442, max height 300 and fraction 0.5, the
	 * offset 150 picks row 1.
	 */
	private int setCurrentRow(float eventY) {

		dScrollbarView.setCurrentTouchY(eventY);
		float maxHeight = dScrollbarView.getListMaxHeight();
		float percent = dScrollbarView.getCurrentTouchYPercent();
		float currentHeight = (maxHeight * percent);

		int currentRow = 0;
		for (int i = 0; i < listViewItemHeights.size(); i++) {
			if (currentHeight < listViewItemHeights.get(i)) {
				currentRow = i;
				break;
			}
		}
		// A touch at the very bottom, where the offset equals the max height, moves one row
		// further.
		if (currentHeight == maxHeight) {
			currentRow = currentRow + 1;
		}

		// Walks the scroll points from the last one back and shows the month of the first point
		// whose bottom lies above the thumb; if none does, the first month's label stays in the
		// balloon.
		for (int i = dScrollbarView.getScroolPointTop().size() - 1; i >= 0; i--) {
			if (dScrollbarView.getThumbTop() >= dScrollbarView.getPointBottomY(i)) {
				tvScorllBalloon.setText(listScrollYM.get(rowYmArray.get(i)));
				break;
			} else {
				tvScorllBalloon.setText(listScrollYM.get(0));
			}
		}

		lvList.setSelection(currentRow);

		return currentRow;
	}

	/**
	 * Drops pending image tasks and rebinds the visible rows so their thumbnails load again.
	 */
	private void reloadCurrentImage() {
		appData.clearLoadStorageImageTaskMap();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Logs a tap on the done button; when an intent is given, the tracked event is attached as its
	 * display source extra.
	 */
	private void sendDoneButtonTapLog(Intent intent) {
		itemData.setItemName("done barbutton");
		TrackableEvent event = MicroTracker.trackTapForItem(itemData, screenData, null);
		if (intent != null) {
			intent.putExtra("E_SCREENDATA_DISPLAYSOURCE", event);
		}
	}

	public void setThumbnailImage(ArrayList<AlbumFolderData> list) {
		this.thumbnailImage = list;
	}

	public ArrayList<AlbumFolderData> getThumbnailImage() {
		return thumbnailImage;
	}

	/**
	 * Creates the list on first use, so a scan can add images after clearThumbnailImage left the
	 * field null.
	 */
	public void addThumbnailImage(AlbumFolderData data) {
		if (thumbnailImage == null) {
			this.thumbnailImage = new ArrayList<AlbumFolderData>();
		}
		this.thumbnailImage.add(data);
	}

	public void clearThumbnailImage() {
		// Besides emptying the list this sets the field to null, which lets the all-album guard in
		// loadListView run a fresh scan.
		if (thumbnailImage != null) {
			this.thumbnailImage.clear();
			this.thumbnailImage = null;
		}
	}

	// Viewmode毎のスクリーンデータ
	public TrackableScreenData getScreenDataFromViewMode() {
		
		// Names the tracked screen after the list mode: day list, custom list or calendar; any
		// other mode leaves the name unset.
		TrackableScreenData screenData = new TrackableScreenData();
		switch (viewMode) {
		case 0:
			screenData.setScreenName("Photos List");
			break;
		case 1:
			screenData.setScreenName("Photos Custom List");
			break;
		case 2:
			screenData.setScreenName("Photos Calendar");
			break;
		}
		return screenData;
	}
	
	public Map<String, ArrayList<AlbumFolderData>> getThumbnailMap() {
		return thumbnailMap;
	}

	public ArrayList<AlbumFolderData> getThumbnailMap(String ymd) {
		// Returns null for a day that has no images; sortThumbnailImageByDateTime relies on that
		// to start a new day's list.
		return thumbnailMap.get(ymd);
	}

	public void putThumbnailMap(String ymd, ArrayList<AlbumFolderData> list) {
		// Inserting a new day appends it to the LinkedHashMap, so days keep the order in which the
		// sort adds them, oldest first.
		this.thumbnailMap.put(ymd, list);
	}

	public void clearThumbnailMap() {
		// Empties the day map in place; the same map object is passed to each new adapter in
		// loadList.
		this.thumbnailMap.clear();
	}
}
