/*
 * Shows the user's albums as a three-column grid and reuses that one screen for several flows:
 * plain browsing with a menu popup (create, show or hide locked albums, reorder, delete), choosing
 * a target album for new, moved or copied images, choosing albums to delete or back up, and
 * answering GET_CONTENT or PICK requests. onCreateView fixes activityMode from the launching
 * Intent's action or its E_LIST_MODE extra, then setView wires the title bar and buttons for that
 * mode, and loadGridView fills the grid from ImageManager.searchDbFolderImage through
 * AlbumListAdapter. Selections live in the shared AppData application object, and every sub-screen
 * is launched with startActivityForResult and answered in setOnActivityResult, which either
 * reloads the grid or finishes the host activity with a result. folderProperty records whether
 * locked albums are shown, and it becomes 1 only after a passcode screen returns OK.
 */
package jp.co.solnevan.mtl.cameranalbum.android.fragment.myalbum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.PassCodeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumConformActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumFolderActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumListActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumNameActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumFolderData;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumListAdapter;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumListData;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.OthersOptionUrlBackupConformActivity;
import jp.co.solnevan.mtl.cameranalbum.android.api.SkinResourceData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.BaseFragment;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.allalbum.AlbumFolderFragment;
import jp.co.solnevan.mtl.cameranalbum.android.task.GetStorageImageTask;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.ui.ExtendPopupWindow;
import jp.co.solnevan.mtl.cameranalbum.android.ui.SortableListViewLayout;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.MicroTracker;
import jp.co.solnevan.mtl.cameranalbum.android.util.SendLogUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.SkinUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableEvent;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableScreenData;

import calvizo.core.util.DisplayUtil;

/**
 * Fragment whose behaviour is split by activityMode; mode values travel between screens as the
 * E_LIST_MODE extra, and this same class is started again in ACTIVITY_MODE_DEL_FOLDER from its own
 * menu.
 */
public class AlbumListFragment extends BaseFragment {

	/**
	 * Number of grid columns; gridSize is the display width divided by this, e.g. 1080 px / 3 =
	 * 360 px per cell.
	 */
	public static final int GRID_COL = 3;

	/**
	 * Screen modes read from the E_LIST_MODE extra; setView, setMoveImageView, clickSecurityButton
	 * and loadGridView each switch on them, so a new mode must be added to every switch it should
	 * affect.
	 */
	public static final int ACTIVITY_MODE_MYALBUM = 0;
	public static final int ACTIVITY_MODE_ADD_FOLDER = 1;
	public static final int ACTIVITY_MODE_DEL_FOLDER = 2;
	public static final int ACTIVITY_MODE_ADD_IMAGE = 3;
	public static final int ACTIVITY_MODE_MOVE_IMAGE = 4;
	public static final int ACTIVITY_MODE_OTHER_TRASH_MOVE = 5;
	public static final int ACTIVITY_MODE_TAG_COLOR_SELECT = 7;
	public static final int ACTIVITY_MODE_URL_BACKUP = 8;
	public static final int ACTIVITY_MODE_SELECT_IMAGE = 9;	// グループアルバム作成開始画面から画像選択
	public static final int ACTIVITY_MODE_COPY_IMAGE = 10;	// Intent.ACTION_SENDからのコピー

	/**
	 * 0 while locked albums are hidden, 1 after a passcode screen returns OK; passed to
	 * ImageManager.searchDbFolderImage and forwarded to the delete screen as E_LIST_PROPERTY, and
	 * it also decides the popup label and the checkbox image.
	 */
	private int folderProperty = 0;
	private SharedPreferences pref;
	/**
	 * Set in onCreateView only when there is no saved state and not changed afterwards; the button
	 * handlers read it to decide what to do.
	 */
	private int activityMode = ACTIVITY_MODE_MYALBUM;

	private AppData appData;
	private int displayWidth;
	/**
	 * Cell width in pixels, handed to AlbumListAdapter and SortableListViewLayout and used by the
	 * sort binder to size thumbnails.
	 */
	private int gridSize;
	private GridView gvListFolder;
	private AlbumListAdapter albumListAdapter;

	/**
	 * Bound by setAddAlbumView, setMoveImageView and setUrlBackupView; its background switches
	 * between checkbox and checkbox_checked as locked albums are hidden or shown.
	 */
	private ImageView ivAddalbumSecurity; // 鍵マーク

	private ExtendPopupWindow popupWindow;
	private View popupMyalbumView;

	/**
	 * These three are bound only by setMyAlbumView, so they are set only in ACTIVITY_MODE_MYALBUM;
	 * the picking modes use ivAddalbumSecurity instead.
	 */
	private TextView tvMyalbumPassCode;
	private TextView tvMyalbumSortBar;
	private Button btnMyalbumSortDone;

	/**
	 * Assigned in readSordData each time sort mode opens; it takes the grid's place while
	 * reordering.
	 */
	private SortableListViewLayout sortMyalbumLayout;

