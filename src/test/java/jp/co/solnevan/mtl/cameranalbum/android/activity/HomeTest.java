/*
 * Checks HomeActivity at start and in use. Each test gets its own server from
 * TestDevice.startServer, started before the test and stopped after it. Tests seed the server or
 * the app's preferences, start home through TestDevice.startHome, then drive it by clicks and by
 * idling the main looper so posted work and fragment transactions run. Results are read from
 * views, fragments, shown dialogs, preferences and the server's records; dialogs are answered
 * through the click helper at the end.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.TestDevice;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.standin.StandInServer;

@RunWith(AppTestRunner.class)
public class HomeTest {

    /**
     * Created in setUp and stopped in tearDown; tests seed it through its others API before home
     * starts, since home reads it while starting.
     */
    private StandInServer server;
    private Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestDevice.startServer();
    }

    @After
    public void tearDown() {
        TestDevice.stopServer(server);
    }

    @Test
    public void firstStartShowsTheTutorialAndReturns() {
        HomeActivity home = TestDevice.startHome().get();
        ShadowActivity.IntentForResult started;
        // Skips entries with a negative request code, which Robolectric records for plain
        // startActivity calls; if the queue runs out before the tutorial appears, started becomes
        // null and the loop fails with a NullPointerException.
        do {
            started = shadowOf(home).getNextStartedActivityForResult();
        } while (started.requestCode < 0);
        assertEquals(TutorialActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1064, started.requestCode);

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, started.intent).setup().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.activity_tutorial_viewpager);
        View next = tutorial.findViewById(R.id.activity_tutorial_right_button);
        assertEquals(R.drawable.page_num1, shadowOf(((android.widget.ImageView) tutorial
                .findViewById(R.id.activity_tutorial_current_page_imageview)).getDrawable()).getCreatedFromResId());
        // Clicks next once per page after the first: with four pages the clicks land on 1, 2 and 3
        // in turn, each checked against the loop counter, leaving the last page showing.
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            next.performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.activity_tutorial_left_button).getVisibility());
        assertEquals(context.getString(R.string.shared_done), ((TextView) next).getText().toString());
        next.performClick();
        // The extra click past the last page must close the tutorial and clear the show-tutorial
        // flag, or it would come up again on the next start.
        assertTrue(tutorial.isFinishing());
        assertFalse(SharedPreferencesHelper.getShowTutorial(context));

        // back on home: the app-theme question
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // Runs the work posted by the result, so the theme dialog's fragment transaction has
        // committed before the lookup by the tag dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void footerSwitchesTabs() {
        HomeActivity home = TestDevice.startHome().get();
        FragmentManager fm = home.getSupportFragmentManager();
        assertEquals(HomeActivity.TAB_MY_ALBUM, home.getCurrentFragmentNum());
        assertFalse(fm.findFragmentById(R.id.activity_home_myalbum_fragment).isHidden());
        assertTrue(fm.findFragmentById(R.id.activity_home_allalbum_fragment).isHidden());

        // Each row pairs a footer item with the fragment it should reveal; the rows end on
        // my-album, so the final check also proves that switching back works.
        int[][] tabs = { { R.id.activity_home_footter_allalbum_item, R.id.activity_home_allalbum_fragment },
                { R.id.activity_home_footter_others_item, R.id.activity_home_others_fragment },
                { R.id.activity_home_footter_myalbum_item, R.id.activity_home_myalbum_fragment } };
        for (int[] tab : tabs) {
            home.findViewById(tab[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (int[] other : tabs) {
                // Compares row references, so only the row just clicked may show: after the
                // all-album click, all-album is visible while others and my-album are hidden.
                assertEquals(other == tab, !fm.findFragmentById(other[1]).isHidden());
            }
        }
        assertEquals(HomeActivity.TAB_MY_ALBUM, home.getCurrentFragmentNum());
    }

    @Test
    public void registersForPushAndShowsTheNotificationsBadge() {
        String deviceId = AppData.getDeviceId(context);
        // One news item and two activity items for this device make three, the count the badge
        // must show once home has fetched them.
        server.others.addNews(Map.of("newsType", "1", "newsDesc", "new skins", "datetime", "2026-12-01 10:00:00"));
        server.others.addActivity(deviceId, Map.of("newsType", "2", "newsDesc", "an album was shared", "datetime", "2026-12-02 10:00:00"));
        server.others.addActivity(deviceId, Map.of("newsType", "2", "newsDesc", "another album", "datetime", "2026-12-03 10:00:00"));

        HomeActivity home = TestDevice.startHome().get();
        final TextView badge = (TextView) home.findViewById(R.id.activity_home_footter_others_item)
                .findViewById(R.id.activity_home_footter_item_badge_textview);
        // The fetch runs off the main thread, so the badge is polled until visible; waitUntil
        // returning false fails the assertion.
        assertTrue(TestDevice.waitUntil(() -> badge.getVisibility() == View.VISIBLE));

        assertEquals("3", badge.getText().toString());
        assertEquals("1", server.others.getUser(deviceId).get("pushNotification"));
        assertEquals("3", context.getSharedPreferences("CameranPrefs", Context.MODE_PRIVATE)
                .getString("CameranPrefsLastActivityId", null));
    }

    @Test
    public void updateAndRateDialogsComeUpWhenDue() {
        // The stored version 1.0 is above critical 0.0.1 and below latest 99.0.0; here the later
        // button records 99.0.0 instead of closing home.
        server.others.putMetadata("critical", "0.0.1");
        server.others.putMetadata("latest", "99.0.0");
        SharedPreferencesHelper.setVersionName(context, "1.0");
        SharedPreferencesHelper.setRateAppLaunchCount(context, 4L);
        SharedPreferencesHelper.setRateAppDateFirstLaunch(context, 1L);
        HomeActivity home = TestDevice.startHome().get();
        // Waits until the fetched latest version is in the stored metadata before giving the
        // window focus, because the dialogs are expected only after that point.
        assertTrue(TestDevice.waitUntil(() -> SharedPreferencesHelper.getMataData(context).contains("99.0.0")));
        home.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();

        click(R.id.dialog_update_app_later_button);
        assertEquals("99.0.0", SharedPreferencesHelper.getLastVersion(context));
        click(R.id.dialog_rate_app_never_button);
        assertTrue(SharedPreferencesHelper.getRateAppDontShowAgain(context));
    }

    @Test
    public void mustUpdateDialogComesUpForANewerCriticalVersion() {
        // Robolectric's package info supplies the installed version 1.9. Compared as strings, 1.10
        // sorts before 1.9, yet the test expects it to count as newer, as it does when the parts
        // 10 and 9 are compared.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.9";
        server.others.putMetadata("critical", "1.10");
        HomeActivity home = TestDevice.startHome().get();
        assertTrue(TestDevice.waitUntil(() -> SharedPreferencesHelper.getMataData(context).contains("1.10")));
        home.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();

        click(R.id.dialog_update_app_later_button);
        assertTrue(home.isFinishing());
    }

    /**
     * Clicks the first dialog Robolectric recorded as shown that is still showing and holds the
     * button, then idles so its handlers run; the order the dialogs came up in does not matter,
     * and a button found in no dialog fails the test.
     */
    private static void click(int buttonId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(buttonId) != null) {
                dialog.findViewById(buttonId).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no dialog with button " + buttonId);
    }
}
