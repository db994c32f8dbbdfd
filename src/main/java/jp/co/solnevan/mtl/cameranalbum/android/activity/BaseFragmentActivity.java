/*
 * Base activity that the app's screens extend to share startup, logging, skin and pending-action
 * handling. Creation stores the application context and AppData, can inflate a layout and find the
 * common navigation bar, deletes the shared thumbnail file, and builds analytics, logger and
 * screen tracking data. Resume tracks the first display once, reports a return from the background
 * flagged in onUserLeaveHint, may start a media rescan, and opens link-share, restore or passcode
 * screens requested through stored preferences. A tap flag in AppData, cleared by
 * startActivityForResult and set again on focus, limits launches, while focus changes also apply
 * the skin.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leanplum.activities.LeanplumFragmentActivity;

import java.io.File;

import jp.co.solnevan.mtl.cameran.common.android.util.GoogleAnalyticsUtil;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumConformActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumCustomizeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumDetailActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumFolderActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumNameActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumShareSelectActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumShareShakeConformActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumShareUrlConformActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumShareUrlReceiveActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumSkin;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.PhotoEditCommentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.PhotoEditDateTimeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.PhotoEditLocationActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.PhotoEditPhotoActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.SearchWebImageActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.OthersOptionUrlBackupReceiveActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.OthersShakeRecevieActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.SkinActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.SkinDecideActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.SkinDetailActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.task.SearchAlbumImageInsertToDbTask;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;
import jp.co.solnevan.mtl.cameranalbum.android.util.MicroTracker;
import jp.co.solnevan.mtl.cameranalbum.android.util.SendLogUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.SkinUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableEvent;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableItemData;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableScreenData;
import jp.co.solnevan.mtl.userlog.MTLUserLogger;

/**
 * 
 * FragmentActivity基本クラス
 * 
 */
public class BaseFragmentActivity extends LeanplumFragmentActivity {
    
    /** Context */
    protected Context appContext;
    
    /** アプリケーションデータ */
    protected AppData appData;
    
    /** Google Analytics */
    protected GoogleAnalyticsUtil googleAnalytics;
    
    /** UserLogger*/
    protected MTLUserLogger logger;
    
    /** バックグランド判断フィールド */
    private boolean isBackground;
    
    /** データ送信（初回表示ログ） */
    private boolean isSendFirstDisplayLog;
    
    /** 共通ナビゲーション */
    protected RelativeLayout barLayout;
    
    /** 共通ナビゲーション-Menu */
    protected ImageButton menuButton;
    
    /** 共通ナビゲーション-Back */
    protected ImageButton backButton;
    
    /** 共通ナビゲーション-Close */
    protected ImageButton closeButton;
    
    /** 共通ナビゲーション-Done */
    protected Button doneButton;
    
    /** 共通ナビゲーション-Title */
    protected TextView titleText;
    
    /** 画面ログ */
    protected TrackableScreenData screenData;
    
    /** アイテムログ */
    protected TrackableItemData itemData;

    /** スキンデータ */
    private String currentSkin;
    
    /**
     * Used by subclasses without the shared navigation bar, so the bar fields stay null here,
     * unlike in the two-argument overload.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.appContext = this.getApplicationContext();
        this.appData = (AppData) this.getApplication();

        // 共有サムネイルファイル削除
        File file = new File(Const.SHARE_THMBNAIL_FILE);
        // The result of delete is ignored, so a missing thumbnail file is not an error; both
        // overloads clear it on every creation.
        file.delete();

        // Must run after appContext is set, because initLog builds the analytics, logger and
        // tracker from it.
        this.initLog();
    }

    /**
     * onCreate
     * @param savedInstanceState savedInstanceState
     * @param layout layout resource id
     */
    protected void onCreate(Bundle savedInstanceState, int layout) {
        // Calls the framework onCreate rather than the one-argument overload, so the shared steps
        // are repeated below; setContentView has to come before the findViewById calls.
        super.onCreate(savedInstanceState);
        this.setContentView(layout);
        this.appContext = this.getApplicationContext();
        this.appData = (AppData) this.getApplication();

        this.barLayout = (RelativeLayout)this.findViewById(R.id.common_navibation_bar);
        // Layouts without the common bar leave menuButton, backButton, closeButton, doneButton and
        // titleText null, so subclasses must check them before use.
        if ( this.barLayout != null ) {
            this.menuButton = (ImageButton)barLayout.findViewById(R.id.common_navigation_bar_menu_imagebutton);
            this.backButton = (ImageButton)barLayout.findViewById(R.id.common_navigation_bar_back_imagebutton);
            this.closeButton = (ImageButton)barLayout.findViewById(R.id.common_navigation_bar_close_imagebutton);
            this.doneButton = (Button)barLayout.findViewById(R.id.common_navigation_bar_right_imagebutton);
            this.titleText = (TextView)barLayout.findViewById(R.id.common_navigation_bar_title_textview);
        }

        // 共有サムネイルファイル削除
        File file = new File(Const.SHARE_THMBNAIL_FILE);
        file.delete();

        this.initLog();
    }