	/**
	 * Skin in effect when the grid was last styled; onResume compares it with the stored current
	 * skin to detect a change.
	 */
	private String skinId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passes fragment_album_list to BaseFragment; the view lookups below all go through
		// baseView, which this method returns.
		super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_album_list);

		pref = appContext.getSharedPreferences("CameranPrefs", Context.MODE_PRIVATE);
		displayWidth = DisplayUtil.getDisplayWidth(appContext);
		// Integer division drops remainder pixels: a 1080 px display gives 360 px cells, and a
		// 1081 px display also gives 360.
		gridSize = displayWidth / GRID_COL;

		appData = (AppData) activity.getApplication();
		// Resets AppData's storage-image task map before the grid is first bound.
		appData.setLoadStorageImageTaskMap(null);

		skinId = SharedPreferencesHelper.getCurrentSkin(appContext);

		// With saved state the Intent is not re-read, so activityMode and folderProperty keep
		// their field values, which for a freshly created fragment are my-album mode and 0.
		if ((savedInstanceState == null)) {
			Intent intent = activity.getIntent();
			Bundle extra = intent.getExtras();
			String action = intent.getAction();
			// An external pick or share request takes priority over any extras; other actions fall
			// through to the E_LIST_MODE extras, or to plain my-album mode when there are none.
			if (action != null &&
					(	action.equals(Intent.ACTION_GET_CONTENT) ||
						action.equals(Intent.ACTION_PICK) ||
						action.equals(Intent.ACTION_SEND) ||
						action.equals(Intent.ACTION_SEND_MULTIPLE) )) {

				if (action.equals(Intent.ACTION_GET_CONTENT) || action.equals(Intent.ACTION_PICK)) {
					// GET_CONTENT and PICK both mean another app wants an image back; the chosen
					// data is returned with setResult in setOnActivityResult.
					activityMode = ACTIVITY_MODE_SELECT_IMAGE;
				} else if (action.equals(Intent.ACTION_SEND)) {
					activityMode = ACTIVITY_MODE_COPY_IMAGE;
					// A single shared image: the set stays empty when EXTRA_STREAM is missing, and
					// it is still stored, so any earlier list in AppData is replaced.
					Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
					HashSet<AlbumFolderData> filePathHashSet = new HashSet<AlbumFolderData>();
					AlbumFolderData folderData = new AlbumFolderData(
							imageUri,
							ImageManager.getPath(appContext, imageUri));
					if (imageUri != null) {
						filePathHashSet.add(folderData);
					}
					appData.setOtherAppSelectImageList(filePathHashSet);
				} else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
					activityMode = ACTIVITY_MODE_COPY_IMAGE;
					// A missing EXTRA_STREAM list is treated as empty, which stores an empty set;
					// items go into a HashSet, so duplicates collapse according to how
					// AlbumFolderData defines equality.
					ArrayList<Parcelable> imageUriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
					if (imageUriList == null) {
						imageUriList = new ArrayList<Parcelable>();
					}
					HashSet<AlbumFolderData> folderList = new HashSet<AlbumFolderData>();
					AlbumFolderData folderData;
					for (Parcelable image_uri : imageUriList) {
						Uri imageUri = (Uri) image_uri;
						folderData = new AlbumFolderData(
								imageUri,
								ImageManager.getPath(appContext, imageUri));
						folderList.add(folderData);
					}
					appData.setOtherAppSelectImageList(folderList);
				}

			} else if (extra == null) {
				activityMode = ACTIVITY_MODE_MYALBUM;
				folderProperty = 0;
			} else {
				// Bundle.getInt reads absent keys as 0, so extras without E_LIST_MODE open
				// my-album mode and extras without E_LIST_PROPERTY keep locked albums hidden.
				activityMode = extra.getInt("E_LIST_MODE");
				folderProperty = extra.getInt("E_LIST_PROPERTY");
			}
		}
		// setView must run before loadGridView, because it binds gvListFolder, which loadGridView
		// fills.
		setView(activityMode);
		loadGridView();
		return baseView;
	}

	@Override
	public void onResume() {
		super.onResume();

		String curSkinId = SharedPreferencesHelper.getCurrentSkin(appContext);
		// Only a skin change triggers work here. loadGridView may return early in my-album mode
		// when an adapter already exists, so the new resource data is pushed into the current
		// adapter and notifyDataSetInvalidated forces every cell to redraw.
		if (!skinId.equals(curSkinId)) {
			loadGridView();
			skinId = curSkinId;
			SkinResourceData skinResourceData = SkinUtil.getResData(appContext, skinId);
			albumListAdapter.setResData(skinResourceData);
			albumListAdapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * Opens the album whose path AppData holds for automatic opening, clearing it first so it
	 * opens only once; with no pending path the grid is reloaded instead. The folder screen
	 * returns under request 1002, which reloads the grid on OK.
	 */
	private void autoOpenAlbum() {
		String autoOpenAlbumPath = appData.getOpenAlbum();
		if (autoOpenAlbumPath != null) {
			appData.clearOpenAlbum();
			appData.setIsTapAble(true);
			Intent intent = new Intent(activity, AlbumFolderActivity.class);
			intent.putExtra("E_FOLDER_MODE", AlbumFolderFragment.ACTIVITY_MODE_MYALBUM);
			intent.putExtra("E_FOLDER_PATH", autoOpenAlbumPath);
			intent.putExtra("E_FOLDER_NAME", ImageManager.getPathNameByFolder(autoOpenAlbumPath));
			intent.putExtra("E_FOLDER_PROPERTY", 0);
			intent.setAction(Intent.ACTION_VIEW);
			startActivityForResult(intent, 1002);
		} else {
			loadGridView();
		}
	}

	private void setView(int viewMode) {
		gvListFolder = (GridView) baseView.findViewById(R.id.album_list_thumbnail_gridview);
		// Once scrolling stops, the task map is cleared and notifyDataSetChanged re-binds the
		// visible cells; fling and touch-scroll states do nothing, so rebinding waits for the idle
		// state.
		gvListFolder.setOnScrollListener(new GridView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case GridView.OnScrollListener.SCROLL_STATE_IDLE:
					appData.clearLoadStorageImageTaskMap();
					albumListAdapter.notifyDataSetChanged();
					break;
				case GridView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				default:
					break;
				}
			}
		});

		// The scroll listener above is shared by every mode. ADD_FOLDER and ADD_IMAGE share one
		// setup, MOVE, COPY and OTHER_TRASH_MOVE share another, SELECT_IMAGE only retitles and
		// hides the menu, and TAG_COLOR_SELECT sets nothing up.
		switch (viewMode) {
		case ACTIVITY_MODE_MYALBUM:
			setMyAlbumView();
			break;
		case ACTIVITY_MODE_ADD_FOLDER:
			setAddAlbumView();
			break;
		case ACTIVITY_MODE_ADD_IMAGE:
			setAddAlbumView();
			break;
		case ACTIVITY_MODE_DEL_FOLDER:
			setDelAlbumView();
			break;
		case ACTIVITY_MODE_MOVE_IMAGE:
		case ACTIVITY_MODE_COPY_IMAGE:
		case ACTIVITY_MODE_OTHER_TRASH_MOVE:
			setMoveImageView();
			break;
		case ACTIVITY_MODE_URL_BACKUP:
			setUrlBackupView();
			break;
		case ACTIVITY_MODE_SELECT_IMAGE:
			titleText.setText(R.string.groupalbumcreatealbumselectcontroller_title);
			menuButton.setVisibility(View.GONE);
			break;
		case ACTIVITY_MODE_TAG_COLOR_SELECT:
		default:
			break;
		}
	}

	/**
	 * Builds the title bar, the menu popup and the sort-mode controls. The popup exists only in
	 * this mode, which is why closePopup checks popupWindow for null.
	 */
	private void setMyAlbumView() {
		titleText.setText(R.string.allalbumscontroller_tab_myalbums);
		backButton.setVisibility(View.INVISIBLE);
		menuButton.setVisibility(View.VISIBLE);
		// The menu button toggles the popup, so a second tap closes it.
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
		// Popup content is inflated without a parent and given wrap-content size so the popup
		// takes the size of its buttons.
		popupMyalbumView = ((LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.album_list_myalbum_popup_item, null);
		popupMyalbumView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		popupWindow = new ExtendPopupWindow(menuButton);
		// OnDismissListener で state-listチェンジ
		// 戻るボタンでポップアップを閉じるときに必要
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// Restores the menu button's normal skin whenever the popup closes, including taps outside
		// it, undoing the open look set by openPopup.
		popupWindow.setOnDismissListener(new ExtendPopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				SkinUtil.setMenuButton(appContext, skinId, menuButton, true);
			}
		});
		popupWindow.setContentView(popupMyalbumView);
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);

		Button btnPopupAdd = (Button) popupMyalbumView.findViewById(R.id.list_popup_add_button);
		btnPopupAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap-log event is passed to AlbumNameActivity as E_SCREENDATA_DISPLAYSOURCE;
				// request 1001 reloads the grid on OK.
				TrackableEvent displaySource = sendPopupMenuTapLog("create album menu");

				closePopup();
				Intent intent = new Intent(activity, AlbumNameActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				intent.putExtra("E_SCREENDATA_DISPLAYSOURCE", displaySource);
				startActivityForResult(intent, 1001);
			}
		});
		Button btnPopupPass = (Button) popupMyalbumView.findViewById(R.id.list_popup_security_button);
		btnPopupPass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// folderProperty is read before clickSecurityButton flips it, so the logged label
				// names the action about to happen: 1 logs hiding, 0 logs showing.
				if (folderProperty == 1) {
					sendPopupMenuTapLog("hide secure albums menu");
				} else {
					sendPopupMenuTapLog("show secure albums menu");
				}

				closePopup();
				clickSecurityButton(activityMode);
			}
		});
		Button btnPopupSort = (Button) popupMyalbumView.findViewById(R.id.list_popup_sort_button);
		btnPopupSort.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendPopupMenuTapLog("reorder albums menu");

				closePopup();
				// Sort mode opens only while the done button is hidden, so repeated taps do not
				// rebuild the sortable layout. Entering it builds the rows with readSordData, then
				// swaps the grid and menu button for the sortable layout, its bar and the done
				// button.
				if (btnMyalbumSortDone.getVisibility() == View.INVISIBLE || btnMyalbumSortDone.getVisibility() == View.GONE) {

					readSordData();
					sortMyalbumLayout.setVisibility(View.VISIBLE);
					tvMyalbumSortBar.setVisibility(View.VISIBLE);
					btnMyalbumSortDone.setVisibility(View.VISIBLE);

					menuButton.setVisibility(View.INVISIBLE);

					gvListFolder.setVisibility(View.INVISIBLE);
					titleText.setText(getString(R.string.allalbumscontroller_title_sorting));
				}
			}
		});
		Button btnPopupDel = (Button) popupMyalbumView.findViewById(R.id.list_popup_del_button);
		btnPopupDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendPopupMenuTapLog("delete albums menu");

				closePopup();
				// Opens another instance of this list in delete mode, passing the current
				// locked-album visibility; request 1010 handles the return.
				Intent intent = new Intent(activity, AlbumListActivity.class);
				intent.putExtra("E_LIST_MODE", AlbumListFragment.ACTIVITY_MODE_DEL_FOLDER);
				intent.putExtra("E_LIST_PROPERTY", folderProperty);
				intent.setAction(Intent.ACTION_VIEW);
				startActivityForResult(intent, 1010);
			}
		});

		tvMyalbumPassCode = (TextView) popupMyalbumView.findViewById(R.id.list_popup_security_textview);

		tvMyalbumSortBar = (TextView) baseView.findViewById(R.id.album_list_myalbum_sort_textview);
		btnMyalbumSortDone = (Button) baseView.findViewById(R.id.album_list_myalbum_sort_button);
		btnMyalbumSortDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores taps unless sort mode is showing. Leaving it reverses the view swap made
				// on entry and sets the reload flag, which loadGridView needs in my-album mode:
				// without the flag it returns early when an adapter exists and keeps the old
				// order.
				if (btnMyalbumSortDone.getVisibility() == View.VISIBLE) {

					itemData.setItemName("reorder done button");
					MicroTracker.trackTapForItem(itemData, screenData, null);

					DialogIconMessageButton dialog = DialogIconMessageButton.getInstance(
							R.drawable.dialog_icon_success,
							getString(R.string.albumscontroller_dialog_savecompleted),
							getString(R.string.shared_ok));
					dialog.setCancelable(false);
					dialog.setOkBtnListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// A local screen record names the completion popup for this tap only;
							// the fragment's own screenData is left alone, though the shared
							// itemData is renamed.
							TrackableScreenData screenData = new TrackableScreenData();
							screenData.setScreenName("Albums Reorder Completion Popup");

							itemData.setItemName("ok button");
							MicroTracker.trackTapForItem(itemData, screenData, null);

							dialog.dismiss();
						}
					});
					dialog.show(activity.getSupportFragmentManager(), "dialog");
					sortMyalbumLayout.setVisibility(View.GONE);
					tvMyalbumSortBar.setVisibility(View.GONE);
					btnMyalbumSortDone.setVisibility(View.GONE);

					menuButton.setVisibility(View.VISIBLE);

					gvListFolder.setVisibility(View.VISIBLE);
					titleText.setText(getString(R.string.allalbumscontroller_tab_myalbums));

					SharedPreferencesHelper.setChangeTabReloadMyAlbum(appContext, true);
					loadGridView();
				}
			}
		});
	}

	private void setAddAlbumView() {
		// The title shows how many images are checked in AppData, or the plain selection title
		// when none are.
		int selectImageNum = appData.getCheckedImageListNumber();
		if (selectImageNum == 0) {
			titleText.setText(R.string.groupalbumcreatealbumselectcontroller_title);
		} else {
			titleText.setText(String.format(getString(R.string.shared_photoselectioncount_format), selectImageNum));
		}
		backButton.setVisibility(View.INVISIBLE);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickBackButton();
			}
		});
		menuButton.setVisibility(View.GONE);
		doneButton.setText(R.string.shared_done);
		doneButton.setVisibility(View.VISIBLE);
		doneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// One done button serves both modes: ADD_FOLDER goes to confirmation under 1004,
				// and ADD_IMAGE goes under 1013 after checking that images are selected.
				switch (activityMode) {
				case ACTIVITY_MODE_ADD_FOLDER:
					clickAddAlbumDoneButton();
					break;
				case ACTIVITY_MODE_ADD_IMAGE:
					clickAddImageDoneButton();
					break;
				default:
					break;
				}
			}
		});
		// Shows the locked-album checkbox row; its image is tracked through ivAddalbumSecurity.
		RelativeLayout rlSecurity = (RelativeLayout) baseView.findViewById(R.id.album_list_addfolder_security_relativelayout);
		rlSecurity.setVisibility(View.VISIBLE);
		Button btnSecurity = (Button) baseView.findViewById(R.id.album_list_addfolder_security_button);
		btnSecurity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickSecurityButton(activityMode);
			}
		});
		ivAddalbumSecurity = (ImageView) baseView.findViewById(R.id.album_list_addfolder_security_imageview);
	}

	private void setDelAlbumView() {
		titleText.setText(R.string.albumdeletealbumselectcontroller_title);
		backButton.setVisibility(View.INVISIBLE);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickClearCheckedAlbumListBackButton();
			}
		});
		menuButton.setVisibility(View.GONE);
		doneButton.setText(R.string.shared_done);
		doneButton.setVisibility(View.VISIBLE);
		doneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickDelAlbumDoneButton();
			}
		});
	}

	private void setMoveImageView() {
		// Move and other-trash-move share the move title and copy gets the copy title; any other
		// mode leaves the title unchanged.
		switch (activityMode) {
		case ACTIVITY_MODE_MOVE_IMAGE:
		case ACTIVITY_MODE_OTHER_TRASH_MOVE:
			titleText.setText(R.string.photomultipleaddcompletioncontroller_title_move);
			break;
		case ACTIVITY_MODE_COPY_IMAGE:
			titleText.setText(R.string.photomultipleaddcompletioncontroller_title_copy);
			break;
		}

		backButton.setVisibility(View.INVISIBLE);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickMoveImageBackButton();
			}
		});
		menuButton.setVisibility(View.GONE);
		RelativeLayout rlSecurity = (RelativeLayout) baseView.findViewById(R.id.album_list_addfolder_security_relativelayout);
		rlSecurity.setVisibility(View.VISIBLE);
		Button btnSecurity = (Button) baseView.findViewById(R.id.album_list_addfolder_security_button);
		btnSecurity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickSecurityButton(activityMode);
			}
		});
		ivAddalbumSecurity = (ImageView) baseView.findViewById(R.id.album_list_addfolder_security_imageview);
	}

	private void setUrlBackupView() {
		titleText.setText(R.string.backupurlalbumselectcontroller_title);
		backButton.setVisibility(View.INVISIBLE);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickClearCheckedAlbumListBackButton();
			}
		});
		menuButton.setVisibility(View.GONE);
		doneButton.setText(R.string.shared_next);
		doneButton.setVisibility(View.VISIBLE);
		doneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickUrlBackupNextButton();
			}
		});
		RelativeLayout rlSecurity = (RelativeLayout) baseView.findViewById(R.id.album_list_addfolder_security_relativelayout);
		rlSecurity.setVisibility(View.VISIBLE);
		Button btnSecurity = (Button) baseView.findViewById(R.id.album_list_addfolder_security_button);
		btnSecurity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickSecurityButton(activityMode);
			}
		});
		ivAddalbumSecurity = (ImageView) baseView.findViewById(R.id.album_list_addfolder_security_imageview);
	}

	/** アルバム一覧画面（選択時）　ボタン設定と処理 **/
	// Doneボタン押下時の処理
	protected void clickAddAlbumDoneButton() {
		// Confirmation for creating an album; request 1004 finishes this screen with RESULT_OK
		// when the confirm screen returns OK.
		Intent intent = new Intent(activity, AlbumConformActivity.class);
		intent.putExtra("E_CONFORM_MODE", AlbumConformActivity.ACTIVITY_MODE_ADD_FOLDER);

		intent.setAction(Intent.ACTION_VIEW);
		sendDoneButtonTapLog(intent);

		startActivityForResult(intent, 1004);
	}

	// Doneボタン押下時の処理
	protected void clickAddImageDoneButton() {
		// With nothing checked, an error dialog is shown and no screen starts; the dialog is not
		// cancelable, so only its OK button closes it.
		if (appData.getCheckedImageListNumber() == 0) {
			final DialogIconMessageButton ok = DialogIconMessageButton.getInstance(R.drawable.dialog_icon_error, getString(R.string.albumaddphotosalbumselectcontroller_error_noselection),
					getString(R.string.shared_ok));
			ok.setCancelable(false);
			ok.setOkBtnListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ok.dismiss();
				}
			});
			ok.show(activity.getSupportFragmentManager(), "dialog");
		} else {
			Intent intent = new Intent(activity, AlbumConformActivity.class);
			intent.putExtra("E_CONFORM_MODE", AlbumConformActivity.ACTIVITY_MODE_ADD_IMAGE);
			intent.setAction(Intent.ACTION_VIEW);

			sendDoneButtonTapLog(intent);

			startActivityForResult(intent, 1013);
		}
	}
	// Backボタン押下時の処理
	protected void clickClearCheckedAlbumListBackButton() {
		// Clears the checked-album list in AppData and finishes the host activity without setting
		// a result.
		appData.clearCheckedAlbumList();
		activity.finish();
	}
	/** アルバム一覧画面　（画像選択）##ボタン設定と処理 **/
	protected void clickBackButton() {
		// Which AppData selection is cleared depends on the mode: checked images for ADD_IMAGE,
		// checked albums for DEL_FOLDER and URL_BACKUP, nothing for other modes. The hardware back
		// key also routes here through onKeyDown.
		if (activityMode == ACTIVITY_MODE_ADD_IMAGE) {
			appData.clearCheckedImageList();
		} else if (activityMode == ACTIVITY_MODE_DEL_FOLDER || activityMode == ACTIVITY_MODE_URL_BACKUP) {
			appData.clearCheckedAlbumList();
		}
		activity.finish();
	}
	/** 写真一覧画面　（選択時）　ボタン設定と処理 **/
	protected void clickMoveImageBackButton() {
		// Only MOVE_IMAGE clears the checked images; copy and other-trash-move keep their
		// selection when the screen finishes.
		if (activityMode == ACTIVITY_MODE_MOVE_IMAGE) {
			appData.clearCheckedImageList();
		}
		activity.finish();
	}
	/** アルバム一覧画面　（削除時）　ボタン設定と処理 **/
	protected void clickDelAlbumDoneButton() {
		// An empty selection just finishes without a result; otherwise the delete confirmation
		// opens under 1011, whose OK finishes this screen with RESULT_OK.
		if (appData.getCheckedAlbumList().size() == 0) {
			activity.finish();
		} else {
			Intent intent = new Intent(activity, AlbumConformActivity.class);
			intent.putExtra("E_CONFORM_MODE", AlbumConformActivity.ACTIVITY_MODE_DEL_FOLDER);
			intent.setAction(Intent.ACTION_VIEW);

			sendDoneButtonTapLog(intent);

			startActivityForResult(intent, 1011);
		}
	}
	/** アルバム一覧画面　（URLバックアップ時）　ボタン設定と処理 **/
	protected void clickUrlBackupNextButton() {
		// Needs at least one checked album. The loop stops at the first album for which
		// ImageManager.isFolderImageType(..., 1) is true; if one is found, a warning dialog
		// appears first and its OK still opens the backup confirmation, without logging the done
		// tap. Both paths use request 1067.
		if (appData.getCheckedAlbumList().size() != 0) {
			boolean isVideo = false;
			for (AlbumListData checkedFolder : appData.getCheckedAlbumList()) {
				isVideo = ImageManager.isFolderImageType(appContext, checkedFolder.folderPath, 1);
				if (isVideo) {
					break;
				}
			}
			if (isVideo) {
				final DialogIconMessageButton ok = DialogIconMessageButton.getInstance(R.drawable.dialog_icon_error,
						getString(R.string.activity_album_folder_textview_alert_unselect_video), getString(R.string.shared_ok));
				ok.setCancelable(false);
				ok.setOkBtnListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ok.dismiss();
						Intent intent = new Intent(activity, OthersOptionUrlBackupConformActivity.class);
						intent.setAction(Intent.ACTION_VIEW);
						startActivityForResult(intent, 1067);
					}
				});
				ok.show(activity.getSupportFragmentManager(), "dialog");
			} else {
				Intent intent = new Intent(activity, OthersOptionUrlBackupConformActivity.class);
				intent.setAction(Intent.ACTION_VIEW);

				sendDoneButtonTapLog(intent);

				startActivityForResult(intent, 1067);
			}
		} else {
			final DialogIconMessageButton ok = DialogIconMessageButton.getInstance(
				R.drawable.dialog_icon_error,
				getString(R.string.backupurlalbumselectcontroller_error_noselection),
				getString(R.string.shared_ok));
			ok.setCancelable(false);
			ok.setOkBtnListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ok.dismiss();
				}
			});
			ok.show(activity.getSupportFragmentManager(), "dialog");
		}
	}

	// 並び替え画面作成
	private void readSordData() {
		// Every key in each row map points at the same AlbumListData, so the view binder receives
		// the album for each view and picks the field it needs; null entries, such as the one
		// added by addNullAlbum, are skipped.
		List<AlbumListData> dataList = appData.getAlbumList();
		ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (AlbumListData album : dataList) {
			Map<String, Object> map = new HashMap<String, Object>();
			if (album != null) {
				map.put("dummy", album);
				map.put("name", album);
				map.put("number", album);
				map.put("icon", album);
				map.put("mask", album);
				items.add(map);
			}
		}
		// The "view" key has no entry in the maps, so SimpleAdapter hands the binder null for the
		// relative layout, and that case returns true without touching the view.
		SimpleAdapter adapter = new SimpleAdapter(appContext, items,
				R.layout.album_list_myalbum_sort_adapter_item, new String[] { "view", "dummy", "name", "number", "icon", "mask" },
				new int[] { R.id.list_sort_thumbnail_relative, R.id.list_sort_thumbnail_dummy_top_textview,
						R.id.list_sort_thumbnail_name_textview, R.id.list_sort_thumbnail_num_textview,
						R.id.list_sort_thumbnail_img_imageview, R.id.list_sort_thumbnail_mask_imageview });
		adapter.setViewBinder(new ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				// Sizes scale with gridSize. With gridSize 360: 360*172/210 = 294 px field width,
				// 294*144/172 = 246 px image size, and (294-246)/2 = 24 px top spacer height.
				int FIELD_WIDTH_MAX = gridSize * 172 / 210;
				int BACKGROUND_HEIGHT_MAX = FIELD_WIDTH_MAX * 144 / 172;
				int rspA = (FIELD_WIDTH_MAX - BACKGROUND_HEIGHT_MAX) / 2;

				AlbumListData album = (AlbumListData) data;
				boolean ret = true;
				switch (view.getId()) {
				case R.id.list_sort_thumbnail_relative:
					break;
				case R.id.list_sort_thumbnail_name_textview:
					((TextView) view).setText(album.folderShowName);
					view.setTag(album);
					break;
				case R.id.list_sort_thumbnail_num_textview:
					((TextView) view).setText(String.valueOf(album.albumPhotoNum));
					view.setTag(album);
					break;
				case R.id.list_sort_thumbnail_dummy_top_textview:
					((TextView) view).getLayoutParams().height = rspA;
					break;
				case R.id.list_sort_thumbnail_img_imageview:
					String path = album.thumbnail;
					int size = BACKGROUND_HEIGHT_MAX;
					// Albums with photos use the cached thumbnail from AppData when present;
					// otherwise the view is made transparent, tagged with the path, and
					// GetStorageImageTask loads it at the computed size. Empty albums get the
					// no-image background at that size and an empty tag.
					if (album.albumPhotoNum > 0) {
						Bitmap bitmap_view = appData.getAlbumThumbnailImage(appContext, path);
						if (bitmap_view != null) {
							CommonUtils.setViewBackgroundBitmap(appContext, (ImageView) view, bitmap_view, size, size);
						} else {
							((ImageView) view).setBackgroundColor(appContext.getResources().getColor(R.color.alpha));
							((ImageView) view).setTag(path);
							GetStorageImageTask.doTask(appContext, appData, (ImageView) view, path, size);
						}
					} else {
						((ImageView) view).setTag("");
						((ImageView) view).setBackgroundResource(R.drawable.noimage_background);
						((ImageView) view).getLayoutParams().width = size;
						((ImageView) view).getLayoutParams().height = size;
					}
					break;
				case R.id.list_sort_thumbnail_mask_imageview:
					int gridSizeMaxWidth = FIELD_WIDTH_MAX;
					((ImageView) view).getLayoutParams().width = gridSizeMaxWidth;
					((ImageView) view).getLayoutParams().height = gridSizeMaxWidth;
					// albumType 0 gets the normal overlay and 1 the locked overlay; any other
					// value leaves the mask background as it was.
					if (album.albumType == 0) {
						((ImageView) view).setBackgroundResource(R.drawable.albumgridcell_overlay);
					} else if (album.albumType == 1) {
						((ImageView) view).setBackgroundResource(R.drawable.albumgridcell_overlay_locked);
					}
					break;
				default:
					// Returning false lets SimpleAdapter apply its default binding to any view id
					// not handled above.
					ret = false;
					break;
				}

				return ret;
			}
		});
		sortMyalbumLayout = (SortableListViewLayout) baseView.findViewById(R.id.gridlayout);
		// Hands the adapter, the same row maps and the cell size to SortableListViewLayout.
		sortMyalbumLayout.setData(adapter, items, gridSize);
		sortMyalbumLayout.invalidate();
	}

	protected void openPopup() {
		// Switches the menu button to its open look (false) before showing the popup; closePopup
		// and the dismiss listener switch it back.
		SkinUtil.setMenuButton(appContext, skinId, menuButton, false);
		popupWindow.showAsDropDown(menuButton, 0, 0);

		itemData.setItemName("menu barbutton");
		MicroTracker.trackStateSwitchForItem(itemData, true, screenData, null);
	}

	public void closePopup() {
		// Does nothing when the popup was never built or is already hidden, so the menu-state log
		// records only real closes.
		if (popupWindow != null && popupWindow.isShowing()) {
			SkinUtil.setMenuButton(appContext, skinId, menuButton, true);
			popupWindow.dismiss();

			itemData.setItemName("menu barbutton");
			MicroTracker.trackStateSwitchForItem(itemData, false, screenData, null);
		}
	}

	/**
	 * Toggles locked-album visibility. Hiding takes effect at once: folderProperty drops to 0, the
	 * timeout mode is reset, and the grid reloads with the reload flag set so my-album mode does
	 * not return early. Showing requires the passcode screen, with mode 0 when no passcode is
	 * saved (the read default is "NONE") and mode 2 otherwise. Each caller mode uses its own
	 * request code so setOnActivityResult knows which indicator to update, and modes without a
	 * code start nothing.
	 */
	private void clickSecurityButton(int activityMode) {

		itemData.setItemName("show secure checkbox");
		boolean isSecurityFolder = (folderProperty == 1);
		MicroTracker.trackStateSwitchForItem(itemData, !isSecurityFolder, screenData, null);

		if (isSecurityFolder) {	// 非表示にする
			folderProperty = 0;

			// タイムアウト用のモード設定
			AppData.setTimeOutMode(0);
			SharedPreferencesHelper.setChangeTabReloadMyAlbum(appContext, true);
			loadGridView();
			switch (activityMode) {
			case ACTIVITY_MODE_MYALBUM:	// アルバム一覧
				tvMyalbumPassCode.setText(getString(R.string.camerangroupallalbumscontroller_menu_showlockedalbums));
				break;
			case ACTIVITY_MODE_ADD_FOLDER:	// アルバム作成選択
			case ACTIVITY_MODE_ADD_IMAGE:	// アルバム選択画像
			case ACTIVITY_MODE_MOVE_IMAGE:	// 写真一覧
			case ACTIVITY_MODE_OTHER_TRASH_MOVE:	// 画像フォルダー選択
			case ACTIVITY_MODE_URL_BACKUP:	// バックアップ（アルバム選択）
			case ACTIVITY_MODE_SELECT_IMAGE:	// グループアルバム作成開始画面から画像選択
				ivAddalbumSecurity.setBackgroundResource(R.drawable.checkbox);
				break;
			case ACTIVITY_MODE_TAG_COLOR_SELECT:
			default:
				break;
			}
		} else {
			Intent intent = new Intent(activity, PassCodeActivity.class);
			String passCode = pref.getString("CameranPrefsPassCode", "NONE");
			if (passCode.equals("NONE")) {
				intent.putExtra("E_PASSCODE_MODE", 0);
			} else {
				intent.putExtra("E_PASSCODE_MODE", 2);
			}
			intent.setAction(Intent.ACTION_VIEW);
			switch (activityMode) {
			case ACTIVITY_MODE_MYALBUM:	// アルバム一覧
				startActivityForResult(intent, 1007);
				break;
			case ACTIVITY_MODE_ADD_FOLDER:	// アルバム作成選択
				startActivityForResult(intent, 1008);
				break;
			case ACTIVITY_MODE_ADD_IMAGE:	// アルバム選択画像
				startActivityForResult(intent, 1012);
				break;
			case ACTIVITY_MODE_MOVE_IMAGE:	// 写真一覧
				startActivityForResult(intent, 1020);
				break;
			case ACTIVITY_MODE_OTHER_TRASH_MOVE:	// 画像フォルダー選択
				startActivityForResult(intent, 1035);
				break;
			case ACTIVITY_MODE_URL_BACKUP:	// バックアップ（アルバム選択）
				startActivityForResult(intent, 1066);
				break;
			default:
				break;
			}
		}
	}

	public void loadGridView() {
		// In my-album mode with a cached album list, the database is queried again only when the
		// reload flag is set; the flag is then cleared and thumbnails are marked for loading.
		// Without the flag, an existing adapter is kept and the method returns. Other modes, or a
		// first load, always rebuild.
		if (activityMode == ACTIVITY_MODE_MYALBUM && appData.getAlbumList() != null) {
			boolean isTabReload = SharedPreferencesHelper.getChangeTabReloadMyAlbum(appContext);
			if (isTabReload) {
				appData.setLoadThumbnail(true);
				SharedPreferencesHelper.setChangeTabReloadMyAlbum(appContext, false);
			} else {
				if (albumListAdapter != null) {
					return;
				}
			}
		}
		// Replaces the shared album list in AppData for the current folderProperty; the modes
		// listed below then get one null entry appended to the end of the list the adapter
		// receives.
		appData.setAlbumList(ImageManager.searchDbFolderImage(activity, folderProperty));
		switch (activityMode) {
		case ACTIVITY_MODE_MYALBUM:			// アルバム一覧
		case ACTIVITY_MODE_ADD_FOLDER:	// アルバム作成選択
		case ACTIVITY_MODE_ADD_IMAGE:		// アルバム選択画像
		case ACTIVITY_MODE_MOVE_IMAGE:	// 写真一覧
		case ACTIVITY_MODE_OTHER_TRASH_MOVE:		// 画像フォルダー選択
		case ACTIVITY_MODE_COPY_IMAGE:	// インテント関連で受け取った場合
			addNullAlbum();
			break;
		default:
			break;
		}

		albumListAdapter = new AlbumListAdapter(activity, this, R.layout.album_list_adapter_item,
				appData.getAlbumList(), gridSize, activityMode);
		// The old grid's views are cleaned up before the new adapter is attached and the views are
		// invalidated.
		CommonUtils.cleanupView(gvListFolder);
		gvListFolder.setNumColumns(GRID_COL);
		gvListFolder.setAdapter(albumListAdapter);
		gvListFolder.invalidateViews();
	}

	/**
	 * Appends one null entry to the shared album list; readSordData skips such entries.
	 */
	private void addNullAlbum() {
		appData.addAlbumList(null);
	}

	/**
	 * Sets the shared itemData name before tracking, because the same itemData object is reused by
	 * every tap log; the returned event is what create-album forwards as its display source.
	 */
	private TrackableEvent sendPopupMenuTapLog(String itemName) {
		itemData.setItemName(itemName);
		TrackableEvent displaySource = MicroTracker.trackTapForItem(itemData, screenData, null);
		return displaySource;
	}

	/**
	 * Adds the done-tap event to the outgoing intent as E_SCREENDATA_DISPLAYSOURCE, so it must run
	 * before startActivityForResult.
	 */
	private void sendDoneButtonTapLog(Intent intent) {
		itemData.setItemName("done barbutton");
		TrackableEvent displaySource = MicroTracker.trackTapForItem(itemData, screenData, null);

		intent.putExtra("E_SCREENDATA_DISPLAYSOURCE", displaySource);
	}

	/**
	 * Consumes only the back key, treating it like the title-bar back button; other keys return
	 * false so the caller can handle them.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			clickBackButton();
			ret = true;
			break;
		default:
			break;
		}

		return ret;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Empties AppData's album thumbnail cache whenever the fragment pauses.
		appData.clearAlbumThumbnailCache(appContext);
	}

	/**
	 * Dispatches results by request code, comparing through CommonUtils.equalRequestCode. Reload
	 * codes refresh the grid on OK, confirm codes finish the host with RESULT_OK, and passcode
	 * codes set folderProperty to 1 and update the locked-album indicator.
	 */
	public void setOnActivityResult(int requestCode, int resultCode, Intent data) {
		if (CommonUtils.equalRequestCode(requestCode, 1001)) {	// アルバム作成　OK
			if (resultCode == Activity.RESULT_OK) {
				loadGridView();
			}
		} else if (CommonUtils.equalRequestCode(requestCode, 1004)	// アルバム作成選択 Done ボタン
				|| CommonUtils.equalRequestCode(requestCode, 1071)
				|| CommonUtils.equalRequestCode(requestCode, 1072)) {
			if (resultCode == Activity.RESULT_OK) {
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
		} else if (CommonUtils.equalRequestCode(requestCode, 1002)) {	// アルバム編集画面
			if (resultCode == Activity.RESULT_OK) {
				loadGridView();
			}
		} else if (CommonUtils.equalRequestCode(requestCode, 1061)) {	// 自動でアルバムを開くとき
			if (resultCode == Activity.RESULT_OK) {
				// Opens the album held in AppData, or reloads the grid when none is pending.
				autoOpenAlbum();
			}
		} else if (CommonUtils.equalRequestCode(requestCode, 1069)) {
			if (resultCode == Activity.RESULT_OK) {
				loadGridView();
			}
		} else if (CommonUtils.equalRequestCode(requestCode, 1007)) {	// アルバム一覧画面　(セキュリティフォルダ表示OK)
			if (resultCode == Activity.RESULT_OK) {
				// Passcode accepted from the my-album menu: locked albums are shown, the reload
				// flag lets loadGridView query again, and the popup label switches to the hide
				// wording.
				SendLogUtil.KPISecurityDidShowLockedAlbums(googleAnalytics, logger);

				folderProperty = 1;

				// タイムアウト用にモード設定
				AppData.setTimeOutMode(1);
				SharedPreferencesHelper.setChangeTabReloadMyAlbum(appContext, true);
				loadGridView();
				tvMyalbumPassCode.setText(getString(R.string.camerangroupallalbumscontroller_menu_hidelockedalbums));
			}
		} else if (CommonUtils.equalRequestCode(requestCode, 1008)			// アルバム作成画面 (セキュリティフォルダ表示OK)
				|| CommonUtils.equalRequestCode(requestCode, 1012)	// アルバム選択画像  (コンファーム パスコードOK) 
				|| CommonUtils.equalRequestCode(requestCode, 1020)			// 写真一覧　 (コンファーム パスコードOK)
				|| CommonUtils.equalRequestCode(requestCode, 1035)
				|| CommonUtils.equalRequestCode(requestCode, 1066)) {			// URLバックアップ（アルバム選択） (コンファーム パスコードOK)
			if (resultCode == Activity.RESULT_OK) {
				// Passcode accepted from a picking mode: the checkbox shows checked. No reload
				// flag is needed because loadGridView's early return applies only to my-album
				// mode.
				folderProperty = 1;

				// タイムアウト用にモード設定
				AppData.setTimeOutMode(1);
				loadGridView();
				ivAddalbumSecurity.setBackgroundResource(R.drawable.checkbox_checked);
			}
		} else if (CommonUtils.equalRequestCode(requestCode, 1009)
				|| CommonUtils.equalRequestCode(requestCode, 1015)
				|| CommonUtils.equalRequestCode(requestCode, 1083)) {
			if (resultCode == Activity.RESULT_OK) {
				// In SELECT_IMAGE the returned data is passed back to the requesting app; other
				// modes return RESULT_OK alone. A cancel keeps the screen open and refreshes the
				// selection-count title.
				if (activityMode == ACTIVITY_MODE_SELECT_IMAGE) {
					activity.setResult(Activity.RESULT_OK, data);
				} else {
					activity.setResult(Activity.RESULT_OK);
				}
				activity.finish();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				int selectImageNum = appData.getCheckedImageListNumber();
				if (selectImageNum == 0) {
					titleText.setText(R.string.groupalbumcreatealbumselectcontroller_title);
				} else {
					titleText.setText(String.format(getString(R.string.shared_photoselectioncount_format), selectImageNum));
				}
			}
		} else if (CommonUtils.equalRequestCode(requestCode, 1021)
				|| CommonUtils.equalRequestCode(requestCode, 1022)
				|| CommonUtils.equalRequestCode(requestCode, 1037)
				|| CommonUtils.equalRequestCode(requestCode, 1038)
				|| CommonUtils.equalRequestCode(requestCode, 1084)) {
			if (resultCode == Activity.RESULT_OK) {
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
		} else if (CommonUtils.equalRequestCode(requestCode, 1011)) {	// アルバム削除　DoneボタンOK
			if (resultCode == Activity.RESULT_OK) {
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
		} else if (CommonUtils.equalRequestCode(requestCode, 1067)) {	// URLバックアップ　DoneボタンOK
			if (resultCode == Activity.RESULT_OK) {
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
		} else if (CommonUtils.equalRequestCode(requestCode, 1010)) {	// アルバム削除　アルバム一覧画面
			// Returning from the delete screen appends a null entry to AppData's album list before
			// the result is checked, and on OK the grid is then reloaded.
			addNullAlbum();
			if (resultCode == Activity.RESULT_OK) {
				loadGridView();
			}
		}
	}
}
