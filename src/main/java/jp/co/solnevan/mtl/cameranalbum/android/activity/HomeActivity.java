/*
 * Hosts the home screen: three tabs (all albums, my albums, others) that are shown and hidden
 * inside one activity, switched by the footer items. onCreate picks the my-albums tab, starts
 * server registration or a user-info send, fetches app metadata and watches the device's image and
 * video stores. Each time the window gains focus, the stored metadata versions are checked and an
 * update dialog may open. The GCM path leads on to a notification fetch whose count drives the
 * footer badge and the others tab. The selected tab number lives in AppData, so other code can
 * read it through getCurrentFragmentNum.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import calvizo.sds.util.VersionUtil;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.SkinActivity;
import jp.co.solnevan.mtl.cameranalbum.android.api.news.NotificationsJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.api.user.UserSetJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoNotificationActivities;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbNotificationActivities;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.BaseFragment;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.allalbum.AlbumFolderFragment;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.myalbum.AlbumListFragment;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.others.OthersFragment;
import jp.co.solnevan.mtl.cameranalbum.android.task.CommonApiTask;
import jp.co.solnevan.mtl.cameranalbum.android.task.GetMetadataJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.task.GetMetadataTask;
import jp.co.solnevan.mtl.cameranalbum.android.task.GetUrlImageTask;
import jp.co.solnevan.mtl.cameranalbum.android.task.RegistrationIdSaveTask;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageOkCancel;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogUpdateApp;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppRater;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.MicroTracker;
import jp.co.solnevan.mtl.cameranalbum.android.util.ParamUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.SkinUtil;

public class HomeActivity extends BaseFragmentActivity {
	
	/**
	 * Values stored as the home tab number in AppData; TAB_DESTORY is written in onDestroy so that
	 * a read after teardown returns -1 instead of a live tab.
	 */
	public static final int TAB_DESTORY = -1;
	public static final int TAB_ALL_ALBUM = 0;
	public static final int TAB_MY_ALBUM = 1;
	public static final int TAB_OTHERS = 2;
	
	/**
	 * The Application object, cast to AppData, which keeps the tab number and image task map for
	 * the whole app.
	 */
	private AppData appData;

	private AlbumFolderFragment allAlbumFragment;
	private AlbumListFragment albumListFragment;
	private OthersFragment othersFragment;
	/**
	 * The one fragment left visible by the last transaction; it is also the target of the direct
	 * onResume call in onFragmentChanged.
	 */
	private BaseFragment currentFragment;
	
	/**
	 * Created in onCreate and unregistered in onDestroy; both calls must stay paired so the
	 * resolver does not keep the observer after the activity is gone.
	 */
	private ContentObserver contentObserver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		appData = (AppData)getApplication();
		
		setContentView(R.layout.activity_home);
		
		// The three fragments come from the layout itself, so the lookups find them by view id
		// without adding them.
		FragmentManager fragmentManager = getSupportFragmentManager();
		allAlbumFragment = (AlbumFolderFragment) fragmentManager.findFragmentById(R.id.activity_home_allalbum_fragment);
		albumListFragment = (AlbumListFragment) fragmentManager.findFragmentById(R.id.activity_home_myalbum_fragment);
		othersFragment = (OthersFragment) fragmentManager.findFragmentById(R.id.activity_home_others_fragment);
		
		setFootterText(R.id.activity_home_footter_allalbum_item , R.string.allphotoscontroller_title);
		setFootterText(R.id.activity_home_footter_myalbum_item , R.string.allalbumscontroller_tab_myalbums);
		setFootterText(R.id.activity_home_footter_others_item , R.string.optionsmenucontroller_title);
		
		// Tab number, visible fragment and transaction below must all agree on my-albums as the
		// start tab, or onFragmentChanged would skip or mis-handle the first tap.
		appData.setHomeCurrentFragmentNum(TAB_MY_ALBUM);
		// Clearing the image task map on every tab change (and here at start) lets the next
		// visible tab begin with no task map.
		appData.setLoadStorageImageTaskMap(null);

		currentFragment = albumListFragment;
		
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.show(currentFragment);
		fragmentTransaction.hide(allAlbumFragment);
		fragmentTransaction.hide(othersFragment);
		fragmentTransaction.commit();
		
		// current skin
		SkinUtil.setSkin(this, SharedPreferencesHelper.getCurrentSkin(appContext));
		
		// Registration path: success goes to onSuccessUserSet, which then asks for notifications.
		// The other path only sends user info once and never fetches notifications.
		if(SharedPreferencesHelper.getEnableGCM(appContext)){
			// GCM process
			RegistrationIdSaveTask registrationIdSaveTask = new RegistrationIdSaveTask(this, true, new CommonApiTask.OnSuccessTask() {
				
				@Override
				public void onSuccess(String jsonData) {
					onSuccessUserSet(jsonData);
				}
			});
			registrationIdSaveTask.execute();
		} else {
			// was not GCM send user infomation
			if(!SharedPreferencesHelper.getSendGCMInfo(appContext)){
				// Sends user info with "0"; when the reply has status "1" the sent flag is set and
				// the registration id emptied, so later launches skip this call.
				CommonUtils.sendUserInfoApi(this, "0", new CommonApiTask.OnSuccessTask() {

					@Override
					public void onSuccess(String jsonData) {

						Gson gson = new Gson();
						UserSetJsonData userSetJsonData = gson.fromJson(jsonData, UserSetJsonData.class);

						if (userSetJsonData != null) {
							if (userSetJsonData.status.equals("1")) {
								SharedPreferencesHelper.setSendGCMInfo(appContext, true);
								SharedPreferencesHelper.setRegistrationId(appContext, "");
							}
						}

					}
				}, null, null, null);
			}
		}
		
		// BASE API
		getMetadataTask();
		
		// Any change under the external image or video URIs, including descendants since the
		// second argument is true, only sets a reload flag; the album screens are not touched
		// here.
		contentObserver = new ContentObserver(new Handler()) {
		    @Override
		    public void onChange(boolean selfChange) {
		        super.onChange(selfChange);
		        SharedPreferencesHelper.setReloadMedia(appContext, true);
		    }
		};
		this.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
		this.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
		
		// CHECK SHOW TUTORIAL
		if(SharedPreferencesHelper.getShowTutorial(appContext)) {
			// The tutorial is started with request code 1064; its return is handled in
			// onActivityResult, which then offers the theme selection dialog.
			appData.setIsTapAble(true);
			Intent intent = new Intent(HomeActivity.this, TutorialActivity.class);
			startActivityForResult(intent, 1064);
		}
	}
	
	/**
	 * Guards AppRater so it runs on the first focus gain of this activity instance only, while the
	 * version check below runs on every focus gain.
	 */
	private boolean isFirstLaunch;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    
	    if (hasFocus) {
			String currentVersion = CommonUtils.getAppVersion(appContext);
			String metaDataCritical = GetMetadataJsonData.getMeatDataCritical(appContext);
			String metaDataLatest = GetMetadataJsonData.getMeatDataLatest(appContext);
			String lastVersion = SharedPreferencesHelper.getLastVersion(appContext);
			
			// Versions come from metadata saved by getMetadataTask; while none has been saved,
			// critical is null and no dialog opens, so the latest check is skipped too.
			if(metaDataCritical != null){
				int result = VersionUtil.compareVersion(currentVersion, metaDataCritical);
				// A positive result against the critical version opens a forced dialog whose
				// second button closes the activity.
				if(result > 0){
					// update must
					updateDialog(getString(R.string.shared_close) , lastVersion , true);
				} else {
					if(metaDataLatest != null){
						// A latest version equal to the one the user already put off is not
						// offered again; that value is written by the later button in
						// updateDialog.
						if(!lastVersion.equals(metaDataLatest)){
							result = VersionUtil.compareVersion(currentVersion, metaDataLatest);
							if(result > 0){
								// update can
								updateDialog(getString(R.string.appdelegate_button_later) , metaDataLatest , false);
							}
						}
					}
				}
			}
			
			
			if(!isFirstLaunch){
				AppRater.appLaunched(this);
				isFirstLaunch = true;
			}
	    }
	}
	
	/**
	 * subText is the second button's label. With must true that button finishes the activity;
	 * otherwise it stores laterVersion as the last deferred version, which onWindowFocusChanged
	 * compares against.
	 */
	private void updateDialog(String subText , final String laterVersion , final boolean must){
		final DialogUpdateApp dialog = DialogUpdateApp.getInstance(getString(R.string.appdelegate_dialog_title_update), getString(R.string.appdelegate_dialog_message_update), getString(R.string.appdelegate_button_update), subText);
		// Not cancelable, so only the two buttons can close the dialog and the forced case cannot
		// be dismissed by back.
		dialog.setCancelable(false);
		dialog.setUpdateBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonUtils.gotoPlayStroe(HomeActivity.this, "market://details?id=jp.co.solnevan.mtl.cameranalbum.android");
				dialog.dismiss();
			}
		});
		
		dialog.setLaterBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(must) {
					dialog.dismiss();
					finish();
				} else {
					SharedPreferencesHelper.setLastVersion(appContext, laterVersion);
					dialog.dismiss();
				}	
			}
		});
		
		dialog.show(getSupportFragmentManager(), "dialog");
		
		// The icon loads after the dialog is shown and is set on it when the bitmap arrives, so
		// the dialog first appears without it.
		String iconUrl = GetMetadataJsonData.getMeatDataIcon(appContext);
		GetUrlImageTask task = new GetUrlImageTask(iconUrl);
		task.setOnSuccessTask(new GetUrlImageTask.OnSuccessTask() {
			
			@Override
			public void onSuccess(Bitmap bm) {
				dialog.setImageView(bm);
			}
		});
		task.doExecute();
	}

	/**
	 * set footter MenuItem text
	 *
	 */
	private void setFootterText(int id, int res){
		View footterItemLayout = findViewById(id);
		TextView footterItemTextView = (TextView)footterItemLayout.findViewById(R.id.activity_home_footter_item_textview);
		footterItemTextView.setText(res);
	}
	
	/**
	 * set footter MenuItem badge
	 */
	private void setFootterBadge(int id, int numbers){
		View footterItemLayout = findViewById(id);
		TextView footterItemTextView = (TextView)footterItemLayout.findViewById(R.id.activity_home_footter_item_badge_textview);
		
		// A count of 0 or below hides the badge and empties its text; e.g. 5 shows "5", 0 hides
		// it.
		if(numbers > 0){
			footterItemTextView.setText(String.valueOf(numbers));
			footterItemTextView.setVisibility(View.VISIBLE);
		} else {
			footterItemTextView.setText("");
			footterItemTextView.setVisibility(View.GONE);
		}
		
		// Skin colours are applied to the badge on every call, whatever its visibility.
		String skin = SharedPreferencesHelper.getCurrentSkin(appContext);
		SkinUtil.setNotificationBadge(appContext , skin, footterItemTextView);
	}
	
	/**
	 * Footer click handler: the first switch records the new tab and returns early when the tapped
	 * tab is already current, so repeat taps do no work.
	 */
	public void onFragmentChanged(View view){
		
		switch (view.getId()) {
		case R.id.activity_home_footter_allalbum_item:
			if (appData.getHomeCurrentFragmentNum() != TAB_ALL_ALBUM) {
				appData.setHomeCurrentFragmentNum(TAB_ALL_ALBUM);
				appData.setLoadStorageImageTaskMap(null);
			} else {
				return;
			}
			break;
		case R.id.activity_home_footter_myalbum_item:
			if (appData.getHomeCurrentFragmentNum() != TAB_MY_ALBUM) {
				appData.setHomeCurrentFragmentNum(TAB_MY_ALBUM);
				appData.setLoadStorageImageTaskMap(null);
			} else {
				return;
			}
			break;
		case R.id.activity_home_footter_others_item:
			if (appData.getHomeCurrentFragmentNum() != TAB_OTHERS) {
				appData.setHomeCurrentFragmentNum(TAB_OTHERS);
				appData.setLoadStorageImageTaskMap(null);
			} else {
				return;
			}
		break;
		}
		
		// All three fragments are hidden and their popups closed before one is shown, so only one
		// tab is ever visible and no popup stays over another tab.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		
		if(allAlbumFragment != null){
			allAlbumFragment.closePopup();
			allAlbumFragment.closePopupDrop();
			fragmentTransaction.hide(allAlbumFragment);
		}
		if(albumListFragment != null){
			albumListFragment.closePopup();
			fragmentTransaction.hide(albumListFragment);
		}
		if(othersFragment != null){
			fragmentTransaction.hide(othersFragment);
		}
		
		// Album tabs reload their list or grid on each switch; the others tab is shown as it is.
		switch (view.getId()) {
		case R.id.activity_home_footter_allalbum_item:
			allAlbumFragment.loadListView(false);
			currentFragment = allAlbumFragment;
			break;
		case R.id.activity_home_footter_myalbum_item:
			albumListFragment.loadGridView();
			currentFragment = albumListFragment;
			break;
		case R.id.activity_home_footter_others_item:
			currentFragment = othersFragment;
			break;
		}
		fragmentTransaction.show(currentFragment);
		fragmentTransaction.commit();
		
		// Skin is reapplied after the switch so the newly shown tab matches the current theme.
		SkinUtil.setSkin(this , SharedPreferencesHelper.getCurrentSkin(appContext));
		
		// Show and hide do not run fragment lifecycle callbacks, so onResume is called directly to
		// refresh the tab just shown.
		currentFragment.onResume();
	}
	
	/**
	 * get metadata task
	 */
	private void getMetadataTask(){
		
		// On success the raw JSON is saved first, and the focus-change version check and the
		// others tab then read their values from it.
		GetMetadataTask task = new GetMetadataTask(appContext);
		task.setOnSuccessTask(new GetMetadataTask.OnSuccessTask() {
			
			@Override
			public void onSuccess(String jsonData) {
				// Any exception while reading the metadata is swallowed, leaving whatever was
				// already applied.
				try{
					// MATA DATA
					SharedPreferencesHelper.setMataData(appContext, jsonData);
					
					GetMetadataJsonData.Apps[] apps = GetMetadataJsonData.getMeatDataApps(appContext);
					if(apps != null)
						othersFragment.setMetaData(apps);
					
					String current = CommonUtils.getAppVersion(appContext);
					String store = GetMetadataJsonData.getMeatDataStore(appContext);
					if(store != null){
						// A positive comparison against the store version marks the about entry in
						// the others tab with a badge.
						int version = VersionUtil.compareVersion(current, store);
						if(version > 0){
							othersFragment.setAboutBadge();
						}
					}
				} catch (Exception e) {
				}
			}
		});
		// On failure the apps list is filled from metadata already available, if any.
		task.setOnFailedTask(new GetMetadataTask.OnFailedTask() {
			
			@Override
			public void onFailed() {
				// REFER TO CACHE
				GetMetadataJsonData.Apps[] apps = GetMetadataJsonData.getMeatDataApps(appContext);
				if(apps != null)
					othersFragment.setMetaData(apps);
			}
		});
		task.doExecute();
	}
	
	/**
	 * get Notification Badge Method
	 */
	private void getNotificationBadge(){
		String url = "https://api.photoalbum.example/v1/news/notifications";
		
		// activity Id
		SharedPreferences pref = getSharedPreferences("CameranPrefs", MODE_PRIVATE);
		// Last activity id saved by onSuccessNotifications; it is null before the first successful
		// fetch and is sent with the request.
		String lastActivityId = pref.getString("CameranPrefsLastActivityId" , null);
		
		CommonApiTask task = new CommonApiTask(this , url);
		// Errors of this background badge request are not shown to the user.
		task.setShowErrorDialog(false);
		task.setParams(ParamUtil.getNewsNotifications(appContext, lastActivityId));
		task.setOnSuccessTask(new CommonApiTask.OnSuccessTask() {
			
			@Override
			public void onSuccess(String jsonData) {
				onSuccessNotifications(jsonData);
			}
		});
		task.execute();

	}

	/**
	 * Both callbacks return early once the activity is finishing, so late replies do not touch
	 * views or fragments.
	 */
	public void onSuccessUserSet(String jsonData){
		if(isFinishing())
			return;
		Gson gson = new Gson();
		UserSetJsonData userSetJsonData = gson.fromJson(jsonData, UserSetJsonData.class);

		if(userSetJsonData!= null){
			// Only status "1" leads on to the notification fetch; any other status or a null parse
			// ends the chain.
			if(userSetJsonData.status.equals("1")){
				getNotificationBadge();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both album fragments receive every result first, whatever the request code.
		allAlbumFragment.setOnActivityResult(requestCode, resultCode, data);
		albumListFragment.setOnActivityResult(requestCode, resultCode, data);
		
		// For request code 1058 the badge is redrawn from the count stored by
		// onSuccessNotifications, and only while connected.
		if(CommonUtils.equalRequestCode(requestCode, 1058)){
			if(CommonUtils.isConnected(appContext)){
				SharedPreferences pref = getSharedPreferences("CameranPrefs", MODE_PRIVATE);
				int numbers = pref.getInt("CameranPrefsNotificationNumbersIds" , 0);
				setFootterBadge(R.id.activity_home_footter_others_item, numbers);
				othersFragment.setNotificationBadge(numbers);
			}

		} else if (CommonUtils.equalRequestCode(requestCode, 1064)) {
			// Return from the tutorial started in onCreate: the OK button opens SkinActivity; no
			// listener for the other button is set here.
			final DialogIconMessageOkCancel dialog = DialogIconMessageOkCancel.getInstance(R.drawable.banner_appthemes,
					getString(R.string.appthemeconfirmdialog_dialog_appthemeselect),
					getString(R.string.appthemeconfirmdialog_dialog_appthemeselect_message),
					getString(R.string.appthemeconfirmdialog_button_selectapptheme),
					getString(R.string.appthemeconfirmdialog_button_dontselectapptheme));

			dialog.setCancelable(false);
			dialog.setOkBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					startActivity(new Intent(HomeActivity.this, SkinActivity.class));
				}
			});
			dialog.show(getSupportFragmentManager(), "dialog");
			MicroTracker.applicationReadyForFirstTimeUse();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears shared album data and thumbnails, and marks the home tab as destroyed in AppData.
		appData.clearAlubmList();
		allAlbumFragment.clearThumbnailImage();
		appData.setHomeCurrentFragmentNum(TAB_DESTORY);
		this.getContentResolver().unregisterContentObserver(contentObserver);
	}
	
	public int getCurrentFragmentNum(){
		return appData.getHomeCurrentFragmentNum();
	}
	
	/**
	 * Computes the badge count: unread news plus every stored activity row, saves it and shows it
	 * on the footer and the others tab.
	 */
	public void onSuccessNotifications(String jsonData){
		if(isFinishing())
			return;
		
		Gson gson = new Gson();
		NotificationsJsonData notificationsJsonData = gson.fromJson(jsonData, NotificationsJsonData.class);
		
		if(notificationsJsonData!= null){
			if(notificationsJsonData.status.equals("1")){
				SharedPreferences pref = getSharedPreferences("CameranPrefs", MODE_PRIVATE);
				// Stores the new last activity id so the next request carries it.
				pref.edit().putString("CameranPrefsLastActivityId" , notificationsJsonData.lastActivityId).commit();
				
				// database
				int numbers = 0;
				// news
				String fromPrefsString = pref.getString("CameranPrefsNotificationActivitiesIds", "");
				// Ids of news already seen are kept as one comma-separated string.
				String[] fromPrefsIds = fromPrefsString.split(",");
				
				// Starts from the full news count and subtracts each item whose id is in the seen
				// list; the check is skipped when the string is empty. E.g. 3 news with ids a, c,
				// d and a stored "a,b" gives 3 - 1 = 2.
				numbers += notificationsJsonData.news.length;
				for(NotificationsJsonData.News news : notificationsJsonData.news){
					if(!fromPrefsString.equals("")){
						if(Arrays.asList(fromPrefsIds).contains(news.id)){
							numbers--;
						}
					}
				}
				
				
				
				// activities
				for(NotificationsJsonData.Activities activities : notificationsJsonData.activities){
					// Each received activity is inserted into the database; the count then uses
					// every stored row, not just this reply's, e.g. 2 news plus 4 rows gives 6.
					DaoNotificationActivities.insertNotificationActivities(appContext, activities.id, activities.newsType, activities.newsDesc, activities.newsDetail, activities.shareId, activities.albumId, activities.photoId, activities.skinId, activities.datetime, activities.createDatetime);
				}
				List<DbNotificationActivities> list = DaoNotificationActivities.getAllNotificationActivities(appContext);
				numbers += list.size();
				
				// set preferences
				pref.edit().putInt("CameranPrefsNotificationNumbersIds" , numbers).commit();
				
				setFootterBadge(R.id.activity_home_footter_others_item, numbers);
				othersFragment.setNotificationBadge(numbers);
			}
		}
	}

}
