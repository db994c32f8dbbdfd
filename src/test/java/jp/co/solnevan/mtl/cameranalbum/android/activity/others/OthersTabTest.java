/*
 * Robolectric tests that drive the Others tab of HomeActivity through the static helpers of
 * OthersTab, against a server that TestDevice starts before each test and stops after it. Each
 * test first seeds server.others with data such as metadata, extra apps, news, device activities,
 * skins, FAQ entries or a signed-in account. It then starts the tab, follows the buttons and
 * launched intents screen by screen, and asserts on views, shared preferences and what the server
 * recorded. The Twitter tests redirect twitter4j's endpoints through JVM-wide system properties
 * that tearDown clears, and the offline tests remove the active network so screens must fall back
 * to data saved earlier.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.others;

import static jp.co.solnevan.mtl.cameranalbum.android.activity.others.OthersTab.click;
import static jp.co.solnevan.mtl.cameranalbum.android.activity.others.OthersTab.find;
import static jp.co.solnevan.mtl.cameranalbum.android.activity.others.OthersTab.next;
import static jp.co.solnevan.mtl.cameranalbum.android.activity.others.OthersTab.open;
import static jp.co.solnevan.mtl.cameranalbum.android.activity.others.OthersTab.tap;
import static jp.co.solnevan.mtl.cameranalbum.android.activity.others.OthersTab.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.TestDevice;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.HomeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.PassCodeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.WebViewActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumFolderActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoNotificationActivities;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.sns.TwitterDialog;
import jp.co.solnevan.mtl.cameranalbum.android.sns.TwitterManager;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.TwitterInfoManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.standin.StandInServer;

/**
 * Every test relies on Robolectric shadows (shadowOf, ShadowDialog, RuntimeEnvironment), so the
 * runner has to provide a Robolectric environment.
 */
@RunWith(AppTestRunner.class)
public class OthersTabTest {

    /**
     * A fresh server for each test, created in setUp and stopped in tearDown; tests seed it
     * through its others member and later read back the users and statuses it recorded.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestDevice.startServer();
    }

    @After
    public void tearDown() {
        // The server is stopped before the properties are cleared. System properties outlive a
        // single test, so leaving any twitter4j key set would send a later test's Twitter calls to
        // a server that is no longer running.
        TestDevice.stopServer(server);
        for (String name : TWITTER_URLS) {
            System.clearProperty("twitter4j." + name);
        }
    }

    /**
     * Property suffixes paired by index with the paths in useStandInTwitter; reordering one array
     * without the other points an endpoint at the wrong path.
     */
    private static final String[] TWITTER_URLS = { "restBaseURL", "oauth.requestTokenURL", "oauth.authorizationURL", "oauth.accessTokenURL" };

    /** twitter4j's URLs at the stand-in. */
    private void useStandInTwitter() {
        // paths[i] goes with TWITTER_URLS[i]: index 1 sets twitter4j.oauth.requestTokenURL to the
        // server's base URL followed by /oauth/request_token.
        String[] paths = { "/1.1/", "/oauth/request_token", "/oauth/authorize", "/oauth/access_token" };
        for (int i = 0; i < paths.length; i++) {
            System.setProperty("twitter4j." + TWITTER_URLS[i], server.getBaseUrl() + paths[i]);
        }
    }

    private static void goOffline() {
        // A null active NetworkInfo is how ConnectivityManager reports no connection. The change
        // is made on the application's shared service, so every screen opened afterwards in the
        // same test sees the device as offline.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The WebView of the TwitterDialog shown, once it loaded Twitter's authorize page. */
    private static WebView twitterWebView() {
        Dialog dialog = null;
        // The loop never breaks, so if several TwitterDialogs were shown, the last one listed is
        // used.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            dialog = shown instanceof TwitterDialog ? shown : dialog;
        }
        WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
        // Returning only after a URL has been loaded lets followAuthorizeLink parse
        // getLastLoadedUrl without a null check.
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        return web;
    }

