/*
 * Shows the photos and videos of the album thumbnail map as swipeable pages and lets the user
 * move, lock, edit, share, trash or delete the current one, or edit its comment, date and
 * location. onCreate flattens appData's thumbnail map into thumbnailImage and wires the buttons,
 * but the pager adapter is built in onWindowFocusChanged, once the pager has a size. Each page
 * change goes through setPageSelected, which reloads the info panel from the image database and
 * may fetch weather after a short delay. Edits and moves return through onActivityResult by
 * request code, and bContentChanged goes back to the caller as E_DETAIL_CNANGED when the screen
 * closes.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff.Mode;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumDetailViewPagerAdapter;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumFolderData;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumListData;
import jp.co.solnevan.mtl.cameranalbum.android.api.weather.GetWeatherApiTask;
import jp.co.solnevan.mtl.cameranalbum.android.api.weather.GetWeatherJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.myalbum.AlbumListFragment;
import jp.co.solnevan.mtl.cameranalbum.android.task.CopyImageTask;
import jp.co.solnevan.mtl.cameranalbum.android.task.CopyImageTask.OnCopyFailedTask;
import jp.co.solnevan.mtl.cameranalbum.android.task.CopyImageTask.OnCopySuccessTask;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessage;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageOkCancel;
import jp.co.solnevan.mtl.cameranalbum.android.ui.ExtendViewPager;
import jp.co.solnevan.mtl.cameranalbum.android.util.AnimeManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.ApiManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;
import jp.co.solnevan.mtl.cameranalbum.android.util.DateUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.GpsManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.MicroTracker;
import jp.co.solnevan.mtl.cameranalbum.android.util.ReverseGeocode;
import jp.co.solnevan.mtl.cameranalbum.android.util.SkinUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableEvent;

import calvizo.core.util.DisplayUtil;

public class AlbumDetailActivity extends BaseFragmentActivity implements GetWeatherApiTask.OnApiGetWeatherTaskCompleted, AlbumSkin, ViewPager.OnPageChangeListener {

	public final static int ACTIVITY_MODE_MYALBUM		= 0;		//アクティビティのモード変数（マイアルバムから）
	public final static int ACTIVITY_MODE_OTHER_TRASH	= ACTIVITY_MODE_MYALBUM + 1;		//アクティビティのモード変数（マイアルバム以外からごみ箱のみの場合）
	public final static int ACTIVITY_MODE_ALL_ALBUM		= ACTIVITY_MODE_OTHER_TRASH + 1;		//アクティビティのモード変数（マイアルバム以外から全て）

	private RelativeLayout rlDelCancel, rlInfo;
	private ImageView ivDelCancelThumbnail,ivFooterEdit;

	private EditText etComment;
	private Button btnLocationIcon, btnLocationText, btnDateTime, btnWeather,btnDelCancelUndo,btnFooterEdit;
	private TextView tvAlbumName, tvFooterEdit;
	public LinearLayout llFooter;

	/**
	 * index is the position of the page on screen; setPageSelected updates it. mDelToTrashIndex
	 * keeps that position from the last trash action, so undo can put the restored file back in
	 * the same slot.
	 */
	private int activityMode = ACTIVITY_MODE_MYALBUM, index, mDelToTrashIndex;
	private String selectedPath, mComment;
	private String[] mDate,mTime;
	private ExtendViewPager viewPager;
	/**
	 * Both hold 1000.0 when there are no usable coordinates. setExifInfo tests for that value
	 * before it asks for weather.
	 */
	private double mLat,mLng;
	/**
	 * Paths in pager order, shared with every AlbumDetailViewPagerAdapter this class builds. After
	 * each change to it, a new adapter is built and set, since the adapter is never told about
	 * edits.
	 */
	private ArrayList<String> thumbnailImage;
	/**
	 * Timer that hides the undo bar after ten seconds. showDelCancelBar cancels any running one
	 * before it starts another, so at most one is active.
	 */
	private CloseUndoViewCount tcCloseUndo;
	private AlbumDetailViewPagerAdapter adapter;
	private AppData appData; //このインスタンス変数を利用することに統一
	private int displayWidth,displayHeight,pagerWidth,pagerHeight;
	/**
	 * bCreated makes sure the adapter setup in onWindowFocusChanged runs only on the first focus
	 * gain. bContentChanged is the result flag sent back to the caller.
	 */
	private boolean bCreated = false, bContentChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_album_detail);

		menuButton.setVisibility(View.GONE);

		appData = (AppData)this.getApplication();

		displayWidth = DisplayUtil.getDisplayWidth(appContext);
		displayHeight = DisplayUtil.getDisplayHeight(appContext);

		// On a fresh start the path and mode come from the intent. On re-creation they come from
		// the saved state. A missing E_DETAIL_MODE reads as 0, which is ACTIVITY_MODE_MYALBUM.
		if (null == savedInstanceState)
		{
			Bundle extras = getIntent().getExtras();

			if (null == extras)
			{
				selectedPath = null;
				activityMode = ACTIVITY_MODE_MYALBUM;
			}
			else
			{
				selectedPath = extras.getString("E_IMAGE_PATH");
				activityMode = extras.getInt("E_DETAIL_MODE");//selectedPathディレクトリフラグも含む
			}
		}
		else
		{
			selectedPath = savedInstanceState.getString("E_IMAGE_PATH");
			activityMode = savedInstanceState.getInt("E_DETAIL_MODE");//selectedPathディレクトリフラグも含む
		}

		// Flattens every folder list in the thumbnail map into one path list, in the map's key
		// iteration order, and skips null entries. This list is what the pager pages through.
		thumbnailImage = new ArrayList<String>();

		Set<String> mapSetString =  appData.getThumbnailMap().keySet();

		for(String getKey :mapSetString)
		{
			ArrayList<AlbumFolderData> mAlbumFolderData = appData.getThumbnailMap(String.valueOf(getKey));

			Iterator<AlbumFolderData> it = mAlbumFolderData.iterator();

			while (it.hasNext())
			{
				AlbumFolderData fd = it.next();

				if(fd!=null)
					thumbnailImage.add(fd.getPath(appContext));
			}
		}

		llFooter = (LinearLayout)findViewById(R.id.album_detail_footer_linerlayout);
		rlInfo = (RelativeLayout)findViewById(R.id.album_detail_image_info_relativelayout);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clickAlbumDetailBackButton();
			}
		});

		// Marks the current image as checked and opens the album list in move mode. The 1019
		// result handler drops the page if the file is gone from its old path.
		final Button btnFooterMove = (Button)findViewById(R.id.album_detail_footer_move_button);

		btnFooterMove.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				itemData.setItemName("move photo menu");
				TrackableEvent event = MicroTracker.trackTapForItem(itemData,screenData,null);

				String path = AlbumDetailActivity.this.adapter.getThisImagePath(viewPager.getCurrentItem());

				AlbumFolderData fd = new AlbumFolderData(null, path);

				appData.addCheckedImageList(fd);

				Intent intent = new Intent(AlbumDetailActivity.this, AlbumListActivity.class);
				intent.putExtra("E_LIST_MODE", AlbumListFragment.ACTIVITY_MODE_MOVE_IMAGE);
				intent.putExtra("E_LIST_PROPERTY", 0);
				intent.putExtra("E_SCREENDATA_DISPLAYSOURCE", event);

				intent.setAction(Intent.ACTION_VIEW);
				startActivityForResult(intent, 1019);
			}
		});

		final Button btnSecurity = (Button)findViewById(R.id.album_detail_footer_security_button);

		// Copies the current image into the no-name folder as an album of type 1, which
		// setSecurityBtn treats as locked. The button stays unclickable until the copy succeeds or
		// fails, so repeated taps cannot start a second copy.
		btnSecurity.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				itemData.setItemName("secure photo menu");
				MicroTracker.trackTapForItem(itemData,screenData,null);

				btnSecurity.setClickable(false);

				final DialogIconMessage dialogCopy = DialogIconMessage.getInstance(R.anim.hourglass,
						getString(R.string.photobrowsercontroller_dialog_moveprogress));
				dialogCopy.setCancelable(false);
				dialogCopy.show(getSupportFragmentManager(), "dialog");

				// The flag is set before the copy starts, so the caller reloads even if the task
				// fails.
				setContentChanged(true);

				String selectedPath = AlbumDetailActivity.this.adapter.getThisImagePath(viewPager.getCurrentItem());

				HashSet<AlbumFolderData> lst = new HashSet<AlbumFolderData>();
				lst.add(new AlbumFolderData(null,selectedPath));

				AlbumListData toAlbu = new AlbumListData(CommonUtils.getNoNameFolderPath(appContext),
					null, getString(R.string.uncategorizedlockedalbum_title), 0, 1);

				// Final copy of the path so the success callback can drop this exact page after
				// the user confirms, even if the pager has moved on by then.
				final String filePath = selectedPath;

				final CopyImageTask task = new CopyImageTask(AlbumDetailActivity.this , lst, toAlbu , false);

				task.setOnCopySuccessTask(new OnCopySuccessTask() {
					public void onSuccess(String path) {

						final DialogIconMessageButton dialog = DialogIconMessageButton
								.getInstance(R.drawable.dialog_icon_success,
										getString(R.string.photobrowsercontroller_dialog_movetosecuritycompleted), null);
						dialog.setCancelable(false);
						dialog.setOkBtnListener(new OnClickListener() {
							public void onClick(View v) {
								MicroTracker.trackTapForDialogButton("Photo Secure Completion Popup", "ok button");
								dialog.dismiss();
								// Dropping the page only when OK is pressed keeps the copied image
								// on screen while the success dialog shows.
								showOtherImage(filePath);
							}
						});
						// The dialog is shown through CommonUtils rather than show() because the
						// copy callback may arrive while the activity is in the background.
						CommonUtils.showDialogFragmentOnBackGround(AlbumDetailActivity.this, dialog);

						dialogCopy.dismissAllowingStateLoss();
						btnSecurity.setClickable(true);
					}
				});

				task.setOnCopyFailedTask(new OnCopyFailedTask() {
					public void onFailed(String result) {
						dialogCopy.dismissAllowingStateLoss();
						btnSecurity.setClickable(true);
					}
				});
				task.execute();

			}
		});

		btnFooterEdit = (Button)findViewById(R.id.album_detail_footer_editphoto_button);
		btnFooterEdit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				itemData.setItemName("edit photo menu");
				MicroTracker.trackTapForItem(itemData,screenData,null);
				gotoPhotoEditPhoto();
			}
		});

		ivFooterEdit = (ImageView)findViewById(R.id.album_detail_footer_editphoto_imageview);
		tvFooterEdit = (TextView)findViewById(R.id.album_detail_footer_editphoto_textview);

		final Button btnShare = (Button)findViewById(R.id.album_detail_footer_share_button);

		btnShare.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				itemData.setItemName("share photo menu");
				MicroTracker.trackTapForItem(itemData,screenData,null);

				// The file is shared as a file URI through the system chooser. If no app can take
				// it, the exception is swallowed and nothing happens.
				String path = AlbumDetailActivity.this.adapter.getThisImagePath(viewPager.getCurrentItem());

				Uri imgUri = Uri.fromFile(new File(path));

				final Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(android.content.Intent.EXTRA_STREAM, imgUri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				try {
					startActivity(Intent.createChooser(intent,
							getResources().getString(R.string.app_name)));
				} catch (android.content.ActivityNotFoundException ex) {
					//何もしないことで画面から戻る
				}
			}
		});

		final Button btnTrash = (Button)findViewById(R.id.album_detail_footer_trash_button);

		TextView tvDel = (TextView)findViewById(R.id.album_detail_footer_trash_textview);

		// In the album modes the button sends the image to the trash, with undo. In trash mode it
		// deletes the file for good after a confirm dialog.
		if(activityMode == ACTIVITY_MODE_MYALBUM || activityMode == ACTIVITY_MODE_ALL_ALBUM) tvDel.setText(R.string.photobrowsercontroller_tab_movetorecyclebin);
		else if(activityMode == ACTIVITY_MODE_OTHER_TRASH) tvDel.setText(R.string.photobrowsercontroller_tab_delete);

		btnTrash.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The button is blocked while a copy or a dialog is pending. Each success,
				// failure, OK or cancel path turns it back on.
				btnTrash.setClickable(false);

				if(activityMode == ACTIVITY_MODE_MYALBUM || activityMode == ACTIVITY_MODE_ALL_ALBUM)
				{
					itemData.setItemName("recycle photo menu");
					MicroTracker.trackTapForItem(itemData,screenData,null);

					//削除処理
					final DialogIconMessage dialogCopy = DialogIconMessage.getInstance(R.anim.hourglass,
							getString(R.string.albumdeletecompletioncontroller_dialog_deleteprogress));
					dialogCopy.setCancelable(false);
					dialogCopy.show(getSupportFragmentManager(), "dialog");

					setContentChanged(true);

					final String filePath = AlbumDetailActivity.this.adapter.getThisImagePath(viewPager.getCurrentItem());

					// The checked list is reset so it holds only this one file, and that list is
					// what the copy task receives.
					appData.clearCheckedImageList();
					appData.addCheckedImageList(new AlbumFolderData(null, filePath));

					// Undo-bar thumbnail, made before the copy task starts. Its size scales with
					// screen width: a 1080-pixel display gives 1080 * 38 / 320 = 128 in integer
					// math.
					final Bitmap bitmap = ImageManager.getThumbnailFormPath(appContext,
							filePath, displayWidth * 38 / 320);

					AlbumListData toAlbu = new AlbumListData(Const.TRASH_FOLDER_PATH, null, getString(R.string.recyclebinalbum_title), 0, 2);

					final CopyImageTask task = new CopyImageTask(AlbumDetailActivity.this, appData.getCheckedImageList(), toAlbu , false);

					task.setOnCopySuccessTask(new OnCopySuccessTask() {
						public void onSuccess(String path) {

							// The trash path the task reports becomes the only entry the undo
							// button will copy back.
							appData.clearDelToTrashFileImageList();
							appData.addDelToTrashFileImageList(new AlbumFolderData(null,path));

							// The slot is saved before showOtherImage removes the page and changes
							// index through onPageSelected.
							mDelToTrashIndex = index;
							// This must run before showDelCancelBar(true), because setPageSelected
							// hides the undo bar. The other order would open the bar and then
							// close it at once.
							showOtherImage(AlbumDetailActivity.this.adapter.getThisImagePath(viewPager.getCurrentItem()));

							dialogCopy.dismissAllowingStateLoss();
							btnTrash.setClickable(true);

							ivDelCancelThumbnail.setImageBitmap(bitmap);
							showDelCancelBar(true);
						}
					});

					task.setOnCopyFailedTask(new OnCopyFailedTask() {
						public void onFailed(String result) {
							dialogCopy.dismissAllowingStateLoss();
							btnTrash.setClickable(true);
						}
					});
					task.execute();
				}
				else if(activityMode == ACTIVITY_MODE_OTHER_TRASH)
				{
					itemData.setItemName("delete photo menu");
					MicroTracker.trackTapForItem(itemData,screenData,null);

					final DialogIconMessageOkCancel dialogConform = DialogIconMessageOkCancel
							.getInstance(R.drawable.dialog_icon_trash,
									getString(R.string.photobrowsercontroller_confirm_delete),
									getString(R.string.photobrowsercontroller_confirm_delete_guide),
									getString(R.string.albumdeletecompletioncontroller_button_delete),
									getString(R.string.shared_cancel));
					dialogConform.setCancelable(false);
					dialogConform.setOkBtnListener(new OnClickListener() {
						public void onClick(View v) {
							btnTrash.setClickable(true);

							MicroTracker.trackTapForDialogButton("Photo Delete Confirm Popup", "confirm button");

							dialogConform.dismiss();

							setContentChanged(true);

							String path = AlbumDetailActivity.this.adapter.getThisImagePath(viewPager.getCurrentItem());

							// This is a permanent delete. No undo bar is offered in this mode.
							ImageManager.delete(appContext, new File(path));

							final DialogIconMessageButton dialogDone = DialogIconMessageButton.getInstance(R.drawable.dialog_icon_success,
									getString(R.string.photorecyclecompletioncontroller_dialog_deletecompleted),
									getString(R.string.shared_ok));
							dialogDone.setCancelable(false);
							dialogDone.setOkBtnListener(new OnClickListener() {
								public void onClick(View v) {

									MicroTracker.trackTapForDialogButton("Photo Delete Completion Popup", "ok button");

									dialogDone.dismiss();
									// The page is removed only when the done dialog is closed, so
									// the deleted path stays in the list while the dialog is up.
									showOtherImage(AlbumDetailActivity.this.adapter.getThisImagePath(viewPager.getCurrentItem()));
								}
							});
							dialogDone.show(getSupportFragmentManager(), "dialog");
						}
					});
					dialogConform.setCancelBtnListener(new OnClickListener() {
						public void onClick(View v) {
							btnTrash.setClickable(true);

							dialogConform.dismiss();

							MicroTracker.trackTapForDialogButton("Photo Delete Confirm Popup", "cancel button");
						}
					});
					dialogConform.show(getSupportFragmentManager(), "dialog");
				}

			}
		});

		etComment = (EditText)findViewById(R.id.album_detail_image_info_comment_edittext);
		btnWeather = (Button)findViewById(R.id.album_detail_image_info_weather_button);
		btnDateTime = (Button)findViewById(R.id.album_detail_image_info_datetime_button);
		btnLocationIcon = (Button)findViewById(R.id.album_detail_image_info_location_icon_button);
		btnLocationText = (Button)findViewById(R.id.album_detail_image_info_location_text_button);
		tvAlbumName = (TextView)findViewById(R.id.album_detail_image_info_albumname_text_textview);

		// Not focusable, so a tap opens the comment editor instead of the soft keyboard.
		etComment.setFocusable(false);
		etComment.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				gotoPhotoEditComment();
			}
		});
		MicroTracker.trackTapForEditText(etComment, this.screenData, this.itemData, "comment textview");

		btnDateTime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				itemData.setItemName("date label");
				MicroTracker.trackTapForItem(itemData,screenData,null);

				gotoPhotoEditDateTime();
			}
		});
		btnLocationIcon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				itemData.setItemName("location label");
				MicroTracker.trackTapForItem(itemData,screenData,null);

				gotoPhotoEditLocation();
			}
		});
		btnLocationText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				itemData.setItemName("location label");
				MicroTracker.trackTapForItem(itemData,screenData,null);

				gotoPhotoEditLocation();
			}
		});

		rlDelCancel = (RelativeLayout)findViewById(R.id.album_detail_del_undo_view);
		ivDelCancelThumbnail = (ImageView)rlDelCancel.findViewById(R.id.album_detail_del_cancel_thumbnail_imageview);
		final Button btnDelCancelClose = (Button)rlDelCancel.findViewById(R.id.album_detail_del_cancel_close_button);

		btnDelCancelClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				MicroTracker.trackTapForDialogButton("Photo Recycle Undo Popup", "close button");

				showDelCancelBar(false);
			}

		});

		btnDelCancelUndo = (Button)rlDelCancel.findViewById(R.id.album_detail_del_cancel_undo_button);
		// Undo stays disabled until showDelCancelBar(true) turns it on, and each tap disables it
		// again so the restore copy runs once.
		btnDelCancelUndo.setClickable(false);

		btnDelCancelUndo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				MicroTracker.trackTapForDialogButton("Photo Recycle Undo Popup", "undo button");

				btnDelCancelUndo.setClickable(false);

				showDelCancelBar(false);

				// The checked entry is the file that was trashed. Its derived path is both the
				// copy target and the key for the album lookup. If that folder has no album row,
				// type 0 is used.
				AlbumFolderData fd = appData.getCheckedImageListThumbnail();

				String path = ImageManager.getPathByFile(fd.getPath(appContext));

				DbAddedAlbum dbAlbum = DaoAddedAlbum.getAlbum(appContext,
						SharedPreferencesHelper.getSdCardCID(appContext), path);
				AlbumListData toAlbu = new AlbumListData(path, null, ImageManager.getPathNameByFolder(path), 0, dbAlbum == null ? 0 : dbAlbum.albumType);

				CopyImageTask task = new CopyImageTask(AlbumDetailActivity.this,
						appData.getDelToTrashFileImageList(), toAlbu , false);

				task.setOnCopySuccessTask(new OnCopySuccessTask() {
					public void onSuccess(String result) {

						// The restored path goes back at the old slot, and the pager is rebuilt on
						// it. Example: trashing slot 2 of [a,b,c,d] leaves [a,b,d], and undo makes
						// it [a,b,c',d] with slot 2 selected.
						thumbnailImage.add(mDelToTrashIndex, result);

						adapter = new AlbumDetailViewPagerAdapter(AlbumDetailActivity.this, thumbnailImage,
							pagerWidth, pagerHeight);
						viewPager.setAdapter(adapter);
						viewPager.setCurrentItem(mDelToTrashIndex);

						// Called by hand because setCurrentItem on a new adapter may not fire the
						// page-change callback, and the info panel must be refilled.
						onPageSelected(mDelToTrashIndex);
					}
				});

				task.setOnCopyFailedTask(new OnCopyFailedTask() {
					public void onFailed(String result) {
						btnDelCancelUndo.setClickable(true);
					}
				});
				task.execute();
			}
		});

		// Start page. If the requested path is not in the flattened list, the pager opens on the
		// first image.
		index = thumbnailImage.indexOf(selectedPath);
		if(index == -1) index = 0;

		viewPager = (ExtendViewPager)findViewById(R.id.album_detail_image_gallery);
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * The editor may save to a new file. The 1062 handler in onActivityResult reads E_IMAGE_PATH
	 * from the result to add it.
	 */
	protected void gotoPhotoEditPhoto() {
		Intent intent = new Intent(this, PhotoEditPhotoActivity.class);
		intent.putExtra("E_IMAGE_PATH", adapter.getThisImagePath(viewPager.getCurrentItem()));

		intent.setAction(Intent.ACTION_VIEW);
		startActivityForResult(intent, 1062);
	}

	protected void gotoPhotoEditComment() {
		Intent intent = new Intent(this, PhotoEditCommentActivity.class);

		// The current comment, date parts and coordinates come from the last setExifInfo call, so
		// the editors open with the values the panel shows.
		intent.putExtra("E_PHOTO_COMMENT", mComment);
		intent.putExtra("E_IMAGE_PATH", adapter.getThisImagePath(viewPager.getCurrentItem()));

		intent.setAction(Intent.ACTION_VIEW);
		startActivityForResult(intent, 1026);
	}

	protected void gotoPhotoEditDateTime() {
		Intent intent = new Intent(this, PhotoEditDateTimeActivity.class);

		intent.putExtra("E_PHOTO_DATE", mDate);
		intent.putExtra("E_PHOTO_TIME", mTime);
		intent.putExtra("E_IMAGE_PATH", adapter.getThisImagePath(viewPager.getCurrentItem()));

		intent.setAction(Intent.ACTION_VIEW);
		startActivityForResult(intent, 1024);
	}

	protected void gotoPhotoEditLocation() {

		// showConnectError returns true when it has reported a missing connection. The location
		// editor opens only when online.
		if(!CommonUtils.showConnectError(this)) //ネットが繋がっているか
		{
			Intent intent = new Intent(this, PhotoEditLocationActivity.class);

			intent.putExtra("E_PHOTO_LAT", mLat);
			intent.putExtra("E_PHOTO_LNG", mLng);
			intent.putExtra("E_IMAGE_PATH", adapter.getThisImagePath(viewPager.getCurrentItem()));

			intent.setAction(Intent.ACTION_VIEW);
			startActivityForResult(intent, 1025);
		}
	}

	/**
	 * Shows or hides the top bar, footer and info panel together with 200 ms animations, so the
	 * three always change state at the same time.
	 */
	public void showControlBar(boolean isOn) {
		if (isOn)
		{
			AnimeManager.moveFeedin(barLayout, 200, 0, barLayout.getHeight(), true);
			AnimeManager.moveFeedin(llFooter, 200, 0, llFooter.getHeight(), false);
			AnimeManager.moveFeedin(rlInfo, 200, 0, rlInfo.getHeight(), false);
		}
		else
		{
			AnimeManager.feedout(barLayout, 200, barLayout.getHeight());
			AnimeManager.moveFeedout(llFooter, 200, llFooter.getHeight(), true);
			AnimeManager.moveFeedout(rlInfo, 200, rlInfo.getHeight(), true);
		}
	}

	/**
	 * Any running auto-close timer is cancelled first, so an old timer cannot close a bar that was
	 * just opened again. Hiding animates only when the bar is visible.
	 */
	public void showDelCancelBar(boolean isOn) {
		if (tcCloseUndo != null)
		{
			tcCloseUndo.cancel();
		}

		if (isOn)
		{
			btnDelCancelUndo.setClickable(true);
			AnimeManager.moveFeedin(rlDelCancel, 200, 0, rlDelCancel.getHeight(), true);
			// Ten seconds total with a one-second tick that does nothing. Only onFinish acts.
			tcCloseUndo = new CloseUndoViewCount(10000, 1000);
			tcCloseUndo.start();
		}
		else
		{
			if (rlDelCancel.getVisibility() == View.VISIBLE)
				AnimeManager.feedout(rlDelCancel, 200, rlDelCancel.getHeight());
		}
	}

	/**
	 * Both shared image lists in appData are cleared on exit so the next screen does not inherit
	 * checked or undo entries.
	 */
	private void clickAlbumDetailBackButton()
	{
        ((AppData) getApplication()).clearCheckedImageList();
		((AppData) getApplication()).clearDelToTrashFileImageList();

		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("E_DETAIL_CNANGED", bContentChanged);
		data.putExtras(bundle);
		this.setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 画像が変更された場合の共通処理
	 */
	private void setContentChanged(boolean changed) {
		bContentChanged = changed;
		if (changed)
		{
			switch(appData.getHomeCurrentFragmentNum())
			{
			case 0:
				SharedPreferencesHelper.setChangeTabReloadAllAlbum(appContext, changed);
				SharedPreferencesHelper.setChangeTabReloadMyAlbum(appContext, changed);
				 break;
			case 1:
				SharedPreferencesHelper.setChangeTabReloadAllAlbum(appContext, changed);
				SharedPreferencesHelper.setChangeTabReloadMyAlbum(appContext, changed);
				break;
			case 2:
				SharedPreferencesHelper.setChangeTabReloadAllAlbum(appContext, changed);
				SharedPreferencesHelper.setChangeTabReloadMyAlbum(appContext, changed);
				break;
				default:
					break;
			}
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The adapter needs the pager's measured width and height, which are not known in
		// onCreate. The first focus gain is the earliest point this code uses, and bCreated stops
		// it from running again.
		if (!bCreated && hasFocus)
		{
			bCreated = true;
			pagerWidth = viewPager.getWidth();
			pagerHeight = viewPager.getHeight();
			adapter = new AlbumDetailViewPagerAdapter(AlbumDetailActivity.this, thumbnailImage, pagerWidth, pagerHeight);
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(index);
			onPageSelected(index);
			// The screen starts with the bars hidden, showing only the image, and tapViewPager
			// toggles them.
			showControlBar(false);

			setTitle();

		}
	}

	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		// Back goes through the same exit path as the on-screen back button, so the change flag is
		// always returned. Other keys return false.
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			clickAlbumDetailBackButton();
			bRet = true;
		}
		return bRet;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(CommonUtils.equalRequestCode(requestCode, 1019))
		{
			if(resultCode == Activity.RESULT_OK)
			{
				setContentChanged(true);
				// A null adapter means the pager was never set up, so the screen closes and
				// reports a change instead of touching the pager.
				if (adapter == null)
				{
					bContentChanged = true;
					clickAlbumDetailBackButton();
				}
				else
				{
					String path = adapter.getThisImagePath(viewPager.getCurrentItem());
					File f = new File(path);
					// The page is removed only if the image no longer exists at its path, which
					// means it was moved rather than copied.
					if (f != null && f.exists() == false)
					{
						showOtherImage(path);
					}
				}
			}
		}
		else if(CommonUtils.equalRequestCode(requestCode, 1024))
		{
			if(resultCode == Activity.RESULT_OK)
			{
				bContentChanged = true;
				setExifInfo(adapter.getThisImagePath(viewPager.getCurrentItem()));
			}
		}
		else if(CommonUtils.equalRequestCode(requestCode, 1025))
		{
			if(resultCode == Activity.RESULT_OK)
			{
				setExifInfo(adapter.getThisImagePath(viewPager.getCurrentItem()));
			}
		}
		else if (CommonUtils.equalRequestCode(requestCode, 1026))
		{
			if(resultCode == Activity.RESULT_OK)
			{
				setExifInfo(adapter.getThisImagePath(viewPager.getCurrentItem()));
			}
		}
		else if (CommonUtils.equalRequestCode(requestCode, 1062))
		{
			if(resultCode == Activity.RESULT_OK)
			{
				bContentChanged = true;

				// When the editor saved to a new file, that file goes in right after the current
				// page and is selected. Example: editing slot 3 into a new path inserts it at slot
				// 4 and shows slot 4. When the path is unchanged, the same slot is just rebuilt.
				String newFilePath = data.getExtras().getString("E_IMAGE_PATH");
				String nowFilePath = thumbnailImage.get(index);

				if (!nowFilePath.equals(newFilePath))
				{
					index++;
					thumbnailImage.add(index, newFilePath);
				}
				adapter = new AlbumDetailViewPagerAdapter(AlbumDetailActivity.this, thumbnailImage,
					pagerWidth, pagerHeight);
				viewPager.setAdapter(adapter);
				viewPager.setCurrentItem(index);
				onPageSelected(index);
			}
		}
	}

	/**
	 * Removes filePath from the pager and selects a neighbour. Removing the last of [a,b,c] gives
	 * ix 2, then 1, and shows b. Removing a gives ix 0, and b slides into slot 0. When only one
	 * page is left, or the path is not in the list, ix ends below 0 and the screen closes.
	 */
	private void showOtherImage(String filePath) {
		List list = thumbnailImage;
		int ix = list.indexOf(filePath);
		if(ix >= list.size()-1) ix--;

		if (ix >= 0)
		{
			thumbnailImage.remove(filePath);
			adapter = new AlbumDetailViewPagerAdapter(AlbumDetailActivity.this, thumbnailImage,
				pagerWidth, pagerHeight);
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(ix);

			onPageSelected(ix);
		}
		else
		{
			clickAlbumDetailBackButton();
		}
	}

	/**
	 * Fills the info panel from the image's database row. If no row exists, one is built from the
	 * file, inserted, and the method calls itself again. That second pass relies on the insert
	 * making the next lookup succeed.
	 */
	private void setExifInfo(String path) {
		DbImageFile dbImage = DaoImageFile.getImage(appContext,
				path, SharedPreferencesHelper.getSdCardCID(appContext));
		if (null == dbImage)
		{
			//イメージがデータベースに存在しない場合は新規にDBに追加してやり直し
			dbImage = ImageManager.getImageInfo(appContext,
					path, ImageManager.getFileType(appContext, path));
			DaoImageFile.insertImage(appContext, dbImage.filePath,
					dbImage.sdCardCid, dbImage.fileType, dbImage.fileComment,
					dbImage.fileWidth, dbImage.fileHeight, dbImage.fileDate,
					dbImage.fileTime, dbImage.fileLat, dbImage.fileLng,
					dbImage.location, dbImage.locationCd, dbImage.weather, dbImage.lastUpdate);
			setExifInfo(path);
		}
		else
		{
			mComment = dbImage.fileComment;
			etComment.setText(dbImage.fileComment);
			// Date and time are stored colon-separated. Each part is later parsed with
			// Integer.valueOf for the UTC conversion, so three numeric fields are expected in
			// each.
			mDate = dbImage.fileDate.split(":");
			mTime = dbImage.fileTime.split(":");

			btnDateTime.setText(DateUtil.getYearDateTime(appContext, dbImage.fileDate, dbImage.fileTime));

			String location = "";
			try
			{
				location = dbImage.location;
			}
			catch (Exception e)
			{
			}

			// Without a network or stored GPS values, the coordinates get the 1000.0 no-location
			// value and the stored location text is shown unchanged.
			if (!CommonUtils.isConnected(appContext) || dbImage.fileLat == null || dbImage.fileLng == null)
			{
				mLat = 1000.0;
				mLng = 1000.0;
			}
			else
			{
				// The stored degree-minute-second values are converted to decimal degrees and go
				// through float, so the coordinates carry float precision.
				mLat = GpsManager.convertDMS2DEG(dbImage.fileLat).floatValue();
				mLng = GpsManager.convertDMS2DEG(dbImage.fileLng).floatValue();
				try
				{
					// When online, the address is looked up again from the coordinates and saved
					// to the database each time the page is shown. On an IOException the stored
					// text is kept.
					location = ReverseGeocode.point2address(mLat, mLng, appContext);
					DaoImageFile.updateImageLocation(appContext, dbImage.filePath, SharedPreferencesHelper.getSdCardCID(appContext), location, System.currentTimeMillis()+"");
				}
				catch (IOException e)
				{
				}
			}

			btnLocationText.setText(location);

			String utc = CommonUtils.LocalTimeToUTC(Integer.valueOf(mDate[0]), Integer.valueOf(mDate[1]),
					Integer.valueOf(mDate[2]), Integer.valueOf(mTime[0]),
					Integer.valueOf(mTime[1]), Integer.valueOf(mTime[2]));
			//天気
			try
			{
				// A weather value that is missing or not a number falls back to the transparent
				// background, the same as an unknown code in getWeatherRes.
				btnWeather.setBackgroundResource(getWeatherRes(Integer.valueOf(dbImage.weather)));
			}
			catch (Exception e) {
				btnWeather.setBackgroundResource(R.drawable.bg_alpha);
			}

			if (CommonUtils.isConnected(appContext) && mLat != 1000.0 && mLng != 1000.0)
			{
				// Weather is requested through a 500 ms delay instead of at once, so pages that
				// are swiped past quickly do not each start a request.
				GetWeatherCount tc = new GetWeatherCount(500, 500, dbImage, utc, path);
				tc.start();
			}
		}
	}

	/*
	 * 天気API取得のコーンバックメソッド
	 */
	public void onGetWeatherTaskCompleted(String[] $result) {
		// Index 0 is the image path and index 1 is the JSON reply, in the order GetWeatherCount
		// passed them to setParameter.
		String path = $result[0];
		String json = $result[1];
		Gson gson = new Gson();

		GetWeatherJsonData weatherData = gson.fromJson(json, GetWeatherJsonData.class);

		// Only status "1" is applied. Both database fields are updated even if the user has moved
		// on, but the icon changes only if that image is still on screen.
		if (weatherData != null && weatherData.status.equals("1"))
		{
			//DBデータ更新（locationCd・Weather）
			DaoImageFile.updateImageLocationCd(appContext, path,
					SharedPreferencesHelper.getSdCardCID(appContext), weatherData.locationCd, String.valueOf(System.currentTimeMillis()));
			DaoImageFile.updateImageWeather(appContext, path,
					SharedPreferencesHelper.getSdCardCID(appContext), weatherData.weather, String.valueOf(System.currentTimeMillis()));

			if (path.equals(thumbnailImage.get(index)))
			{
				btnWeather.setBackgroundResource(getWeatherRes(Integer.valueOf(weatherData.weather)));
			}
		}
	}

	private void setSecurityBtn(String path) {

		final Button btnSecurity = (Button)findViewById(R.id.album_detail_footer_security_button);
		String mFilePath = ImageManager.getPathByFile(path);


		// アルバムロック状態かどうか
		DbAddedAlbum dbAlbum = DaoAddedAlbum.getAlbum(appContext,
				SharedPreferencesHelper.getSdCardCID(appContext), mFilePath);

		TextView tvLock = (TextView)findViewById(R.id.album_detail_footer_security_textview);
		ImageView ivLock = (ImageView)findViewById(R.id.album_detail_footer_security_imageview);

		// Album type 1 counts as locked. The lock button is disabled and greyed with a colour
		// filter. Any other type, or no album row, enables it and shows the unlock icon.
		if (dbAlbum!=null&&dbAlbum.albumType == 1) // ロック済の場合は変更不可
		{
			btnSecurity.setEnabled(false);
			ivLock.setColorFilter (getResources().getColor(R.color.album_detail_disable), Mode.SRC_IN);
			tvLock.setTextColor(getResources().getColor(R.color.album_detail_disable));
		}
		else
		{//ロックが外れた時の対応
			btnSecurity.setEnabled(true);
			ivLock.setImageResource(R.drawable.menu_icon_unlock);
			tvLock.setTextColor(getResources().getColor(R.color.white));

		}
	}

	/**
	 * Maps weather codes 1 to 16 to their icons. Any other value, including 0 and negatives, gives
	 * the transparent background.
	 */
	private int getWeatherRes(int pWeather) {
		int res = R.drawable.bg_alpha;
		switch (pWeather)
		{
		case 1:
			res = R.drawable.photoinfo_icon_weather1;
			break;
		case 2:
			res = R.drawable.photoinfo_icon_weather2;
			break;
		case 3:
			res = R.drawable.photoinfo_icon_weather3;
			break;
		case 4:
			res = R.drawable.photoinfo_icon_weather4;
			break;
		case 5:
			res = R.drawable.photoinfo_icon_weather5;
			break;
		case 6:
			res = R.drawable.photoinfo_icon_weather6;
			break;
		case 7:
			res = R.drawable.photoinfo_icon_weather7;
			break;
		case 8:
			res = R.drawable.photoinfo_icon_weather8;
			break;
		case 9:
			res = R.drawable.photoinfo_icon_weather9;
			break;
		case 10:
			res = R.drawable.photoinfo_icon_weather10;
			break;
		case 11:
			res = R.drawable.photoinfo_icon_weather11;
			break;
		case 12:
			res = R.drawable.photoinfo_icon_weather12;
			break;
		case 13:
			res = R.drawable.photoinfo_icon_weather13;
			break;
		case 14:
			res = R.drawable.photoinfo_icon_weather14;
			break;
		case 15:
			res = R.drawable.photoinfo_icon_weather15;
			break;
		case 16:
			res = R.drawable.photoinfo_icon_weather16;
			break;
		}
		return res;
	}

	/**
	 * One-shot delay before a weather request. It keeps the row, UTC time and path captured when
	 * the page was shown.
	 */
	private class GetWeatherCount extends CountDownTimer {
		private DbImageFile dbImage;
		private String utc, path;

		public GetWeatherCount(long millisInFuture, long countDownInterval, DbImageFile _dbImage, String _utc, String _path) {
			super(millisInFuture, countDownInterval);
			dbImage = _dbImage;
			utc = _utc;
			path = _path;
		}

		public void onFinish() {
			// The request runs only if the same image is still the current page when the delay
			// ends and its row has no location code yet. It reads mLat and mLng when the delay
			// ends, not when it started.
			if (path.equals(thumbnailImage.get(index)))
			{
				GetWeatherApiTask apiWeither = new GetWeatherApiTask(AlbumDetailActivity.this);
				if (dbImage.locationCd == null)
				{
					apiWeither.setParameter(ApiManager.getUserAgent(appContext),
							utc,
							String.valueOf(mLat),
							String.valueOf(mLng),
							null,
							path);
					apiWeither.doExecute();
				}
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * Hides the undo bar when its time runs out, through the same showDelCancelBar(false) path as
	 * the close button.
	 */
	private class CloseUndoViewCount extends CountDownTimer {

		public CloseUndoViewCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {
			showDelCancelBar(false);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	@Override
	public String getAlbumSkinId() {
		// The skin is chosen by the folder part of the selected path, the text before the last
		// "/". For example, "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM". With no path, the default
		// skin lookup with null is used.
		return selectedPath == null ? SkinUtil.getSkinId(appContext, null) : SkinUtil.getSkinId(appContext, selectedPath.substring(0, selectedPath.lastIndexOf("/")));
	}

	/**
	 * The top bar's visibility stands for all three bars, since showControlBar always shows or
	 * hides them together.
	 */
	public void tapViewPager() {
		if (barLayout.getVisibility() == View.VISIBLE)
		{
			showControlBar(false);
		}
		else
		{
			showControlBar(true);
		}
	}

	/**
	 * In my-album mode both labels use the name derived from the path the screen opened with, so
	 * they do not change while paging. In all-album mode the album label follows the current page
	 * through index.
	 */
	private void setTitle() {
		if(activityMode == ACTIVITY_MODE_MYALBUM)
		{
			String title= ImageManager.getPathNameByFile(this.appContext, selectedPath);
			titleText.setText(title);
			tvAlbumName.setText(title);
		}
		else if(activityMode == ACTIVITY_MODE_OTHER_TRASH)
		{
			titleText.setText(R.string.recyclebinalbum_title);
			tvAlbumName.setText(R.string.recyclebinalbum_title);
		}
		else if(activityMode == ACTIVITY_MODE_ALL_ALBUM)
		{
			titleText.setText(R.string.allphotoscontroller_title);
			String title= ImageManager.getPathNameByFile(this.appContext, adapter.getThisImagePath(index));
			tvAlbumName.setText(title);
		}
	}

	/**
	 * Runs on every page change. It closes the undo bar, refills the info panel and lock button,
	 * and updates index. index must be set before the edit-button check and setTitle, because both
	 * read it.
	 */
	private void setPageSelected(int position){
		showDelCancelBar(false);
		String path = this.adapter.getThisImagePath(position);
		setExifInfo(path);
		setSecurityBtn(path);
		index = position;
		// Tells the adapter the page changed and resets zoom, so the new page starts unscaled.
		adapter.setPageChanged(true);
		adapter.initScaleImage();

		// 動画は編集不可
		int type = ImageManager.getFileType(appContext, thumbnailImage.get(index));
		if(type == 1)
		{
			btnFooterEdit.setClickable(false);
			ivFooterEdit.setColorFilter(getResources().getColor(R.color.tint_gray),Mode.SRC_IN);
			tvFooterEdit.setTextColor(getResources().getColor(R.color.tint_gray));
		}
		else
		{
			btnFooterEdit.setClickable(true);
			ivFooterEdit.setColorFilter(getResources().getColor(R.color.tint_white),Mode.SRC_IN);
			tvFooterEdit.setTextColor(getResources().getColor(R.color.tint_white));
		}

		setTitle();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		setPageSelected(position);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The path list is saved as well as the path and mode, so the same pages can be put back
		// after re-creation.
		super.onSaveInstanceState(outState);

		outState.putString("E_IMAGE_PATH", selectedPath);
		outState.putInt("E_DETAIL_MODE", activityMode);
		outState.putStringArrayList("E_THUMBNAIL_LIST", thumbnailImage);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// onRestoreInstanceState runs after onCreate, so the saved list replaces the one onCreate
		// rebuilt from the thumbnail map.
		super.onRestoreInstanceState(savedInstanceState);

		selectedPath = savedInstanceState.getString("E_IMAGE_PATH");
		activityMode = savedInstanceState.getInt("E_DETAIL_MODE");//selectedPathディレクトリフラグも含む
		thumbnailImage = savedInstanceState.getStringArrayList("E_THUMBNAIL_LIST");

	}


}
