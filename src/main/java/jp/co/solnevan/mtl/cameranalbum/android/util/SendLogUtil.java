/*
 * Turns app events such as launch, foreground and background, rating prompts, invitations,
 * sharing, skin selection, screen views and KPI actions into two log records: a
 * GoogleAnalyticsUtil event and an MTLUserLogger stamp. Each public event method fixes a numeric
 * category, an action string and sometimes a label or count, then passes them to the six-argument
 * sendLog. That method resolves the category name, sends the analytics event and builds the option
 * map for the stamp. The class holds only constants. The six-argument path dereferences both
 * tracker objects, so callers must pass non-null instances.
 */
package jp.co.solnevan.mtl.cameranalbum.android.util;

import java.util.HashMap;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.common.android.util.GoogleAnalyticsUtil;
import jp.co.solnevan.mtl.userlog.MTLUserLogger;

/**
 * ログユーティリティクラス
 *
 */
public class SendLogUtil {

    /**
     * Category codes. getStampStr maps each code to a readable name for analytics, and sendLog
     * uses the decimal code itself as the stamp key.
     */
    private static final int LIFE_CYCLE = 11;
    private static final int RATE_ALERT = 12;
    private static final int INVITATION = 13;
    private static final int UNLOCK_SKIN_SHARE = 14;
    private static final int SHARE_ALBUM = 15;
    private static final int SHARE_PHOTO = 16;
    private static final int SELECTED_SKIN = 17;
    private static final int VIEW = 18;
    private static final int KPI_ACTION = 19;

    /**
     * Keys of the option map that sendLog passes with each stamp.
     */
    public static final String CATEGORY = "Category";
    public static final String ACTION = "Action";
    public static final String LABEL = "Label";
    public static final String VALUE = "Value";
    public static final String DEVICE_ID = "DeviceID";
    public static final String DEVICE_PUSH_TOKEN = "DevicePushToken";

    /**
     * アプリ起動
     * */
    public static void applicationDidFinishLaunching(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger){
        // A launch produces two stamps: the full category-11 stamp from this call and a bare
        // numeric stamp from the next line.
        sendLog(googleAnalytics, logger, LIFE_CYCLE, "Launched", "withOption");
        // The bare stamps use 1, 2 and 3 for launch, foreground and background. These numbers are
        // separate from the 11–19 category codes, and the stamps carry no option map.
        sendLog(logger, 1);
    }

    /**
     * アプリのフォアグランド
     * */
    public static void applicationDidBecomeActive(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger){
        sendLog(googleAnalytics, logger, LIFE_CYCLE, "EnterForeground");
        sendLog(logger, 2);
    }

    /**
     * アプリのバックグランド
     * */
    public static void applicationWillResignActive(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger){
        sendLog(googleAnalytics, logger, LIFE_CYCLE, "ResignActivated");
        sendLog(logger, 3);
    }

    /**
     * URLスキームでアプリ起動
     * */
    public static void applicationWillOpenURLScheme(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger){
        // Unlike launch, foreground and background, this path sends no bare numeric stamp.
        sendLog(googleAnalytics, logger, LIFE_CYCLE, "Launched", "UrlScheme");
    }

    /**
     * プッシュ通知でアプリ起動
     * */
    public static void applicationDidRegisterForRemoteNotifications(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger){
        sendLog(googleAnalytics, logger, LIFE_CYCLE, "Launched", "RemoteNotification");
    }

    /**
     * プッシュ通知でアプリ起動
     * */
    public static void applicationDidReceiveRemoteNotification(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger){
        sendLog(googleAnalytics, logger, LIFE_CYCLE, "Launched", "RemoteNotification");
    }

    /**
     * 評価の案内画面が表示
     * */
    public static void appiraterDidDisplayAlert(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger){
        sendLog(googleAnalytics, logger, RATE_ALERT, "DidDisplayAlert");
    }

    /**
     * 評価の案内でNoを押す
     * */
    public static void appiraterDidDeclineToRate(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger){
        sendLog(googleAnalytics, logger, RATE_ALERT, "PressBtn", "DeclineToRate");
    }