    /** The user signed in on Twitter's authorize page follows its link back to the app. */
    private WebView followAuthorizeLink() throws Exception {
        WebView web = twitterWebView();
        // (twitter4j keeps the authorize URL of its first configuration: the page is asked of this test's server)
        URL authorize = new URL(server.getBaseUrl() + new URL(shadowOf(web).getLastLoadedUrl()).getFile());
        // The page is fetched over a real HTTP connection with openStream and decoded as UTF-8.
        // getFile above keeps the path and query of the loaded URL, so /oauth/authorize?x=1
        // becomes the base URL followed by /oauth/authorize?x=1, and only the host changes.
        String page = new String(authorize.openStream().readAllBytes(), StandardCharsets.UTF_8);
        // (?s) lets .* span line breaks, and the leading greedy .* makes the capture the value of
        // the last href on the page. With no href at all, replaceAll leaves the whole page
        // unchanged. The result is handed to the dialog's WebViewClient as if the user had
        // followed that link, which is where the app receives the callback.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1"));
        return web;
    }

    /**
     * A view with this id that is not a TextView throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds a map from alternating keys and values: map("a", "1", "b", "2") gives {a=1, b=2}. An
     * odd count throws ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps
     * its last value.
     */
    private static Map<String, String> map(String... pairs) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void aboutOpensPagesAndVersionWithMetadata() {
        // Seeds a store version and one extra app with an English name. The test then waits for
        // the about badge to turn visible as the sign that the tab has loaded this metadata.
        server.others.putMetadata("store", "9.9.9");
        server.others.addApp("https://img.example/app.png", map("en", "Other app"), "com.example.other", "com.example.Main");
        HomeActivity home = OthersTab.start();
        TextView badge = home.findViewById(R.id.other_other_about_badge_textview);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        ViewGroup apps = home.findViewById(R.id.other_metadata_relativeLayout);
        // The cell for the single seeded app is the first child of the metadata layout.
        assertEquals("Other app", ((TextView) apps.getChildAt(0).findViewById(R.id.activity_others_extra_cell_textview)).getText().toString());

        Activity about = click(home.findViewById(R.id.other_about_imagebutton), OthersAboutActivity.class);
        int[] buttons = { R.id.others_about_agreement_button, R.id.others_about_credit_button, R.id.others_about_thanks_button };
        int[] urls = { R.string.aboutagreementcontroller_url, R.string.aboutcreditcontroller_url, R.string.aboutthankscontroller_url };
        // buttons[i] is paired with urls[i]: each about button must open a WebViewActivity on its
        // own URL string, and the back button must finish that screen.
        for (int i = 0; i < buttons.length; i++) {
            Activity web = click(about.findViewById(buttons[i]), WebViewActivity.class);
            assertEquals(web.getString(urls[i]), shadowOf((WebView) web.findViewById(R.id.webview_content_webview)).getLastLoadedUrl());
            web.findViewById(R.id.webview_back_button).performClick();
            assertTrue(web.isFinishing());
        }
        // Agreement is opened a second time, this time to check the title text rather than the
        // loaded URL.
        assertEquals(about.getString(R.string.aboutagreementcontroller_title), text(
                click(about.findViewById(R.id.others_about_agreement_button), WebViewActivity.class), R.id.webview_title_textview));
        // With 9.9.9 seeded as the store version, the update row is expected to be visible. The
        // version screen shows the installed version from CommonUtils beside the seeded one.
        assertEquals(View.VISIBLE, about.findViewById(R.id.others_about_update_relativelayout).getVisibility());
        Activity version = click(about.findViewById(R.id.others_about_version_button), OthersAboutVersionActivity.class);
        assertEquals(CommonUtils.getAppVersion(version), text(version, R.id.others_about_version_current_textview));
        assertEquals("9.9.9", text(version, R.id.others_about_version_new_textview));
    }

