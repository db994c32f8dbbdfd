/*
 * Drives the skins screens under Robolectric against a local HTTP server that each test fills with
 * skins through offer. The tests cover paging and list views, downloading and unpacking into the
 * app's folder, applying a skin to home's tabs, unlocking with a posted tweet, server-side version
 * changes and withdrawals, and a failed download. Every test reaches the skins screen through
 * openSkins or openOfferedSkinPage. It then moves between screens with next, open and tap, and
 * lets background work and the main looper finish with waitUntil and idle before asserting. setUp
 * clears skin folders and the image cache so that no test sees another's downloads, and tearDown
 * stops the server and undoes the Twitter link and endpoints.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jp.co.solnevan.mtl.cameran.common.android.manager.info.TwitterInfoManager;
import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.TestDevice;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.HomeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ds.dao.SkinDao;
import jp.co.solnevan.mtl.cameranalbum.android.ds.entity.SkinDbData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.sns.TwitterDialog;
import jp.co.solnevan.mtl.cameranalbum.android.util.FileUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.SkinUtil;
import jp.co.solnevan.mtl.standin.StandInServer;

/** The skins screens from home's others tab, with skins offered by the stand-in server. */
@RunWith(AppTestRunner.class)
public class SkinTest {

    /**
     * Application context for the DAO, file-path and preference calls.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A fresh server per test, started in setUp and stopped in tearDown.
     */
    private StandInServer server;
    /**
     * Set by openSkins and stays null until it runs; appliedSkinThemesHomeTabs pauses and resumes
     * it to see the new skin.
     */
    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = TestDevice.startServer();
        // what an earlier test left: skin files in the app's folder, their images in SkinUtil's cache
        FileUtil.deleteFile(skinDir("sakura"));
        FileUtil.deleteFile(skinDir("momiji"));
        SkinUtil.getLruCacheInstance().evictAll();
        // Skins are written under FileUtil.getSDCardAppPath, so external storage is reported as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's StatFs for external storage reports 100000 total, free and available
        // blocks, so space checks find room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() throws Exception {
        TestDevice.stopServer(server);
        // Drops the Twitter link that the lock test creates, so the next test starts unlinked.
        TwitterInfoManager.getInstance(context).clear();
        // The lock test points these JVM-wide twitter4j properties at the server; they outlive the
        // test unless cleared here.
        for (String name : new String[] { "restBaseURL", "oauth.requestTokenURL", "oauth.authorizationURL", "oauth.accessTokenURL" }) {
            System.clearProperty("twitter4j." + name);
        }
    }

    @Test
    public void browsesDefaultAndOfferedSkinsAsPagesAndList() throws Exception {
        // A lock value of 0 leaves the skin open, so its page offers a download rather than a
        // tweet.
        offer("sakura", "2026-12-01", 0);
        SkinActivity skins = openSkins();
        ViewPager pager = (ViewPager) skins.findViewById(R.id.skin_viewpager_viewpager);
        // The page count comes from the server's list in the background: the 19 default skins plus
        // the one offered here.
        waitUntil(() -> pager.getAdapter().getCount() == 20);
        assertEquals("1 / 20", text(skins, R.id.skin_viewpager_page_count_textview));
        assertEquals("Default 1", text(skins, R.id.skin_viewpager_name_textview));
        // Index 19 is the last of the 20 pages, which is the offered skin.
        pager.setCurrentItem(19);
        // Runs the callbacks posted by the page change, so the name label shows the new page.
        idle();
        assertEquals("Sakura", text(skins, R.id.skin_viewpager_name_textview));
        // The offered skin is not on the device yet, so the single footer button reads as the
        // download label.
        assertEquals(skins.getString(R.string.baseskinselectcontroller_button_download), text(skins, R.id.skin_view_pager_footter_one_button));
        assertEquals(View.VISIBLE, skins.findViewById(R.id.skin_viewpager_size_textview).getVisibility());

        // Switches from the pager to the list of skins.
        tap(skins.findViewById(R.id.others_skin_gridview_imagebutton));
        ListView list = ((PullToRefreshListView) skins.findViewById(R.id.skin_listview_listview)).getRefreshableView();
        // The adapter counts pull-to-refresh headers, so positions are offset by
        // getHeaderViewsCount. Row 6's second item matches three skins to a row: index 19 is row
        // 19 / 3 = 6, slot 19 % 3 = 1.
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 6, null, list);
        // First item of the first row, the first default skin, which is the current skin on a
        // fresh install.
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.skin_listview_item1);
        View sakura = row.findViewById(R.id.skin_listview_item2);
        assertEquals("Sakura", ((TextView) sakura.findViewById(R.id.skin_gridview_item_name_textview)).getText().toString());
        // Only the offered skin carries the new mark; the default one next to it does not.
        assertEquals(View.VISIBLE, sakura.findViewById(R.id.skin_gridview_item_new_imageview).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.skin_gridview_item_new_imageview).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.skin_gridview_item_current_imageview).getVisibility());
        // the thumbnail comes from the server and is kept
        waitUntil(() -> sakura.findViewById(R.id.skin_gridview_item_thumbnail_imageview).getVisibility() == View.VISIBLE);
        // The thumbnail is stored in the skin's folder named by skinDir.
        assertTrue(new File(skinDir("sakura"), "thumbnail.png").exists());
    }

    @Test
    public void detailDownloadsUnpacksAndRegistersTheSkin() throws Exception {
        offer("sakura", "2026-12-01", 0);
        SkinActivity skins = openSkins();
        // Waits until the server's list is saved in the DB, so the list view includes the offered
        // skin.
        waitUntil(() -> SkinDao.getSkinData(context, "sakura") != null);
        tap(skins.findViewById(R.id.others_skin_gridview_imagebutton));
        ListView list = ((PullToRefreshListView) skins.findViewById(R.id.skin_listview_listview)).getRefreshableView();
        // Taps the offered skin, found the same way as in the first test, which starts the detail
        // screen.
        tap(list.getAdapter().getView(list.getHeaderViewsCount() + 6, null, list).findViewById(R.id.skin_listview_item2));
        Activity detail = open(next(SkinDetailActivity.class));
        assertEquals("Sakura", text(detail, R.id.skin_viewpager_name_textview));
        assertEquals("Sakura skin", text(detail, R.id.skin_viewpager_summary_textview));
        // The detail screen shows one skin, so it hides the page counter.
        assertEquals(View.GONE, detail.findViewById(R.id.skin_viewpager_page_count_textview).getVisibility());

        // Download, unpacking and registering all happen before the decide screen is started, so
        // the checks below can run right after next.
        tap(detail.findViewById(R.id.skin_view_pager_footter_one_button));
        Intent decide = next(SkinDecideActivity.class);
        assertEquals("sakura", decide.getStringExtra("E_SKIN_ID"));
        SkinDbData data = SkinDao.getSkinData(context, "sakura");
        // After the download, the row no longer needs a download and no longer carries the new
        // mark.
        assertFalse(data.isNeedsDownload());
        assertFalse(data.isMakerdAsNew());
        // The properties JSON built by offer is stored in the row, its summary included.
        assertTrue(data.getResourceProperties().contains("\"Sakura skin\""));
        // The tab icon unpacked from the skin archive lands in the skin's folder.
        assertTrue(new File(skinDir("sakura"), "tab_icon_allphotos.png").exists());
        // The downloaded zip is removed once unpacked.
        assertFalse(new File(FileUtil.getSDCardAppPath(context) + "sakura.zip").exists());
    }

    @Test
    public void appliedSkinThemesHomeTabs() throws Exception {
        offer("sakura", "2026-12-01", 0);
        SkinActivity skins = openOfferedSkinPage();
        tap(skins.findViewById(R.id.skin_view_pager_footter_one_button));
        Intent toDecide = next(SkinDecideActivity.class);
        Activity decide = open(toDecide);
        // Confirms on the dialog the decide screen shows; the OK result makes it finish.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_icon_title_message_ok_cancel_positive_button));
        assertTrue(decide.isFinishing());
        // The two activities were built separately, so the decide result is passed to the skins
        // screen by hand.
        shadowOf(skins).receiveResult(toDecide, Activity.RESULT_OK, shadowOf(decide).getResultIntent());
        assertTrue(skins.isFinishing());
        // Accepting the skin stores it as the current one.
        assertEquals("sakura", SharedPreferencesHelper.getCurrentSkin(context));

        // Pausing and resuming home, as on coming back from the skins screen, lets it pick up the
        // new skin before the tabs are checked.
        homeController.pause().resume();
        idle();
        View tab = home.findViewById(R.id.activity_home_footter_allalbum_item);
        // The tab text colour comes from text_color [200,30,90,1] in the properties; the alpha of
        // 1 becomes 255 here.
        assertEquals(Color.argb(255, 200, 30, 90), ((TextView) tab.findViewById(R.id.activity_home_footter_item_textview)).getCurrentTextColor());
        ImageView icon = (ImageView) tab.findViewById(R.id.activity_home_footter_item_icon_imageview);
        // Width 7 is that of the 7 x 5 tab_icon_allphotos.png that offer puts in the skin, so the
        // icon came from the skin and not the app.
        assertEquals(7, icon.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void lockedSkinUnlocksOnlyByTheTweetThenDownloads() throws Exception {
        // Points twitter4j's REST base and three OAuth endpoints at the server; tearDown clears
        // the same four names.
        String[] names = { "restBaseURL", "oauth.requestTokenURL", "oauth.authorizationURL", "oauth.accessTokenURL" };
        String[] paths = { "/1.1/", "/oauth/request_token", "/oauth/authorize", "/oauth/access_token" };
        for (int i = 0; i < names.length; i++) {
            System.setProperty("twitter4j." + names[i], server.getBaseUrl() + paths[i]);
        }
        // The server needs a signed-in user for its authorize page to offer a link back.
        server.others.signIn("album_fan");
        // A lock value of 1 makes the skin need a tweet before it can be downloaded.
        offer("sakura", "2026-12-01", 1);
        SkinActivity skins = openOfferedSkinPage();
        assertEquals("Tweet to unlock", text(skins, R.id.skin_view_pager_footter_one_button));

        tap(skins.findViewById(R.id.skin_view_pager_footter_one_button));
        Intent toTweet = next(SkinTweetActivity.class);
        Activity tweet = open(toTweet);
        assertEquals("I like Sakura", text(tweet, R.id.skin_tweet_tweet_edittext));

        // not linked to Twitter yet: the user signs in on its authorize page and follows its link back
        tap(tweet.findViewById(R.id.skin_tweet_send_button));
        // The Twitter dialog shows only after the request token arrives, so this waits for it.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof TwitterDialog));
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof TwitterDialog).findFirst().get();
        // The dialog's web view is found by a depth-first search of its window's views.
        WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // Robolectric's WebView does not fetch pages, so the test fetches the authorize page
        // itself. URL.getFile keeps its path and query, joined to the server's base.
        URL authorize = new URL(server.getBaseUrl() + new URL(shadowOf(web).getLastLoadedUrl()).getFile());
        String page = new String(authorize.openStream().readAllBytes(), StandardCharsets.UTF_8);
        // Still locked: nothing is unlocked before the link back is followed.
        assertTrue(SkinDao.getSkinData(context, "sakura").isNeedsUnlock());
        // The greedy leading .* makes the capture the last href in the page. Passing it to the
        // client acts as the user following the link back, which finishes the OAuth exchange.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1"));
        // The tweet screen posts the status and finishes; this waits for both.
        waitUntil(tweet::isFinishing);
        // The first status on the server is the prefilled text followed by the skin's link.
        assertEquals("I like Sakura https://cameran.example/skins/sakura", server.others.getStatuses().get(0).get("status"));
        // The tweet's OK result, handed to the skins screen, makes it download the skin and go on
        // to the decide screen.
        shadowOf(skins).receiveResult(toTweet, Activity.RESULT_OK, shadowOf(tweet).getResultIntent());
        assertEquals("sakura", next(SkinDecideActivity.class).getStringExtra("E_SKIN_ID"));
        SkinDbData data = SkinDao.getSkinData(context, "sakura");
        // Posting the tweet cleared the lock, and the download that followed cleared the download
        // flag.
        assertFalse(data.isNeedsUnlock());
        assertFalse(data.isNeedsDownload());
    }

    @Test
    public void serverListUpdatesVersionsAndDropsWithdrawnSkins() throws Exception {
        offer("sakura", "2026-12-01", 0);
        offer("momiji", "2026-12-01", 0);
        SkinActivity skins = openSkins();
        // Both offered skins are saved once momiji's row exists.
        waitUntil(() -> SkinDao.getSkinData(context, "momiji") != null);
        // Marks sakura as downloaded, so a new server version can be seen to reset the flag.
        SkinDao.updateNeedsDownload(context, "sakura", false);
        // Same id with a later version string.
        offer("sakura", "2026-12-05", 0);
        server.skins.withdrawSkin("momiji");
        // Asks the server for its list again directly, without reopening the screen.
        skins.connectSkinApi();
        waitUntil(() -> SkinDao.getSkinData(context, "momiji") == null);
        // A newer version on the server makes the saved skin need a download again.
        assertTrue(SkinDao.getSkinData(context, "sakura").isNeedsDownload());
        // The 19 default skins plus sakura; momiji's row is gone.
        assertEquals(20, SkinDao.getRowCnt(context));
    }

    @Test
    public void failedDownloadRegistersNothing() throws Exception {
        offer("sakura", "2026-12-01", 0);
        SkinActivity skins = openOfferedSkinPage();
        // Withdrawn after its page is shown, so the download request that follows gets no skin
        // archive.
        server.skins.withdrawSkin("sakura");
        tap(skins.findViewById(R.id.skin_view_pager_footter_one_button));
        // the server's answer is no zip: nothing is unpacked or registered
        waitUntil(() -> skins.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        // No decide screen is started after a failed download.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(SkinDao.getSkinData(context, "sakura").isNeedsDownload());
    }

    // ---- helpers

    /** The server offers a skin: tab colours (200, 30, 90) and its own tab icon (7 x 5). */
    private void offer(String skinId, String version, int lock) throws Exception {
        // Upper-cases the first letter: "sakura" gives "Sakura".
        String name = skinId.substring(0, 1).toUpperCase() + skinId.substring(1);
        // Properties JSON with an English name and summary, plus tab text colours as RGB with an
        // alpha of 1.
        String properties = "{\"id\":\"" + skinId + "\",\"name\":{\"en\":\"" + name + "\"},\"summary\":{\"en\":\"" + name
                + " skin\"},\"tab\":{\"text_color\":[200,30,90,1],\"text_active_color\":[200,30,90,1]}}";
        // Insertion order is kept, so the images reach addSkin in the order put.
        Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
        images.put("thumbnail.png", png(4, 4));
        images.put("preview.png", png(6, 9));
        images.put("tab_icon_allphotos.png", png(7, 5));
        // The server keeps the version, lock value, tweet text, properties and images under the
        // skin id.
        server.skins.addSkin(skinId, version, lock, "I like " + name, properties, images);
    }

    /**
     * A blank ARGB bitmap saved as PNG. Only its size matters to the tests, and PNG is lossless,
     * so the quality of 100 has no effect.
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private String skinDir(String skinId) {
        // The folder is the app path followed directly by ".skin_" and the id; the zip check in
        // the detail test builds its path the same way.
        return FileUtil.getSDCardAppPath(context) + ".skin_" + skinId;
    }

    /** Splash, home, its others tab, then the skins screen as the tab opens it. */
    /** The skins screen at the page of the skin the server offers (after the 19 default skins). */
    private SkinActivity openOfferedSkinPage() {
        SkinActivity skins = openSkins();
        ViewPager pager = (ViewPager) skins.findViewById(R.id.skin_viewpager_viewpager);
        // Waits for the server's list before paging, since the count is 19 until the offered skin
        // arrives.
        waitUntil(() -> pager.getAdapter().getCount() == 20);
        pager.setCurrentItem(19);
        idle();
        return skins;
    }

    private SkinActivity openSkins() {
        // TestDevice.startHome returns home's controller; the field keeps it for later pause and
        // resume.
        homeController = TestDevice.startHome();
        home = homeController.get();
        // Home is given window focus as on a device before it is used.
        home.onWindowFocusChanged(true);
        idle();
        // Switches home to its others tab, where the skins button lives.
        home.onFragmentChanged(home.findViewById(R.id.activity_home_footter_others_item));
        idle();
        // The loop body is empty: each call pops one started intent, so the loop empties the queue
        // and next sees only the skins screen.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the tutorial of the first start
        }
        tap(home.findViewById(R.id.other_skin_imagebutton));
        return (SkinActivity) open(next(SkinActivity.class));
    }

    /**
     * Each call takes one started intent from the queue, waiting until one appears. It fails the
     * test if that intent is for a different activity.
     */
    private static Intent next(Class<?> expected) {
        // A one-element array lets the lambda store the intent it polled, since the lambda can
        // only read effectively final locals.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static Activity open(Intent intent) {
        try {
            // Builds the activity named in the intent with that intent, and runs it through setup
            // to a resumed state.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Window focus is given, as tap also does, before any view is used.
            activity.onWindowFocusChanged(true);
            return activity;
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    private static void tap(View view) {
        // A view from a dialog may have a context that is not an Activity; then focus is skipped
        // and only the click is done.
        if (view.getContext() instanceof Activity) {
            ((Activity) view.getContext()).onWindowFocusChanged(true);
        }
        view.performClick();
        // Runs what the click posted to the main looper before the caller checks anything.
        idle();
    }

    /**
     * Depth-first, pre-order search that returns the first view of the given type, or null when
     * there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        // The loop condition also checks for a ViewGroup, so a leaf view ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        // Throws a NullPointerException if the activity has no view with that id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper that are already due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(BooleanSupplier condition) {
        // Fails the test when TestDevice.waitUntil returns false.
        assertTrue(TestDevice.waitUntil(condition));
    }
}