    /**
     * 評価の案内でYESを押す
     * */
    public static void appiraterDidOptToRate(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger){
        sendLog(googleAnalytics, logger, RATE_ALERT, "DidDisplayAlert", "OptToRate");
    }

    /**
     * 評価するか否かの案内画面で、後でを押す
     * */
    public static void appiraterDidOptToRemindLater(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger){
        sendLog(googleAnalytics, logger, RATE_ALERT, "DidDisplayAlert", "OptToRemindLater");
    }

    /**
     * 共有アクティビティの表示
     * */
    public static void invitationWillStartWithActivity(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger, String activityType){
        // A null activity type sends nothing to either tracker. Every method here that takes a
        // label string guards it the same way.
        if(activityType != null) sendLog(googleAnalytics, logger, INVITATION, "InvitationStart", activityType);
    }

    /**
     * フレンド招待完了
     * */
    public static void invitationDidCompleteWithActivity(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger, String activityType){
        if(activityType != null) sendLog(googleAnalytics, logger, INVITATION, "InvitationDone", activityType);
    }

    /**
     * アンロックスキンの共有アクティビティの表示
     * */
    public static void skinWillUnlockWithActivity(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger, String activityType){
        if(activityType != null) sendLog(googleAnalytics, logger, UNLOCK_SKIN_SHARE, "ShareStart", activityType);
    }

    /**
     * アンロックスキンの共有完了
     * */
    public static void skinDidUnlockWithActivity(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger, String activityType){
        if(activityType != null) sendLog(googleAnalytics, logger, UNLOCK_SKIN_SHARE, "ShareDone", activityType);
    }

    /**
     * アンロックスキンを提供するアプリのインストール表示
     * */
    public static void skinWillUnlockWithAppURLScheme(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger, String URLScheme){
        if(URLScheme != null) sendLog(googleAnalytics, logger, UNLOCK_SKIN_SHARE, "InstallStart", URLScheme);
    }

    /**
     * アンロックスキンを提供するアプリのインストール完了
     * */
    public static void skinDidUnlockWithAppURLScheme(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger, String URLScheme){
        if(URLScheme != null) sendLog(googleAnalytics, logger, UNLOCK_SKIN_SHARE, "InstallDone", URLScheme);
    }

    /**
     * 画面遷移時のログ
     * */
    public static <T> void viewControllerDidAppear(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger, Class<T> viewClass){
        if(viewClass != null) {
            String className = viewClass.getName();
            // For a nested class, getName separates names with '$', so the text after the last dot
            // keeps the Outer$Inner form. With no dot, lastIndexOf returns -1 and the whole name
            // is kept.
            className = className.substring(className.lastIndexOf(".")+1, className.length());
            // The action is the fully qualified name from getName. Because the category is VIEW,
            // sendLog also passes this name to trackPageView.
            sendLog(googleAnalytics, logger, VIEW, viewClass.getName());
        }
    }

    /**
     * リンク共有の開始
     * */
    public static void shareAlbumStartedViaLinkAlbum(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger){
        sendLog(googleAnalytics, logger, SHARE_ALBUM, "ShareStart", "GroupSharing");
    }

    /**
     * シェイク共有の開始
     * */
    public static void shareAlbumStartedViaShakeAlbum(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger){
        sendLog(googleAnalytics, logger, SHARE_ALBUM, "ShareStart", "ShakeSharing");
    }

    /**
     * フェースブック共有の開始
     * */
    public static void shareAlbumStartedViaFacebookAlbum(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger){
        sendLog(googleAnalytics, logger, SHARE_ALBUM, "ShareStart", "FacebookSharing");
    }

    /**
     * 共有リンクURLのチェック完了
     * */
    public static void shareAlbumWillShareLinkAlbumURL(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger){
        // With no label, the label reaches trackEvent as null and appears in the stamp map as an
        // empty string.
        sendLog(googleAnalytics, logger, SHARE_ALBUM, "ShareStart");
    }

    /**
     * リンク共有の完了
     * */
    public static void shareAlbumDidShareLinkAlbumURLWithActivity(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger, String activityType){
        if(activityType != null) sendLog(googleAnalytics, logger, SHARE_ALBUM, "ShareDone", activityType);
    }