    /**
     * init Log
     */
    private void initLog(){
        // Each activity instance gets its own analytics object, whose session onDestroy stops.
        this.googleAnalytics = new GoogleAnalyticsUtil(this.appContext);
        this.logger = MTLUserLogger.getInstance(this.appContext);
        MicroTracker.initInstance(this.appContext);

        // 初期化
        this.screenData = new TrackableScreenData();
        // getScreenName returns null for any subclass it does not list, and that null becomes the
        // tracked screen name.
        screenData.setScreenName( this.getScreenName() );
        // 画面遷移元
        Intent intent = this.getIntent();
        // The caller passes the screen it came from as a serializable TrackableEvent extra;
        // without that extra the display source stays unset.
        if ( intent != null && intent.hasExtra("E_SCREENDATA_DISPLAYSOURCE")) {
            TrackableEvent displaySource = (TrackableEvent)intent.getSerializableExtra("E_SCREENDATA_DISPLAYSOURCE");
            this.screenData.setDisplaySource( displaySource );
        }

        // アイテム
        this.itemData = new TrackableItemData();

        // ログ送信
        SendLogUtil.viewControllerDidAppear(this.googleAnalytics,this.logger, this.getClass() );
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only on gaining focus: the security timeout is restarted and taps are enabled again,
        // which undoes the block set by startActivityForResult once this screen is back in front.
        if ( hasFocus ) {
            this.appData.openSecurityTimeout(this);
            this.appData.setIsTapAble(true);

            // AlbumFolderActivity never has a skin applied here.
            if ( !(this instanceof AlbumFolderActivity)) {
                // An AlbumSkin screen with a non-null album skin id uses that skin and returns
                // before the global skin is read; a null id falls through to the global skin from
                // preferences.
                if ( this instanceof AlbumSkin ) {
                    String skinId = ((AlbumSkin)this).getAlbumSkinId();
                    if ( skinId != null ) {
                        // currentSkin remembers the last applied id, so SkinUtil.setSkin runs only
                        // on first focus (field still null) or when the id differs.
                        if ( this.currentSkin== null || !this.currentSkin.equals(skinId)) {
                            this.currentSkin = skinId;
                            SkinUtil.setSkin(this, this.currentSkin);
                        }
                        return;
                    }
                }

                // This local variable shadows the field of the same name; the field is updated
                // from it on the next lines.
                String currentSkin = SharedPreferencesHelper.getCurrentSkin(this.appContext);
                // Same change test as above, so returning from a screen where the user picked
                // another skin reapplies it, while an unchanged skin is not reapplied.
                if ( this.currentSkin== null || !this.currentSkin.equals(currentSkin)) {
                    this.currentSkin = currentSkin;

                    SkinUtil.setSkin(this, this.currentSkin);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; onPause stores the pause time through setLastTimeout.
        this.appData.openSecurityTimeout(this);
        // Restores appContext if it is null before it is used below.
        if ( this.appContext == null ) {
            this.appContext = this.getApplicationContext();
        }
        MicroTracker.initInstance(this.appContext);

        // データ送信（初回表示ログ）
        if (!this.isSendFirstDisplayLog) {
            this.isSendFirstDisplayLog = true;
            MicroTracker.trackScreen(this.screenData);
            MicroTracker.trackDisplayForScreen(this.screenData, null);
        }

        // 立ち上がり
        if ( this.isBackground ) {
            this.isBackground = false;

            // ログ送信
            SendLogUtil.applicationDidFinishLaunching(this.googleAnalytics, this.logger);
            MicroTracker.applicationDidBecomeActive();
        }

        // external media
        boolean connectingMedia = SharedPreferencesHelper.getConnectingdMedia(this.appContext);
        boolean reloadMedia = SharedPreferencesHelper.getReloadMedia(this.appContext);
        // The rescan needs no media connecting and a reload requested; SplashActivity and a scan
        // already running skip it, and the reload flag is cleared only once the task starts, so a
        // skipped request is tried again on a later resume.
        if ( !connectingMedia && reloadMedia ) {
            if(!(this instanceof SplashActivity) && !this.appData.getIsScaningFile()){
                SearchAlbumImageInsertToDbTask task = new SearchAlbumImageInsertToDbTask(this,false);
                task.doExecute();
                SharedPreferencesHelper.setReloadMedia(this.appContext,false);
            }
        }

        // The three pending-action checks read values kept in preferences and open their screen
        // when one is set; none of them run while SplashActivity is showing.
        if ( !(this instanceof SplashActivity) ) {
            this.autoUrlRecevie();

            this.autoRestoreRecevie();
            
            this.autoResetPasscode();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the openSecurityTimeout calls made on resume and on focus.
        this.appData.setLastTimeout(System.currentTimeMillis());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // ログ送信終了
        this.googleAnalytics.stopSession();

        // clean up views
        CommonUtils.cleanupView(this.findViewById(android.R.id.content));
        // Cleared after view cleanup, so getAppContext returns null from this point on.
        this.appContext = null;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // アプリケーションがバックグランドに回ったかどうか
        if ( CommonUtils.isApplicationBroughtToBackground(this.appContext)) {
            // Only when the check reports the whole app going to the background, not merely this
            // activity being left for another one.
            MicroTracker.applicationDidEnterBackground();
            this.isBackground = true;
        }
    }

    @Override
    public void startActivity(Intent intent){
        // Plain starts are passed through without the tap-flag check that startActivityForResult
        // applies.
        super.startActivity(intent);

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Acts as a repeat-launch guard: the first call clears the flag and launches, and later
        // calls are dropped without notice until focus or a pending-action method sets it true
        // again. Example: two quick taps on a button that starts the same screen launch it once.
        if (appData.getIsTapAble()) {
            this.appData.setIsTapAble(false);
            super.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * GoogleAnalyticsUtilを取得する
     * @return googleAnalytics googleAnalytics
     */
    public GoogleAnalyticsUtil getGoogleAnalyticsUtil() {
        return this.googleAnalytics;
    }

    /**
     * MTLUserLoggerを取得する
     * @return logger logger
     */
    public MTLUserLogger getMtlUserLogger() {
        return this.logger;
    }

    /**
     * URL共有受信画面を表示する
     */
    private void autoUrlRecevie() {
        String shareId = SharedPreferencesHelper.getShareUrlReceiveId(this.appContext);
        String sharePassword = SharedPreferencesHelper.getShareUrlReceivePsw(this.appContext);
        // Relies on the preference getter returning a non-null value; an empty id means no pending
        // link.
        if (!shareId.equals("")) {
            // Taps are enabled first so the gated startActivityForResult below is not dropped.
            this.appData.setIsTapAble(true);
            // Both values are cleared before launching, so a received link opens its screen once.
            SharedPreferencesHelper.setShareUrlReceiveId(this.appContext, "");
            SharedPreferencesHelper.setShareUrlReceivePsw(this.appContext, "");
            Intent intent = new Intent(this.appContext, AlbumShareUrlReceiveActivity.class);
            intent.putExtra("E_SHARE_URL_ID", shareId);
            intent.putExtra("E_SHARE_URL_PSW", sharePassword);
            intent.setAction("android.intent.action.VIEW");
            startActivityForResult(intent, 1061);
        }
    }

    /**
     * サーバ データ復元
     */
    private void autoRestoreRecevie() {
        String backupId = SharedPreferencesHelper.getUrlBackupId(this.appContext);
        if (!backupId.equals("")) {
            this.appData.setIsTapAble(true);
            // Cleared before launching, so the restore screen opens once for each stored id.
            SharedPreferencesHelper.setUrlBackupId(this.appContext,"");
            Intent intent = new Intent(this.appContext, OthersOptionUrlBackupReceiveActivity.class);
            intent.putExtra("E_RESTORE_BACKUP_ID", backupId);
            intent.setAction("android.intent.action.VIEW");
            startActivityForResult(intent, 1069);
        }
    }
    
    /**
     * サーバ パスコード再設定
     */
    private void autoResetPasscode() {
        String requestCode = SharedPreferencesHelper.getServerPasscodeRequestCode(this.appContext);
        if (!requestCode.equals("")) {
            // Unlike the other two checks, the request code is not cleared here, so the passcode
            // screen opens on every resume while it stays non-empty; startActivity is used, which
            // skips the tap flag.
            this.appData.setIsTapAble(true);
            Intent intent = new Intent(this.appContext, PassCodeActivity.class);
            intent.setAction("android.intent.action.VIEW");
            startActivity(intent);
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            // volume down key
            case 25:
                // Key code 25 is the volume-down key; it passes the app context to
                // CommonUtils.killProcess, and every key, this one included, still goes on to the
                // superclass below.
                CommonUtils.killProcess(this.appContext);
                break;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * バックグランドかどうかを判断する
     * @return isBackground
     */
    public boolean isBackground() {
        return this.isBackground;
    }
    
    /**
     * @return the appContext
     */
    public Context getAppContext() {
        return this.appContext;
    }
    
    /**
     * @return the screenData
     */
    public TrackableScreenData getScreenData() {
        return screenData;
    }
    
    /**
     * @param screenData the screenData to set
     */
    public void setScreenData(TrackableScreenData screenData) {
        this.screenData = screenData;
    }
    
    /**
     * @return the itemData
     */
    public TrackableItemData getItemData() {
        return itemData;
    }
    
    /**
     * @param itemData the itemData to set
     */
    public void setItemData(TrackableItemData itemData) {
        this.itemData = itemData;
    }

    /**
     * <p>画面名を取得する</p>
     * @return 画面名
     */
    public String getScreenName() {
        // 画面効果測定データ
        String screenName = null;
        // Checks run in this order on the runtime type, so a class matching more than one test
        // gets the first name; unlisted activities return null.
        if ( this instanceof TutorialActivity ) {
            screenName = "Tutorials";
        }
        else if ( this instanceof AlbumNameActivity ) {
            screenName = "Album Create Info";
        }
        else if ( this instanceof AlbumConformActivity ) {
            // アルバム編集のモード取得
            Bundle bundle = this.getIntent().getExtras();
            int mode;
            if ( bundle == null ) {
                mode = 0;
            }
            else {
                // getInt gives 0 for a missing key, so a missing bundle or key both give mode 0,
                // which falls to the default create-completion name, as do modes 5 and 6.
                mode = bundle.getInt("E_CONFORM_MODE");
            }

            switch (mode) {
                case 1:
                    screenName = "Albums Delete Completion";
                    break;
                case 2:
                    screenName = "Album Add Photos Completion";
                    break;
                case 3:
                    screenName = "Photos Recycle Completion";
                    break;
                case 4:
                    // The checked image count picks singular or plural: 1 gives Photo Move
                    // Completion, and 3 gives Photos Move Completion.
                    screenName = this.appData.getCheckedImageListNumber() == 1 ? "Photo Move Completion" : "Photos Move Completion";
                    break;
                case 7:
                    screenName = "Photos Secure Completion";
                    break;
                default:
                    screenName = "Album Create Completion";
                    break;
            }
        }
        else if ( this instanceof AlbumFolderActivity ) {
            screenName = "Photos Selection";
            
        }
        else if ( this instanceof AlbumCustomizeActivity ) {
            screenName = "Album Edit";   
        }
        else if ( this instanceof SkinActivity ) {
            screenName = "Skin Selection";   
        }
        else if ( this instanceof SkinDecideActivity ) {
            screenName = "Skin Selection Completion";   
        }
        else if ( this instanceof AlbumShareSelectActivity ) {
            screenName = "Album Share";   
        }
        else if ( this instanceof AlbumShareUrlConformActivity ) {
            screenName = "Album Link Sharing";   
        }
        else if ( this instanceof AlbumShareUrlReceiveActivity ) {
            screenName = "Album Link Accept";   
        }
        else if ( this instanceof AlbumShareShakeConformActivity ) {
            screenName = "Album Shake Sharing";   
        }
        else if ( this instanceof OthersShakeRecevieActivity ) {
            screenName = "Album Shake Accept";   
        }
        else if ( this instanceof PassCodeActivity ) {
            screenName = "Passcode Input";   
        }
        else if ( this instanceof SkinDetailActivity ) {
            screenName = "Skin Details";   
        }
        else if ( this instanceof AlbumDetailActivity ) {
            screenName = "Photo Details";   
        }
        else if ( this instanceof PhotoEditCommentActivity ) {
            screenName = "Photo Comment Edit";   
        }
        else if ( this instanceof PhotoEditDateTimeActivity ) {
            screenName = "Photo Date Edit";   
        }
        else if ( this instanceof PhotoEditLocationActivity ) {
            screenName = "Photo Location Edit";   
        }
        else if ( this instanceof PhotoEditPhotoActivity ) {
            screenName = "Photo Crop";   
        }
        else if ( this instanceof SearchWebImageActivity ) {
            screenName = "Web Photo Search";   
        }
        
        return screenName;
    }
}
