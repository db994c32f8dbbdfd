/*
 * Turns app lifecycle moments and on-screen interactions into named analytics events and sends
 * them to Localytics and Leanplum. Static entry points build metadata, fetch the lazily created
 * singleton and pass through trackLifeCycleEventWithActionName or trackUXEventForItem into
 * trackEventCategory. That method checks the inputs, names the event as "label action", converts
 * metadata values to strings and tags the event with both services. The Localytics session is a
 * static field that only initInstance creates, so initInstance must run before any session or
 * tracking call, since pauseSession, resumeSession, trackScreen and trackEventCategory all
 * dereference it.
 */
package jp.co.solnevan.mtl.cameranalbum.android.util;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.leanplum.Leanplum;
import com.localytics.android.LocalyticsSession;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import jp.co.solnevan.mtl.cameran.common.android.util.CipherUtil;
import jp.co.solnevan.mtl.cameran.common.android.util.GoogleAnalyticsUtil;

/**
 * トラッキングで送る情報をまとめたクラス
 */
public class MicroTracker {

	// ******** 列挙型
	enum MicroEventCategory {
	    MICRO_EVENT_CATEGORY_LIFE_CYCLE, // ライフサイクルイベント用カテゴリ
	    MICRO_EVENT_CATEGORY_UX, // ユーザーエクスペリエンスイベント用カテゴリ
	    /**
	     * This category passes the range check in trackEventCategory, but nameForCategory has no
	     * name for it, so any event tracked with it returns null and is not sent.
	     */
	    MICRO_EVENT_CATEGORY_SCREEN_FLOW, // 画面フローイベント用カテゴリ
	    /**
	     * Sentinel used only as the exclusive upper bound in the category range check; tracking
	     * with it directly returns null.
	     */
	    MICRO_EVENT_CATEGORY_COUNT, // カテゴリ数
	}
	
	/**
	 * Item name for every lifecycle event; with no screen name the label is just this value, so
	 * the launch action yields the event name "App launched".
	 */
	public static final String EVENT_ITEM_APP = "App";
	/**
	 * Item name for screen display events; with screen "Settings" the event becomes "Settings -
	 * view displayed".
	 */
	private static final String EVENT_ITEM_VIEW = "view";
	
	private static final String EVENT_ACTION_DISPLAYED = "displayed";
	private static final String EVENT_ACTION_TAPPED = "tapped";
	private static final String EVENT_ACTION_SWITCHED_ON = "switched on";
	private static final String EVENT_ACTION_SWITCHED_OFF = "switched off";
	private static final String EVENT_ACTION_SCROLLED_FORWARD = "scrolled forward";
	private static final String EVENT_ACTION_SCROLLED_BACK = "scrolled back";
	private static final String EVENT_ACTION_SELECTED = "selected";
	/**
	 * Filled with the selected segment's item name, e.g. "Square" gives the action "switched to
	 * Square".
	 */
	private static final String EVENT_ACTION_SELECTED_ITEM_FORMAT = "switched to %s";
	private static final String EVENT_ACTION_CHANGED = "changed";
	private static final String EVENT_ACTION_DRAGGED = "dragged";
	private static final String EVENT_ACTION_LONG_PRESSED = "long-pressed";
	private static final String EVENT_ACTION_VALIDATED = "validated";
	private static final String EVENT_ACTION_COMPLETED = "completed";
	private static final String EVENT_ACTION_COPIED = "copied";
	private static final String EVENT_ACTION_CANCELLED = "cancelled";
	
	/**
	 * Metadata keys; trackEventCategory sends a non-String value only when its key and type match
	 * one of its conversion branches, and drops it otherwise.
	 */
	public static final String EVENT_METADATA_METHOD = "Method";
	public static final String EVENT_METADATA_ERROR = "Error";
	public static final String EVENT_METADATA_FILTER = "Filter";
	public static final String EVENT_METADATA_SKINID = "Skin ID";
	public static final String EVENT_METADATA_PRIVACY = "Privacy";
	public static final String EVENT_METADATA_MODE = "Mode";
	public static final String EVENT_METADATA_ANGLE = "Angle";
	public static final String EVENT_METADATA_PHOTO_COUNT = "Photo Count";
	public static final String EVENT_METADATA_SIZE = "Size";
	public static final String EVENT_METADATA_FLAG = "Flag";
	public static final String EVENT_METADATA_SECURE_FLAG = "Secure Flag";
	public static final String EVENT_METADATA_COPY_PHOTOS_FLAG = "Copy Photos Flag";
	public static final String EVENT_METADATA_LOCATION_FLAG = "Location Flag";
	public static final String EVENT_METADATA_PASSWORD_FLAG = "Password Flag";
	public static final String EVENT_METADATA_COMMENT_FLAG = "Comment Flag";
	public static final String EVENT_METADATA_OVERWRITE_FLAG = "Overwrite Flag";
	public static final String EVENT_METADATA_ALBUM_COUNT = "Album Count";
	public static final String EVENT_METADATA_FAILED_PHOTO_COUNT = "Failed Photo Count";
	public static final String EVENT_METADATA_ACTIVITY = "Activity";
	public static final String EVENT_METADATA_BLUR_TYPE = "Blur Type";	
	public static final String EVENT_METADATA_SOURCE_EVENT = "Source";