    /**
     * 写真共有の開始
     * */
    public static void sharePhotoWillStart(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger){
        sendLog(googleAnalytics, logger, SHARE_PHOTO, "ShareStart");
    }

    /**
     * 写真共有のアクティビティの表示
     * */
    public static void sharePhotoWillStartWithActivity(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger, String activityType){
        if(activityType != null) sendLog(googleAnalytics, logger, SHARE_PHOTO, "ShareStart", activityType);
    }

    /**
     * 写真共有の完了
     * */
    public static void sharePhotoDidCompleteWithActivity(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger, String activityType){
        if(activityType != null) sendLog(googleAnalytics, logger, SHARE_PHOTO, "ShareDone", activityType);
    }

    /**
     * スキン選択の完了
     * */
    public static void skinDidSelectSkinID(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger, String skinID){
        if(skinID != null) sendLog(googleAnalytics, logger, SELECTED_SKIN, "SelectSkin", skinID);
    }

    /**
     * KPI ウォークスルー開始
     * */
    public static void KPIWalkThroughWillStart(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger){
        sendLog(googleAnalytics, logger, KPI_ACTION, "WalkThrough", "Start");
    }

    /**
     * KPI ウォークスルー完了
     * */
    public static void KPIWalkThroughDidComplete(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger){
        sendLog(googleAnalytics, logger, KPI_ACTION, "WalkThrough", "Done");
    }

    /**
     * アルバムの作成
     * */
    public static void KPIAlbumDidCreate(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger){
        sendLog(googleAnalytics, logger, KPI_ACTION, "Album", "create");
    }

    /**
     * アルバムのロック
     * */
    public static void KPISecurityDidLockAlbum(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger){
        sendLog(googleAnalytics, logger, KPI_ACTION, "Security", "LockAlbum");
    }

    /**
     * アルバムのアンロック
     * */
    public static void KPISecurityDidUnlockAlbum(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger){
        sendLog(googleAnalytics, logger, KPI_ACTION, "Security", "UnlockAlbum");
    }

    /**
     * ロックアルバムの表示
     * */
    public static void KPISecurityDidShowLockedAlbums(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger){
        sendLog(googleAnalytics, logger, KPI_ACTION, "Security", "ShowSecurityAlbum");
    }

    /**
     * リンク共有の完了
     * @param photoCount 写真の枚数
     * */
    public static void KPIAlbumShareDidCompleteLinkSharingWithPhotoCount(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger, int photoCount){
        // photoCount becomes the analytics event value and, as a decimal string, the stamp's Value
        // entry. For example, 5 photos gives value 5 and Value "5".
        sendLog(googleAnalytics, logger, KPI_ACTION, "AlbumShare", "URL", photoCount);
    }

    /**
     * シェイク共有の完了
     * @param photoCount 写真の枚数
     * */
    public static void KPIAlbumShareDidCompleteShakeSharingWithPhotoCount(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger, int photoCount){
        sendLog(googleAnalytics, logger, KPI_ACTION, "AlbumShare", "Shake", photoCount);
    }

    /**
     * フェイスブック投稿の完了
     * @param photoCount 写真の枚数
     * */
    public static void KPIAlbumShareDidCompleteFacebookSharingWithPhotoCount(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger, int photoCount){
        sendLog(googleAnalytics, logger, KPI_ACTION, "AlbumShare", "Facebook", photoCount);
    }

    /**
     * アルバムの投稿完了
     * @param activityType アクティビティType
     * @param photoCount 写真の枚数
     * */
    public static void KPIAlbumShareDidCompleteWithActivityType(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger, String activityType, int photoCount){
        if(activityType != null) sendLog(googleAnalytics, logger, KPI_ACTION, "AlbumShare", activityType, photoCount);
    }

    /**
     * 写真の投稿完了
     * @param activityType アクティビティType
     * */
    public static void KPIPhotoShareDidCompleteWithActivityType(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger, String activityType){
        if(activityType != null) sendLog(googleAnalytics, logger, KPI_ACTION, "PhotoShare", activityType);
    }