    @Test
    public void inviteSendsToAnotherApp() {
        HomeActivity home = OthersTab.start();
        Activity invite = click(home.findViewById(R.id.other_invite_imagebutton), OthersInviteActivity.class);
        tap(invite.findViewById(R.id.others_invite_share_button));
        // The chooser intent names no activity class, so next is called with null. The ACTION_SEND
        // it wraps is read from EXTRA_INTENT.
        Intent chooser = next(null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(invite.getString(R.string.invitecontroller_share_url)));
    }

    @Test
    public void notificationsListMarksUnreadAndLeadToSkin() {
        // Two news items. Only the second carries skinId sk1, which points at a skin seeded with
        // invalid and lock both set to 0.
        server.others.addNews(map("newsType", "0", "newsDesc", "Hello", "newsDetail", "<p>hi</p>", "datetime", "2026-11-01 10:00:00"));
        server.others.addNews(map("newsType", "51", "newsDesc", "New skin", "newsDetail", "<p>skin</p>", "skinId", "sk1",
                "datetime", "2026-12-01 10:00:00"));
        Map<String, Object> skin = new HashMap<String, Object>();
        skin.put("invalid", "0");
        skin.put("lock", "0");
        server.others.addSkin("sk1", skin);
        HomeActivity home = OthersTab.start();
        TextView badge = home.findViewById(R.id.other_other_notifications_badge_textview);
        // The badge is expected to read 2, one for each unread seeded item.
        waitUntil(() -> "2".equals(badge.getText().toString()));

        tap(home.findViewById(R.id.other_notifications_imagebutton));
        Intent listIntent = next(OthersNotificationsActivity.class);
        Activity notifications = open(listIntent);
        ListView list = find(notifications.findViewById(R.id.others_notifications_listview), ListView.class);
        // The adapter is expected to hold 3 rows for the two items. Row 1 is the item with the
        // later datetime, New skin.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("New skin", ((TextView) row.findViewById(R.id.other_notification_desc_textview)).getText().toString());

        // Window focus is given by hand before the row click; the second notification test follows
        // the same order.
        notifications.onWindowFocusChanged(true);
        list.performItemClick(row, 1, 0);
        Activity detail = open(next(OthersNotificationsDetailActivity.class));
        assertEquals("New skin", text(detail, R.id.other_notification_detail_desc_textview));
        // The detail screen's download button has to launch SkinDetailActivity with the skin id
        // from the news item in E_SKIN_ID.
        tap(detail.findViewById(R.id.other_notification_detail_download_button));
        Intent skinDetail = next(SkinDetailActivity.class);
        assertEquals("sk1", skinDetail.getStringExtra("E_SKIN_ID"));

        // The row is rebuilt from the adapter so the assertion sees the state after reading. Then
        // RESULT_OK for the list intent is delivered to home, and the badge is expected to drop
        // from 2 to 1.
        row = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.other_notification_row_newicon_imageview).getVisibility());
        tap(notifications.findViewById(R.id.others_notifications_back_button));
        shadowOf(home).receiveResult(listIntent, Activity.RESULT_OK, null);
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void pushOnAndOffIsSavedOnServerAndDevice() {
        HomeActivity home = OthersTab.start();
        String deviceId = AppData.getDeviceId(home);
        // Home is expected to register the device on its own; the user record on the server is
        // keyed by the device id.
        waitUntil(() -> server.others.getUser(deviceId) != null);
        String registrationId = SharedPreferencesHelper.getRegistrationId(home);
        assertFalse(registrationId.isEmpty());
        // The registration id saved in preferences must be the token the server holds.
        assertEquals(registrationId, server.others.getUser(deviceId).get("deviceToken"));
        Activity option = click(home.findViewById(R.id.other_settings_imagebutton), OthersOptionActivity.class);
        Activity gcm = click(option.findViewById(R.id.others_option_gcm_button), OthersOptionGcmActivity.class);
        CheckBox enable = gcm.findViewById(R.id.others_option_gcm_enable_checkbox);
        assertTrue(enable.isChecked());

        // The first tap turns push off: the server must record pushNotification 0 with an empty
        // token, and the local GCM flag must clear.
        tap(gcm.findViewById(R.id.others_option_gcm_enable_button));
        waitUntil(() -> "0".equals(server.others.getUser(deviceId).get("pushNotification")));
        waitUntil(() -> !SharedPreferencesHelper.getEnableGCM(gcm));
        assertEquals("", server.others.getUser(deviceId).get("deviceToken"));
        // The second tap turns push back on and must produce a new registration id, different from
        // the first, which the server then stores as the token.
        tap(gcm.findViewById(R.id.others_option_gcm_enable_button));
        waitUntil(() -> "1".equals(server.others.getUser(deviceId).get("pushNotification")));
        waitUntil(() -> SharedPreferencesHelper.getEnableGCM(gcm));
        String newId = SharedPreferencesHelper.getRegistrationId(gcm);
        assertFalse(newId.isEmpty() || newId.equals(registrationId));
        assertEquals(newId, server.others.getUser(deviceId).get("deviceToken"));
    }

    @Test
    public void settingsTrashAndSecurityOpenTheirScreens() {
        HomeActivity home = OthersTab.start();
        Activity option = click(home.findViewById(R.id.other_settings_imagebutton), OthersOptionActivity.class);
        // Each option button is only checked for the screen class it opens.
        click(option.findViewById(R.id.others_option_share_size_button), OthersOptionShareSizeActivity.class);
        click(option.findViewById(R.id.others_option_share_url_button), OthersOptionShareUrlActivity.class);
        click(option.findViewById(R.id.others_option_urlbackup_button), OthersOptionUrlBackupActivity.class);

        tap(home.findViewById(R.id.other_trash_imagebutton));
        Intent trash = next(AlbumFolderActivity.class);
        // Trash must launch the album folder screen with E_FOLDER_MODE 4, and security the
        // passcode screen with E_PASSCODE_MODE 0. A default of -1 makes a missing extra fail the
        // assertion, and open then starts each intent.
        assertEquals(4, trash.getIntExtra("E_FOLDER_MODE", -1));
        open(trash);
        tap(home.findViewById(R.id.other_security_imagebutton));
        Intent security = next(PassCodeActivity.class);
        assertEquals(0, security.getIntExtra("E_PASSCODE_MODE", -1));
        open(security);
    }

    @Test
    public void twitterLinksPostsAndUnlinks() throws Exception {
        useStandInTwitter();
        // Sets up twitter4j's endpoints and a signed-in account on the server, so the authorize
        // page has a link back to the app.
        server.others.signIn("album_fan");
        HomeActivity home = OthersTab.start();
        Activity option = click(home.findViewById(R.id.other_settings_imagebutton), OthersOptionActivity.class);
        Activity twitter = click(option.findViewById(R.id.others_option_twitter_button), OthersTwitterOptionActivity.class);
        View decide = twitter.findViewById(R.id.others_twitter_option_decide_button);
        // The decide button turning visible marks the end of the screen's link check. Without a
        // token, the account label shows the not-auth text.
        waitUntil(() -> decide.getVisibility() == View.VISIBLE);
        assertEquals(twitter.getString(R.string.others_twitter_option_activity_not_auth), text(twitter, R.id.others_twitter_option_account_textview));

        // Twitter's user info out of reach after sign-in: the dialog closes and the screen stays unlinked
        System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:1/1.1/");
        tap(decide);
        // Following the link completes the authorize step, but the user-info call cannot succeed.
        // The dialog's WebView must leave its window and the label must stay unlinked. The REST
        // URL is restored afterwards, before the second attempt.
        WebView failing = followAuthorizeLink();
        waitUntil(() -> !failing.isAttachedToWindow());
        assertEquals(twitter.getString(R.string.others_twitter_option_activity_not_auth), text(twitter, R.id.others_twitter_option_account_textview));
        useStandInTwitter();

        tap(decide);
        followAuthorizeLink();
        // After a successful link, the label shows the screen name with an @ prefix.
        waitUntil(() -> "@album_fan".equals(text(twitter, R.id.others_twitter_option_account_textview)));

        // A new screen instance must load the link from storage, not inherit it from the first
        // screen.
        Activity again = open(new Intent(home, OthersTwitterOptionActivity.class));
        waitUntil(() -> "@album_fan".equals(text(again, R.id.others_twitter_option_account_textview)));
        // The tweet goes straight through TwitterManager using the stored token. The server's
        // first recorded status must hold exactly the screen name and the text.
        Bundle posted = new TwitterManager(again).tweet("Hello from my album");
        assertEquals(TwitterManager.TwitterErrorCode.SUCCESS, posted.getInt(TwitterManager.TwitterBundleKey.ERR_CODE));
        assertEquals(map("screen_name", "album_fan", "status", "Hello from my album"), server.others.getStatuses().get(0));

        // Twitter out of reach keeps the link
        System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:1/1.1/");
        Activity offline = open(new Intent(home, OthersTwitterOptionActivity.class));
        waitUntil(() -> offline.findViewById(R.id.others_twitter_option_decide_button).getVisibility() == View.VISIBLE);
        // With the REST URL unreachable, the screen still finishes loading and the stored token
        // must stay valid.
        assertTrue(TwitterInfoManager.getInstance(offline).hasValidToken());
        useStandInTwitter();

        tap(again.findViewById(R.id.others_twitter_option_decide_button));
        // On a linked screen, decide shows a confirmation DialogFragment tagged dialog. Its
        // positive button unlinks, which resets the label and invalidates the token.
        Dialog confirm = ((DialogFragment) ((FragmentActivity) again).getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        tap(confirm.findViewById(R.id.dialog_icon_title_message_ok_cancel_positive_button));
        assertEquals(again.getString(R.string.others_twitter_option_activity_not_auth), text(again, R.id.others_twitter_option_account_textview));
        assertFalse(TwitterInfoManager.getInstance(again).hasValidToken());
    }

    @Test
    public void supportShowsFaqFromServerHelpAndMail() {
        // One FAQ entry is expected to become two children: the category title at index 0 and the
        // question at index 1.
        server.others.addFaq("en", "Albums", "How do I hide an album?", "https://photo-album.example/faq/hide.html");
        HomeActivity home = OthersTab.start();
        Activity support = click(home.findViewById(R.id.other_support_imagebutton), OthersSupportActivity.class);
        RelativeLayout items = support.findViewById(R.id.others_support_faq_items_relativelayout);
        waitUntil(() -> items.getChildCount() == 2);
        assertEquals("Albums", ((TextView) items.getChildAt(0)).getText().toString());
        // Clicking the question opens a WebViewActivity titled with the question, on the entry's
        // URL.
        Activity answer = click(items.getChildAt(1), WebViewActivity.class);
        assertEquals("How do I hide an album?", text(answer, R.id.webview_title_textview));
        assertEquals("https://photo-album.example/faq/hide.html", shadowOf((WebView) answer.findViewById(R.id.webview_content_webview)).getLastLoadedUrl());

        Activity help = click(support.findViewById(R.id.others_support_howto_button), WebViewActivity.class);
        assertEquals(help.getString(R.string.supporthelpcontroller_url), shadowOf((WebView) help.findViewById(R.id.webview_content_webview)).getLastLoadedUrl());
        tap(support.findViewById(R.id.others_support_mail_button));
        // The mail button also goes through a chooser. The first EXTRA_EMAIL address of the
        // wrapped intent must be the support recipient string.
        Intent send = next(null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(support.getString(R.string.mailcomposecontroller_recipient_support), send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void twitterDropsTokensItDidNotIssue() throws Exception {
        useStandInTwitter();
        TwitterInfoManager info = TwitterInfoManager.getInstance(RuntimeEnvironment.getApplication());
        // A token and secret that the server never issued are stored before start. Opening the
        // Twitter screen is expected to treat them as invalid, so hasValidToken ends up false.
        info.setToken("revoked");
        info.setTokenSecret("revoked");
        HomeActivity home = OthersTab.start();
        Activity twitter = open(new Intent(home, OthersTwitterOptionActivity.class));
        View decide = twitter.findViewById(R.id.others_twitter_option_decide_button);
        waitUntil(() -> decide.getVisibility() == View.VISIBLE);
        assertEquals(twitter.getString(R.string.others_twitter_option_activity_not_auth), text(twitter, R.id.others_twitter_option_account_textview));
        assertFalse(info.hasValidToken());

        // a callback with a verifier Twitter never gave links nothing
        tap(decide);
        WebView web = twitterWebView();
        // A callback on the app's scheme with a verifier the server never gave must close the
        // dialog without storing a valid token.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "cameranalbum://sns_share?oauth_verifier=forged");
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(info.hasValidToken());
    }

    @Test
    public void notificationActivitiesAreReadOnceAndTheListStaysOffline() {
        String deviceId = AppData.getDeviceId(RuntimeEnvironment.getApplication());
        server.others.addNews(map("newsType", "0", "newsDesc", "Welcome", "newsDetail", "<p>hi</p>", "datetime", "2026-11-01 10:00:00"));
        // One news item for everyone, plus one activity addressed to this device's id.
        server.others.addActivity(deviceId, map("newsType", "10", "newsDesc", "Album opened", "newsDetail", "<p>x</p>", "datetime", "2026-12-02 10:00:00"));
        HomeActivity home = OthersTab.start();
        TextView badge = home.findViewById(R.id.other_other_notifications_badge_textview);
        waitUntil(() -> "2".equals(badge.getText().toString()));

        // home stored the activity: the list asks only for newer ones
        tap(home.findViewById(R.id.other_notifications_imagebutton));
        Intent listIntent = next(OthersNotificationsActivity.class);
        Activity notifications = open(listIntent);
        ListView list = find(notifications.findViewById(R.id.others_notifications_listview), ListView.class);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        notifications.onWindowFocusChanged(true);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        open(next(OthersNotificationsDetailActivity.class));
        // After the detail screen opens, no notification activities remain in the DAO, and the
        // row's new icon must be gone.
        assertEquals(0, DaoNotificationActivities.getAllNotificationActivities(home).size());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.other_notification_row_newicon_imageview).getVisibility());
        tap(notifications.findViewById(R.id.others_notifications_back_button));
        shadowOf(home).receiveResult(listIntent, Activity.RESULT_OK, null);
        assertEquals("1", badge.getText().toString());

        // Offline, a new list screen must build its rows from what was saved: 2 rows here against
        // 3 online, with the news item Welcome at row 1.
        goOffline();
        Activity offline = open(new Intent(home, OthersNotificationsActivity.class));
        ListView last = find(offline.findViewById(R.id.others_notifications_listview), ListView.class);
        assertEquals(2, last.getAdapter().getCount());
        assertEquals("Welcome", ((TextView) last.getAdapter().getView(1, null, last).findViewById(R.id.other_notification_desc_textview)).getText().toString());
    }

    @Test
    public void supportShowsTheLastFaqOffline() {
        server.others.addFaq("en", "Albums", "How do I hide an album?", "https://photo-album.example/faq/hide.html");
        HomeActivity home = OthersTab.start();
        RelativeLayout items = click(home.findViewById(R.id.other_support_imagebutton), OthersSupportActivity.class)
                .findViewById(R.id.others_support_faq_items_relativelayout);
        waitUntil(() -> items.getChildCount() == 2);
        // Offline, a new support screen rebuilds the FAQ from contents saved after the online
        // fetch, so the question is still at index 1.
        goOffline();
        RelativeLayout last = open(new Intent(home, OthersSupportActivity.class)).findViewById(R.id.others_support_faq_items_relativelayout);
        assertEquals("How do I hide an album?", ((TextView) last.getChildAt(1)).getText().toString());
        // Once the saved contents are replaced with text that holds no entries, a new support
        // screen shows no FAQ children.
        SharedPreferencesHelper.setLastFaqContents(home, "<html>");
        assertEquals(0, ((RelativeLayout) open(new Intent(home, OthersSupportActivity.class)).findViewById(R.id.others_support_faq_items_relativelayout)).getChildCount());
    }
}