	/**
	 * Keys of the launch options map read by applicationDidFinishLaunchingWithOptions(HashMap).
	 */
	public static final String APPLICATION_LAUNCH_OPTIONS_URL_KEY = "ApplicationLaunchOptionsURLKey";
	public static final String APPLICATION_LAUNCH_OPTIONS_REMOTE_NOTIFICATION_KEY = "ApplicationLaunchOptionsRemoteNotificationKey";
	
	private boolean isInBackground;	
	private static MicroTracker instance;
	private static GoogleAnalyticsUtil googleAnalytics;
	/**
	 * Single Localytics session shared by every instance and static method; it stays null until
	 * initInstance runs.
	 */
	private static LocalyticsSession localytics;
	
	// アプリがURLスキーム経由で起動されたかどうか。起動されているならそのURL文字列。
	/**
	 * アプリの起動イベントをトラッキングする。URLスキーム経由ならそのホスト名を教えてください。
	 * @param shemeHostStr
	 * @return
	 */
	public static TrackableEvent applicationDidFinishLaunchingWithOptions(String shemeHostStr) {
		// The host is stored even when null; get then returns null, so a null host is reported as
		// a plain "App opened" launch.
		HashMap<String, Object> launchOptions = new HashMap<String, Object> ();
		launchOptions.put(APPLICATION_LAUNCH_OPTIONS_URL_KEY, shemeHostStr);
		return MicroTracker.applicationDidFinishLaunchingWithOptions(launchOptions);
	}
	
	/**
	 * アプリの起動イベントをトラッキングする。通常起動ならtrue。プッシュ通知経由ならfalse。
	 * @param isRegularLaunch
	 * @return
	 */
	public static TrackableEvent applicationDidFinishLaunchingWithOptions(boolean isRegularLaunch) {
		HashMap<String, Object> launchOptions = new HashMap<String, Object> ();
		// Only the presence of this key matters; the launch handler checks it for non-null and
		// never reads the value.
		if (!isRegularLaunch) {
			launchOptions.put(APPLICATION_LAUNCH_OPTIONS_REMOTE_NOTIFICATION_KEY, "");
		}
		return MicroTracker.applicationDidFinishLaunchingWithOptions(launchOptions);
	}
	
	/**
	 * アプリの起動イベントをトラッキングする
	 * @param launchOptions
	 * @return
	 */
	public static TrackableEvent applicationDidFinishLaunchingWithOptions(HashMap<String, Object> launchOptions) {
	    HashMap<String, Object> metadata = new HashMap<String, Object>();

	    String launchReason = null;
	    // The URL value is cast to String, so any other type under this key throws
	    // ClassCastException.
	    String url = (String) launchOptions.get(MicroTracker.APPLICATION_LAUNCH_OPTIONS_URL_KEY);
	    if (url != null) {
			launchReason = "URL scheme";
			metadata.put("URL root", url);
			Log.e("", "******* url:"+url);
	    }

	    Object pushOptions = launchOptions.get(MicroTracker.APPLICATION_LAUNCH_OPTIONS_REMOTE_NOTIFICATION_KEY);
	    // A URL launch takes priority: when both keys are present the reason stays "URL scheme".
	    if (pushOptions != null && launchReason == null) {
	        launchReason = "Push notification";
	    }

	    // Example: a push launch with no URL gives Reason "Push notification"; neither key gives
	    // "App opened".
	    metadata.put("Reason", (launchReason != null ? launchReason : "App opened"));
	        
	    // The session is resumed before tracking so the "App launched" event is tagged while the
	    // Localytics session is open.
	    MicroTracker mt = MicroTracker.sharedInstance();
	    mt.startSessionWithLaunchOptions(launchOptions);	        
	    mt.resumeSession();

	    // ライフサイクルトラッキング
		return mt.trackLifeCycleEventWithActionName("launched", metadata);
	}
	
	public static TrackableEvent applicationDidBecomeActive() {
	    
	    MicroTracker mt = MicroTracker.sharedInstance();
	    // Tracked before resumeSession, against whatever state the session is in at that moment.
	    TrackableEvent triggeredEvent = mt.trackLifeCycleEventWithActionName("moved to foreground", null);
	    // セッション再開
	    mt.resumeSession();

	    return triggeredEvent;	
	}

	public static TrackableEvent applicationDidEnterBackground() {
	    
	    MicroTracker mt = MicroTracker.sharedInstance();
	    // Tracked before pauseSession closes the session, so the background event is recorded
	    // first.
	    TrackableEvent triggeredEvent = mt.trackLifeCycleEventWithActionName("moved to background", null);
	    // セッション停止
	    mt.pauseSession();

	    return triggeredEvent;	
	}
	