    /**
     * アプリ間移動するときに呼ばれる
     * @param partnerApplicationID アプリID
     * */
    public static void KPIAppToAppDidOpenApplication(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger, String partnerApplicationID){
        if(partnerApplicationID != null) sendLog(googleAnalytics, logger, KPI_ACTION, "weakApp2App", partnerApplicationID);
    }

    /**
     * スキン効果の適用
     * */
    public static void KPISkinDidApplySkin(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger){
        sendLog(googleAnalytics, logger, KPI_ACTION, "Skin", "Select");
    }

    /**
     * 同期したアルバムの数
     * */
    public static void KPIAlbumCount(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger, int albumCount){
        // Traced example: albumCount 3 gives trackEvent("KPIAction", "Sync", "AlbumCount", 3) and
        // a stamp keyed "19" with Value "3".
        sendLog(googleAnalytics, logger, KPI_ACTION, "Sync", "AlbumCount", albumCount);
    }

    /**
     * Shorter overloads fill in a null label and a value of 0 before calling the full version.
     */
    public static void sendLog(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger, int category, String action) {
        sendLog(googleAnalytics, logger, category, action, null, 0);
    }

    public static void sendLog(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger, int category, String action, String label) {
        sendLog(googleAnalytics, logger, category, action, label, 0);
    }

    /**
     * ログ発行
     *
     * @param googleAnalytics
     * @param logger
     * @param category
     * @param action
     * @param label
     * @param value
     */
    public static void sendLog(GoogleAnalyticsUtil googleAnalytics, MTLUserLogger logger, int category, String action, String label, int value) {
        // GAにログ通知
        String categoryStr = getStampStr(category);
        // The label goes to analytics as given, possibly null. Only the stamp map below replaces
        // null with an empty string.
        googleAnalytics.trackEvent(categoryStr, action, label, value);

        // Screen-view events are tracked twice: as a normal event above and as a page view named
        // by the action.
        if(category == VIEW) googleAnalytics.trackPageView(action);

        // スタンプ発行
        Map<String, String> options = new HashMap<String, String>();

        // checkNull keeps any null out of the map, so every entry is a non-null string.
        options.put(CATEGORY, checkNull(categoryStr));
        options.put(ACTION, checkNull(action));
        options.put(LABEL, checkNull(label));
        options.put(VALUE, String.valueOf(value));
        // The two device keys are always present in the map and are filled with empty strings
        // here.
        options.put(DEVICE_ID,"");
        options.put(DEVICE_PUSH_TOKEN,"");
        // The stamp is keyed by the decimal category code, for example KPI_ACTION gives "19",
        // while the option map carries the readable name.
        logger.stampAsync(String.valueOf(category), options);
    }

    /**
     * 数値のみスタンプ発行
     *
     * @param logger
     * @param category
     */
    public static void sendLog(MTLUserLogger logger, int category) {
        // Sends only the numeric key, with no analytics event and no option map, so it needs just
        // the logger.
        logger.stampAsync(String.valueOf(category));
    }

    /**
     * カテゴリ名取得
     *
     * @param category
     * @return
     */
    private static String getStampStr(int category) {
        // Every branch below overwrites this initial value.
        String retStr = "";

        switch (category) {
        case LIFE_CYCLE:
            retStr = "LifeCycle";
            break;
        case RATE_ALERT:
            retStr = "RateAlert";
            break;
        case INVITATION:
            retStr = "Invitation";
            break;
        case UNLOCK_SKIN_SHARE:
            retStr = "UnlockSkinShare";
            break;
        case SHARE_ALBUM:
            retStr = "ShareAlbum";
            break;
        case SHARE_PHOTO:
            retStr = "SharePhoto";
            break;
        case SELECTED_SKIN:
            retStr = "SelectedSkin";
            break;
        case VIEW:
            retStr = "View";
            break;
        case KPI_ACTION:
            retStr = "KPIAction";
            break;
        // Any code outside 11–19 gets this name. This can happen because sendLog is public and
        // accepts any int.
        default:
            retStr = "Undefined";
            break;
        }

        return retStr;
    }

    /**
     * Nullチェック
     *
     * @param stampStr
     * @return
     */
    public static String checkNull(String stampStr) {
        // Other strings, including empty ones, are returned unchanged.
        if(stampStr == null) {
            stampStr = "";
        }

        return stampStr;
    }
}
