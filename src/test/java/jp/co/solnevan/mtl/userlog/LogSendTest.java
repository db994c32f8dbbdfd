package jp.co.solnevan.mtl.userlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import calvizo.core.util.GATrackerUtil;
import jp.co.solnevan.mtl.cameran.common.android.util.GoogleAnalyticsUtil;
import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.TestDevice;
import jp.co.solnevan.mtl.standin.StandInServer;
import jp.co.solnevan.mtl.userlog.dto.MTLUserLogDto;

/**
 * The user log and the analytics tracker. MTLUserLogDto signs its query in a native library
 * (mtl_userlog_util) that no registry serves: Robolectric instruments the class, which makes its
 * System.loadLibrary a no-op, and the shadow below answers for the native getAuthQuery with no signature.
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "jp.co.solnevan.mtl.userlog.dto",
        shadows = LogSendTest.NoNativeAuth.class)
public class LogSendTest {

    @Implements(MTLUserLogDto.class)
    public static class NoNativeAuth {
        @Implementation
        protected String getAuthQuery(String dump) {
            return "";
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestDevice.startServer();
    }

    @After
    public void tearDown() {
        TestDevice.stopServer(server);
    }

    @Test
    public void userLogIsSentAndKeptWhenTheServerIsAway() {
        MTLUserLogger logger = MTLUserLogger.getInstance(context);
        logger.stampAsync(MTLUserLogCode.RUN);

        assertTrue(TestDevice.waitUntil(() -> server.getUserLogs().size() == 1));
        Map<String, String> log = server.getUserLogs().get(0);
        assertTrue(log.get("ts"), log.get("ts").matches("[\\d.]+-1-"));
        assertEquals(logger.getSES(), log.get("ses"));
        assertEquals(logger.getGSES(), log.get("gses"));
        assertEquals(context.getPackageName(), log.get("bid"));

        // the server cannot be reached: the log is kept and goes with the next one
        System.setProperty("cameranalbum.server", "http://127.0.0.1:1");
        logger.stampAsync(MTLUserLogCode.ENTER_BACKGROUND);
        assertTrue(TestDevice.waitUntil(() -> context.getSharedPreferences("mtlapp", Context.MODE_PRIVATE)
                .getString("MTLUserLogTimeStampsIdentifier", "").length() > 0));
        System.setProperty("cameranalbum.server", server.getBaseUrl());
        logger.stampAsync(MTLUserLogCode.ENTER_FOREGROUND, "{\"a\":\"b\"}");
        assertTrue(TestDevice.waitUntil(() -> server.getUserLogs().size() == 2));
        String[] items = server.getUserLogs().get(1).get("ts").split(",");
        assertEquals(2, items.length);
        assertTrue(items[0].matches("[\\d.]+-3-"));
        assertTrue(items[1].matches("[\\d.]+-2-.+"));
    }

    @Test
    public void analyticsEventsAreRecorded() {
        List<String> tracked = GoogleAnalyticsTracker.getInstance().getTracked();
        int before = tracked.size();

        GATrackerUtil.trackEvent("Share", "Url", "album", 3);
        GoogleAnalyticsUtil analytics = new GoogleAnalyticsUtil(context);
        analytics.trackPageView("/home");
        analytics.trackEvent("Skin", "Select", "default1", 1);

        assertEquals("Share/Url/album/3", tracked.get(before));
        assertEquals("/home", tracked.get(before + 1));
        assertEquals("Skin/Select/default1/1", tracked.get(before + 2));
    }
}