	public static void applicationWillEnterForeground() {
	    
	    MicroTracker mt = MicroTracker.sharedInstance();
	    // セッション再開
	    mt.resumeSession();
	}
	
	public static void applicationWillTerminate() {
	    
	    MicroTracker mt = MicroTracker.sharedInstance();
	    // セッション停止
	    mt.pauseSession();
	}
	
	public static void applicationWillResignActive() {
	    
	    MicroTracker mt = MicroTracker.sharedInstance();
	    // セッション停止
	    mt.pauseSession();
	}
	
	/**
	 * Does nothing with the notification payload.
	 */
	public static void applicationDidReceiveRemoteNotification(HashMap<String, Object> userInfo) {
	    // nothing
	}

	public static TrackableEvent applicationReadyForFirstTimeUse() {
	    return MicroTracker.sharedInstance().trackLifeCycleEventWithActionName("ready for first time use", null);
	}
	
	/**
	 * カスタムのURLスキームを処理します。
	 */
	public static boolean handleOpenURL(URL url) {
        // Returns false for every URL; no scheme is handled in this method.
        boolean isHandled = false;
	    return isHandled;
	}
	
	/**
	 * 画面表示時に、トラッキング用タグを設定する
	 * @param screenName
	 */
	public static void trackScreen(final TrackableScreenData screenName) {
	    // Passes only the screen name on; the private overload ignores a null name.
	    MicroTracker mt = MicroTracker.sharedInstance();
	    mt.trackScreen(screenName.getScreenName());
	}

	/**
	 * 画面表示された時のイベントを記録する
	 * @param screenData
	 * @param metadata
	 * @return
	 */
	public static TrackableEvent trackDisplayForScreen(final TrackableScreenData screenData, final HashMap<String, Object> metadata)  {
	    // Stays null unless the screen has a display source and has not been reported yet.
	    TrackableEvent triggeredEvent = null;
	    
	    TrackableEvent displaySourceEvent = screenData.getDisplaySource();
	    // The flag is set before tracking, so any later call with the same screenData returns
	    // null; a screen object reports its display once.
	    if (displaySourceEvent != null && screenData.getHasDisplayedOnce() == false) {
	        screenData.setHasDisplayedOnce(true);

	        HashMap<String, Object> finalMetadata = new HashMap<String, Object>();

	        // ソースイベント
	        finalMetadata.put(MicroTracker.EVENT_METADATA_SOURCE_EVENT, displaySourceEvent);

	        // Merge order is screen metadata then caller metadata, so caller values override
	        // screen values with the same key.
	        if (screenData.getMetadata() != null) {
	            finalMetadata.putAll(screenData.getMetadata());
	        }

	        if (metadata != null) {
	            finalMetadata.putAll(metadata);
	        }

	        MicroTracker mt = MicroTracker.sharedInstance();
			// A disabled screen passes isEventSuppressed as true: the event is built and returned
			// but not sent.
			triggeredEvent = mt.trackEventCategory(MicroEventCategory.MICRO_EVENT_CATEGORY_UX,
													EVENT_ITEM_VIEW,
													EVENT_ACTION_DISPLAYED,
													screenData.getScreenName(),
													null,
													finalMetadata,
													!screenData.getIsEnabled(),
													screenData.getIsOptional());
	    }
	    return triggeredEvent;
	}

	/**
	 * 画面上のアイテムが表示された時のイベントを記録する
	 * @param itemData
	 * @param screenData
	 * @param metadata
	 * @return
	 */
	public static TrackableEvent trackDisplayForItem(final TrackableItemData itemData, final TrackableScreenData screenData, final HashMap<String, Object> metadata)  {
	    TrackableEvent triggeredEvent = null;
	    
	    TrackableEvent displaySourceEvent = itemData.getDisplaySource();
	    // Unlike trackDisplayForScreen there is no once-only check for items; each call with a
	    // display source reports again.
	    if (displaySourceEvent != null) {

	    	// Marks the screen as displayed, so a later trackDisplayForScreen with the same
	    	// screenData will not fire.
	    	screenData.setHasDisplayedOnce(true);

			HashMap<String, Object> finalMetadata = new HashMap<String, Object>();
	        
			// ソースイベント
	        finalMetadata.put(MicroTracker.EVENT_METADATA_SOURCE_EVENT, displaySourceEvent);
	        
			if (screenData.getMetadata() != null) {
			    finalMetadata.putAll(screenData.getMetadata());
			}
			
			if (itemData.getMetadata() != null) {
			    finalMetadata.putAll(itemData.getMetadata());
			}
			
			if (metadata != null) {
			    finalMetadata.putAll(metadata);
			}
			
			MicroTracker mt = MicroTracker.sharedInstance();
			// The item name is the label's item part, giving names like "Home - Banner displayed";
			// optional if either the screen or the item is optional.
			triggeredEvent = mt.trackEventCategory(MicroEventCategory.MICRO_EVENT_CATEGORY_UX, 
													itemData.getItemName(), 
													EVENT_ACTION_DISPLAYED,
													screenData.getScreenName(), 
													null, 
													finalMetadata, 
													!screenData.getIsEnabled(),
													(screenData.getIsOptional() || itemData.getIsOptional()));
	    }
	    return triggeredEvent;
	}

	/**
	 * EditTextのタップを登録する
	 * @param et
	 * @param screenData
	 * @param itemData
	 * @param itemName
	 */
	public static void trackTapForEditText(EditText et, final TrackableScreenData screenData, final TrackableItemData itemData, final String itemName) {
		// Replaces any touch listener already set on the view.
		et.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			
				// タップ時にイベントを登録
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Writes the name into the shared itemData on every press, so that object's
					// item name changes for all its other users too.
					itemData.setItemName(itemName);
					trackTapForItem(itemData, screenData, null);
				}
				
				// かならずfalseを返すこと
				return false;
			}
		});
	}
	
	/**
	 * 画面上のアイテムがタップされた時のイベントを記録する
	 * @param itemData
	 * @param screenData
	 * @param metadata
	 * @return
	 */
	public static TrackableEvent trackTapForItem(final TrackableItemData itemData, final TrackableScreenData screenData, final HashMap<String, Object> metadata) {
		return MicroTracker.sharedInstance().trackUXEventForItem(itemData, EVENT_ACTION_TAPPED, screenData, metadata);
	}

	
	/**
	 * Builds fresh screen and item objects with only their names set, so the tap event name is
	 * "screenName - itemName tapped".
	 */
	public static TrackableEvent trackTapForDialogButton(final String screenName, final String itemName)  {

		TrackableScreenData screenData = new TrackableScreenData();
		screenData.setScreenName(screenName);
		TrackableItemData itemData = new TrackableItemData();
		itemData.setItemName(itemName);
		return trackTapForItem(itemData, screenData, null);
	}
	
	/**
	 * スイッチ付きチェックボックスの変化を登録する
	 * @param cb
	 * @param screenData
	 * @param itemData
	 * @param itemName
	 */
	public static void trackStateSwitchForCheckBox(final CheckBox cb, final TrackableScreenData screenData, final TrackableItemData itemData, final String itemName) {
		// Replaces any existing checked-change listener; it fires on every change of checked
		// state, including calls to setChecked from code.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				itemData.setItemName(itemName);
				trackStateSwitchForItem(itemData, isChecked, screenData, null);
			}
		});
	}
		
	/**
	 * 画面上のスイッチアイテムの状態変化を記録する
	 * @param itemData
	 * @param state
	 * @param screenData
	 * @param metadata
	 * @return
	 */
	public static TrackableEvent trackStateSwitchForItem(final TrackableItemData itemData, final Boolean state, final TrackableScreenData screenData, final HashMap<String, Object> metadata)  {	
	    
	    MicroTracker mt = MicroTracker.sharedInstance();
	    // The Boolean is unboxed, so a null state throws NullPointerException.
	    return  mt.trackUXEventForItem(itemData, (state.booleanValue() ? EVENT_ACTION_SWITCHED_ON : EVENT_ACTION_SWITCHED_OFF), screenData, metadata);
	}
	
	/**
	 * 画面上のスクロールアイテムのスクロールを記録する
	 * @param itemData
	 * @param previousPage
	 * @param currentPage
	 * @param screenData
	 * @param metadata
	 * @return
	 */
	public static TrackableEvent trackScrollForItem(final TrackableItemData itemData, final Integer previousPage, final Integer currentPage, final TrackableScreenData screenData, final HashMap<String, Object> metadata) {
	    
	    // No event when the page did not change or either page is negative.
	    if (previousPage == currentPage || previousPage < 0 || currentPage < 0) {
	        return null;
	    }
	    
	    MicroTracker mt = MicroTracker.sharedInstance();
	    // Example: page 2 to 3 gives "scrolled forward", page 3 to 2 gives "scrolled back".
	    return mt.trackUXEventForItem(itemData, (currentPage > previousPage ? EVENT_ACTION_SCROLLED_FORWARD : EVENT_ACTION_SCROLLED_BACK), screenData, metadata);
	}
	

	/**
	 * セグメント上のアイテムが選択された時のイベントを記録する
	 * @param itemData
	 * @param selectedItemData
	 * @param screenData
	 * @param metadata
	 * @return
	 */
	public static TrackableEvent trackSegmentTapForItem(final TrackableItemData itemData, final TrackableItemData selectedItemData, final TrackableScreenData screenData, final HashMap<String, Object> metadata) {

		// The selected item's name becomes part of the action, so without a name there is nothing
		// to report and null is returned.
		String selectedItemName = selectedItemData.getItemName();
	    if (selectedItemName == null) {
	        return null;
	    }

	    MicroTracker mt =  MicroTracker.sharedInstance();
	    return mt.trackUXEventForItem(itemData,String.format(EVENT_ACTION_SELECTED_ITEM_FORMAT, selectedItemName), screenData, metadata);
	}

		
	/**
	 * 画面上のアイテムのコピー操作を記録する
	 * @param itemData
	 * @param screenData
	 * @param metadata
	 * @return
	 */
	public static TrackableEvent trackCopyForItem(final TrackableItemData itemData, final TrackableScreenData screenData, final HashMap<String, Object> metadata)  {	
	    
	    MicroTracker mt = MicroTracker.sharedInstance();
	    return mt.trackUXEventForItem(itemData, EVENT_ACTION_COPIED, screenData, metadata);
	}

	/**
	 * 画面上のアイテムの変更を記録する
	 * @param itemData
	 * @param screenData
	 * @param metadata
	 * @return
	 */
	public static TrackableEvent trackChangeForItem(final TrackableItemData itemData, final TrackableScreenData screenData, final HashMap<String, Object> metadata)  {	
	    
	    MicroTracker mt = MicroTracker.sharedInstance();
	    return  mt.trackUXEventForItem(itemData, EVENT_ACTION_CHANGED, screenData, metadata);
	}
	

	/**
	 * 画面上のアイテムの長押しを記録する
	 * @param itemData
	 * @param screenData
	 * @param metadata
	 * @return
	 */
	public static TrackableEvent trackLongPressForItem(final TrackableItemData itemData, final TrackableScreenData screenData, final HashMap<String, Object> metadata)  {	
	    
	    MicroTracker mt = MicroTracker.sharedInstance();
	    return  mt.trackUXEventForItem(itemData, EVENT_ACTION_LONG_PRESSED, screenData, metadata);
	}

	/**
	 * 画面上のアイテムのドラッグ操作を記録する
	 * @param itemData
	 * @param screenData
	 * @param metadata
	 * @return
	 */
	public static TrackableEvent trackDragForItem(final TrackableItemData itemData, final TrackableScreenData screenData, final HashMap<String, Object> metadata) {
	    
	    MicroTracker mt = MicroTracker.sharedInstance();
	    return mt.trackUXEventForItem(itemData, EVENT_ACTION_DRAGGED, screenData, metadata);
	}
	
	/**
	 * 画面上のアイテムの検証操作を記録する
	 * @param itemData
	 * @param screenData
	 * @param metadata
	 * @return
	 */
	public static TrackableEvent trackValidationForItem(final TrackableItemData itemData, final TrackableScreenData screenData, final HashMap<String, Object> metadata) {
	    
	    MicroTracker mt = MicroTracker.sharedInstance();
	    return mt.trackUXEventForItem(itemData, EVENT_ACTION_VALIDATED, screenData, metadata);
	}
	
	/**
	 * 画面上のアイテムの選択操作を記録する
	 * @param itemData
	 * @param screenData
	 * @param metadata
	 * @return
	 */
	public static TrackableEvent trackSelectionForItem(final TrackableItemData itemData, final TrackableScreenData screenData, final HashMap<String, Object> metadata) {
	    
	    MicroTracker mt = MicroTracker.sharedInstance();
	    return mt.trackUXEventForItem(itemData, EVENT_ACTION_SELECTED, screenData, metadata);
	}

	public static TrackableEvent trackCompletionForItem(final TrackableItemData itemData, final TrackableScreenData screenData, final HashMap<String, Object> metadata) {
	    
	    MicroTracker mt = MicroTracker.sharedInstance();
	    return mt.trackUXEventForItem(itemData, EVENT_ACTION_COMPLETED, screenData, metadata);
	}

	public static TrackableEvent trackCancellationForItem(final TrackableItemData itemData, final TrackableScreenData screenData, final HashMap<String, Object> metadata) {
	    
	    MicroTracker mt = MicroTracker.sharedInstance();
	    return mt.trackUXEventForItem(itemData, EVENT_ACTION_CANCELLED, screenData, metadata);
	}

	// ******** シングルトン
    public static MicroTracker sharedInstance() {
		// Lazily creates the single instance; every static entry point goes through here.
		if (instance == null) {
			instance = new MicroTracker();
		}
		
		return instance;
    }
    
	public void startSessionWithLaunchOptions(HashMap<String, Object> launchOptions) {
	}
    
	public static void initInstance(Context context) {
		// Creates the session only once, keyed with an app key decrypted by CipherUtil, then opens
		// it and uploads any queued data.
		if (localytics == null) {
			localytics = new LocalyticsSession(context, CipherUtil.decrypt("02e7ad306bb8ccf06804edc15157685fd2131162264065bb2599f2b4d03d12a86b4c25b7acb95000b7c3308c45351d0ff89fd7991e5e110f1b51a3b48f571ea3"));
			localytics.open();
			localytics.upload();
		}
		if (googleAnalytics == null) {
		}
	}
	
	/**
	 * セッションを停止する
	 */
	public void pauseSession() {
		// Closes the session first so the upload that follows includes the closed session.
		localytics.close();
		localytics.upload();
	}
	
	/**
	 * セッションを再開する
	 */
	public void resumeSession() {
		// Reopens the session and uploads; called on launch, foregrounding and activation.
		localytics.open();
		localytics.upload();
	}
	
	
	
	/**
	 * トラッキングイベントタイプから名前文字列を取得する
	 * @param category
	 * @return
	 */
	private String nameForCategory(MicroEventCategory category) {
	    
		String catName = null;
		// Only lifecycle and UX have names; any other category yields null and trackEventCategory
		// drops the event.
		switch (category) {
	        case MICRO_EVENT_CATEGORY_LIFE_CYCLE: {
	            catName = "Life Cycle";
	            break;
	        }
	        case MICRO_EVENT_CATEGORY_UX: {
	            catName = "UX";
	            break;
	        }
	        default:
	            break;
	    }
	    return catName;
	}

	/**
	 * 真偽値から文字列に変換する
	 * @param boolValue
	 * @return
	 */
	private String metadataValueForBool(Boolean boolValue) {
	    
	    // Unboxes, so a null Boolean throws; true gives "Yes" and false gives "No".
	    return (boolValue.booleanValue() ? "Yes" : "No");
	}

	/**
	 * 画像枚数をカウントして、区間で文字列に変換する
	 * @param count
	 * @return
	 */
	private String metadataValueForBucketWithCount(Integer count) {
	    
	    String value = null;
	    
	    // Buckets by inclusive upper bound: 0 or negative gives "0", 7 gives "6 to 10", 50 gives
	    // "21 to 50", 1001 gives "More than 1000".
	    if (count <= 0) {
	        value = "0";
	    }
	    else if (count <= 5) {
	        value = "1 to 5";
	    }
	    else if (count <= 10) {
	        value = "6 to 10";
	    }
	    else if (count <= 20) {
	        value = "11 to 20";
	    }
	    else if (count <= 50) {
	        value = "21 to 50";
	    }
	    else if (count <= 100) {
	        value = "51 to 100";
	    }
	    else if (count <= 500) {
	        value = "101 to 500";
	    }
	    else if (count <= 1000) {
	        value = "501 to 1000";
	    }
	    else {
	        value = "More than 1000";
	    }
	    
	    return value;
	}

	/**
	 * 公開／非公開設定を文字列に変換する
	 * @param privacy
	 * @return
	 */
	private String metadataValueForPrivacy(AlbumSharingAudience privacy) {
	    
	    String privacyValue = null;
	    
	    // The COUNT and UNKNOWN values fall to the default and report "Unconfigurable".
	    switch (privacy) {
	    	case ALBUM_SHARING_AUDIENCE_ONLY_ME:{
	    		privacyValue = "Private";
	            break;
	    	}
	        case ALBUM_SHARING_AUDIENCE_FRIENDS: {
	            privacyValue = "Friends Only";
	            break;
	        }
	        case ALBUM_SHARING_AUDIENCE_EVERYONE: {
	            privacyValue = "Public";
	            break;
	        }
	        default: {
	            privacyValue = "Unconfigurable";
	            break;
	        }
	    }
	    
	    return privacyValue;
	}

	
	/**
	 * 角度を文字列に変換する
	 * @param angle
	 * @return
	 */
	private String metadataValueForAngle(double angle) {
	    
		// Takes radians, converts to degrees and truncates toward zero: 0.5 becomes 28.65 and
		// reports "28", -0.5 reports "-28".
		return String.valueOf((int)Math.toDegrees(angle));
	}

	
	/**
	 * サイズ比率を文字列に変換する
	 * @param sizeRatio
	 * @return
	 */
	private String metadataValueForSizeRatio(EventMetadataSizeRatio sizeRatio) {
	    
	    String value = null;
	    
	    // The three ratios map to "1:1", "3:4" and "4:3"; any other value reports "Unknown".
	    switch (sizeRatio) {
	        case EVENT_METADATA_SIZE_RATIO1X1: {
	            value = "1:1";
	            break;
	        }
	        case EVENT_METADATA_SIZE_RATIO3X4: {
	            value = "3:4";
	            break;
	        }
	        case EVENT_METADATA_SIZE_RATIO4X3: {
	            value = "4:3";
	            break;
	        }
	        default:{
	            value = "Unknown";
	            break;
	        }
	    }
	    return value;
	}

	
	/**
	 * ブラーのタイプを文字列に変換する
	 * @param blurType
	 * @return
	 */
	private String metadataValueForBlurType(FilterBlurType blurType) {
	    
	    String value = null;
	    
	    // FILTER_BLUR_TYPE_COUNT is not matched and reports "Unknown".
	    switch (blurType) {
	        case FILTER_BLUR_TYPE_NONE: {
	            value = "None";
	            break;
	        }
	        case FILTER_BLUR_TYPE_RADIAL: {
	            value = "Radial";
	            break;
	        }
	        case FILTER_BLUR_TYPE_LINEAR: {
	            value = "Linear";
	            break;
	        }
	        default: {
	            value = "Unknown";
	            break;
	        }
	    }
	    return value;
	}
	
	
	/**
	 * イベント種別を文字列に変換する
	 * @param event
	 * @return
	 */
	private String metadataValueForTrackableEvent(TrackableEvent event) {
	    
	    // A source event is reported by its name, e.g. "Home - Settings tapped".
	    return event.getEventName();
	}
	
	
	/**
	 * 画面名とアイテムを組み合わせたタグを作成する
	 * @param itemName
	 * @param screenName
	 * @return
	 */
	private String labelForItemName(String itemName, String screenName) {
	    
	    String name = null;
	    
	    // Both names give "Screen - Item"; with one missing the other is used alone, and with both
	    // null the result is null.
	    if (itemName != null && screenName != null) {
	        name = String.format("%s - %s", screenName, itemName);
	    }
	    else {
	        name = (screenName != null ? screenName : itemName);
	    }
	    
	    return name;
	}
	
	
	/**
	 * 画面タグをトラッキング用に設定する
	 * @param screenName
	 */
	private void trackScreen(String screenName) {
	    // Null screen names are skipped so Localytics never receives a null tag.
	    if (screenName != null) {
	    	// Localytics
	    	localytics.tagScreen(screenName);
	    }
	}
	
	
	/**
	 * ライフサイクル系のイベントを記録する
	 * @param actionName
	 * @param metadata
	 * @return
	 */
	private TrackableEvent trackLifeCycleEventWithActionName(String actionName, HashMap<String, Object> metadata) {
	    	   
	    // Lifecycle events have no screen, so the label is the item alone and the events are never
	    // suppressed.
	    return trackEventCategory(MicroEventCategory.MICRO_EVENT_CATEGORY_LIFE_CYCLE,
	    								EVENT_ITEM_APP,
	    								actionName,
	                                    null,
	                                    null,
	                                    metadata,
	                                    false,
	                                    false);
	}

	
	/**
	 * 画面上のアイテムに対するUX系のイベントを記録する
	 * @param itemData
	 * @param actionName
	 * @param screenData
	 * @param metadata
	 * @return
	 */
	private TrackableEvent trackUXEventForItem(TrackableItemData itemData, String actionName, TrackableScreenData screenData, HashMap<String,Object> metadata) {
	    
		// Values are copied into a new map, leaving the source maps unchanged; screen, then item,
		// then caller metadata, so later maps win on duplicate keys.
		HashMap<String,Object> finalMetadata = new HashMap<String, Object>();
		
		if (screenData.getMetadata() != null) {
			finalMetadata.putAll(screenData.getMetadata());
	    }
		
		if (itemData.getMetadata() != null) {
			finalMetadata.putAll(itemData.getMetadata());
	    }

		if (metadata != null) {
			finalMetadata.putAll(metadata);
		}
		
	    // Suppressed when the screen is disabled; optional if either the screen or the item is
	    // optional.
	    return trackEventCategory(MicroEventCategory.MICRO_EVENT_CATEGORY_UX,
					    				itemData.getItemName(),
					    				actionName,
										screenData.getScreenName(),
										null,
										finalMetadata,
										!screenData.getIsEnabled(),
										(screenData.getIsOptional() || itemData.getIsOptional()));
	}
	
	
	/**
	 * トラッキングイベントを作成する（本処理）
	 * @param category
	 * @param itemName
	 * @param actionName
	 * @param screenName
	 * @param metric
	 * @param metadata
	 * @param isEventSuppressed
	 * @param isEventOptional
	 * @return
	 */
	private TrackableEvent trackEventCategory(MicroEventCategory category, 
											  String itemName, 
											  String actionName,
											  String screenName,
											  Integer metric,
											  HashMap<String, Object> metadata,
											  boolean isEventSuppressed,
											  boolean isEventOptional) {
	    
	    TrackableEvent event = null;   
		// A missing item or action name, or a category outside the range below COUNT, produces no
		// event and returns null.
		if (itemName == null || actionName == null || category.ordinal() < 0 || category.ordinal() >= MicroEventCategory.MICRO_EVENT_CATEGORY_COUNT.ordinal()) {
			return event;
		}
	    // UX events must belong to a screen; without a screen name nothing is built.
	    if (category == MicroEventCategory.MICRO_EVENT_CATEGORY_UX && screenName == null) {
	        return event;
	    }
	    
	    String catName = nameForCategory(category);
	    if (catName == null) {
	        return event;
	    }
		
	    String label = labelForItemName(itemName, screenName);
	    if (label == null) {
	        return event;
	    }
	    	    
	    // The event name joins label and action with a space, e.g. "Settings - Save tapped".
	    event = new TrackableEvent(String.format("%s %s", label, actionName));
	    
	    // if event is suppressed, don't actually track it
	    if (isEventSuppressed == false) {

	    	// When metadata is null, ldata stays null and null is passed as the attributes to both
	    	// services.
	    	Object value = null;
	    	Map<String, String> ldata = null;
	    	
			if (metadata != null) {
				// Localytics
				Iterator<Entry<String, Object>> itr = metadata.entrySet().iterator();
				// メタデータの詰め替え、キーのみコピーすると結局Objectの値のままなのでここで文字列化させる			
				ldata = new HashMap<String, String>(metadata.size());
				while (itr.hasNext()) {
					Entry<String, Object> e = itr.next();
					value = e.getValue();
					String key = e.getKey();
					if (value instanceof String) {
						// 文字列なのでそのまま
				        ldata.put(key, (String)value);
				        
					} else if (value instanceof Boolean) {
						if (key.equals(EVENT_METADATA_FLAG)
								|| key.equals(EVENT_METADATA_SECURE_FLAG)
								|| key.equals(EVENT_METADATA_COPY_PHOTOS_FLAG)
								|| key.equals(EVENT_METADATA_LOCATION_FLAG)
								|| key.equals(EVENT_METADATA_PASSWORD_FLAG)
								|| key.equals(EVENT_METADATA_COMMENT_FLAG)
								|| key.equals(EVENT_METADATA_OVERWRITE_FLAG)) {
							// フラグを文字列化
							ldata.put(key, metadataValueForBool((Boolean) value));
						}

					} else if (value instanceof Integer) {
						if (key.equals(EVENT_METADATA_PHOTO_COUNT)
								|| key.equals(EVENT_METADATA_ALBUM_COUNT)
								|| key.equals(EVENT_METADATA_FAILED_PHOTO_COUNT)) {
							// 写真枚数、アルバム数を文字列化
					        ldata.put(key, metadataValueForBucketWithCount((Integer)value));
					        
						}

					} else if (value instanceof AlbumSharingAudience) {
						if (key.equals(EVENT_METADATA_PRIVACY)) {
							// 公開状態を文字列化
					        ldata.put(key, metadataValueForPrivacy((AlbumSharingAudience)value));
					        
						}

					} else if (value instanceof EventMetadataSizeRatio) {
						if (key.equals(EVENT_METADATA_SIZE)) {
							// サイズを文字列化
					        ldata.put(key, metadataValueForSizeRatio((EventMetadataSizeRatio)value));
					        
						}

					} else if (value instanceof FilterBlurType) {
						if (key.equals(EVENT_METADATA_BLUR_TYPE)) {
							// ブラータイプを文字列化
					        ldata.put(key, metadataValueForBlurType((FilterBlurType)value));
					    }
						
					} else if (value instanceof Double) {
						if (key.equals(EVENT_METADATA_ANGLE)) {
							// 角度を文字列化
							ldata.put(key, metadataValueForAngle((Double)value));
						}
						
					} else if (value instanceof Error) {
						// Error values under the error key are never copied into the sent
						// attributes.
						if (key.equals(EVENT_METADATA_ERROR)) {
							// エラー値は送らない
						}
						
					} else if (value instanceof TrackableEvent) {
						if (key.equals(EVENT_METADATA_SOURCE_EVENT)) {
							// ソースイベントを文字列化
							ldata.put(key, metadataValueForTrackableEvent((TrackableEvent)value));
						}
					}
				}
			}
	        
	        // Localytics
	        localytics.tagEvent(event.getEventName(), ldata);
	        // Leanplum
	        Leanplum.track(event.getEventName(), ldata);
	    }
	      
	    return event;
	}
	
	
	// ******** 列挙型
	
	enum FilterBlurType {
	    FILTER_BLUR_TYPE_NONE,
	    FILTER_BLUR_TYPE_RADIAL,
	    FILTER_BLUR_TYPE_LINEAR,
	    /**
	     * Not named by metadataValueForBlurType, so it reports "Unknown".
	     */
	    FILTER_BLUR_TYPE_COUNT,
	};
	
	/**
	 * Ratio values converted by metadataValueForSizeRatio when stored under the "Size" key.
	 */
	enum EventMetadataSizeRatio {
	    EVENT_METADATA_SIZE_RATIO1X1,
	    EVENT_METADATA_SIZE_RATIO3X4,
	    EVENT_METADATA_SIZE_RATIO4X3,
	};

	/**
	 * アルバムの公開設定の列挙型
	 */
	enum AlbumSharingAudience {
	    /**
	     * シェアされてない物 静的公開　※アルバム公開に使ってはいけない
	     */
	    ALBUM_SHARING_AUDIENCE_ONLY_ME,
	    /**
	     * フレンドのみ - 静的公開　※アルバム公開に使ってはいけない
	     */
	    ALBUM_SHARING_AUDIENCE_FRIENDS,
	    /**
	     * みんなに公開 - 静的公開　※アルバム公開に使ってはいけない
	     */
	    ALBUM_SHARING_AUDIENCE_EVERYONE,
	    /**
	     * カウント
	     */
	    ALBUM_SHARING_AUDIENCE_COUNT,
	    /**
	     * 不正な値.
	     */
	    ALBUM_SHARING_AUDIENCE_UNKNOWN  
	}	

}
