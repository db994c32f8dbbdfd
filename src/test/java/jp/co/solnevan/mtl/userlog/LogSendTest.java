/*
 * Checks that the launch's user log reaches the StandInServer with the logger's session ids, the
 * package and a non-empty auth value. It also checks that a log which cannot be sent is kept in
 * the preferences and goes out joined to the next one. Last, both analytics helpers must record
 * into the same tracker list in call order.
 */
package jp.co.solnevan.mtl.userlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import calvizo.core.util.GATrackerUtil;
import jp.co.solnevan.mtl.cameran.common.android.util.GoogleAnalyticsUtil;
import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.TestDevice;
import jp.co.solnevan.mtl.standin.StandInServer;

/** The user log, sent from the app's launch, and the analytics tracker. */
@RunWith(AppTestRunner.class)
public class LogSendTest {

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
    public void launchLogIsSignedAndSentAndKeptWhenTheServerIsAway() {
        // Launching the app is what sends the first log, awaited below.
        TestDevice.startHome();

        MTLUserLogger logger = MTLUserLogger.getInstance(context);
        // Waits for a log whose ts is a single stamp ending in -1-; the pattern allows no comma,
        // so a joined pair would not match.
        assertTrue(TestDevice.waitUntil(() -> logWith("[\\d.]+-1-") != null));
        Map<String, String> log = logWith("[\\d.]+-1-");
        assertEquals(logger.getSES(), log.get("ses"));
        assertEquals(logger.getGSES(), log.get("gses"));
        assertEquals(context.getPackageName(), log.get("bid"));
        assertFalse(log.get("auth").isEmpty());

        // the server cannot be reached: the log is kept and goes with the next one
        System.setProperty("cameranalbum.server", "http://127.0.0.1:1");
        logger.stampAsync(MTLUserLogCode.ENTER_BACKGROUND);
        // A non-empty value under this key in the mtlapp preferences shows the unsent log was
        // kept.
        assertTrue(TestDevice.waitUntil(() -> context.getSharedPreferences("mtlapp", Context.MODE_PRIVATE)
                .getString("MTLUserLogTimeStampsIdentifier", "").length() > 0));
        System.setProperty("cameranalbum.server", server.getBaseUrl());
        logger.stampAsync(MTLUserLogCode.ENTER_FOREGROUND, "{\"a\":\"b\"}");
        // Two comma-joined stamps, -3- then -2-, show the kept log went out in one request
        // together with the new one.
        assertTrue(TestDevice.waitUntil(() -> logWith(".*-3-,.*-2-.+") != null));
    }

    /**
     * Returns the first received log whose ts matches the whole pattern, as String.matches
     * requires, or null while none does, which waitUntil keeps polling.
     */
    private Map<String, String> logWith(String ts) {
        for (Map<String, String> log : server.getUserLogs()) {
            if (log.get("ts").matches(ts)) {
                return log;
            }
        }
        return null;
    }

    @Test
    public void analyticsEventsAreRecorded() {
        List<String> tracked = GoogleAnalyticsTracker.getInstance().getTracked();
        // The tracker's list is shared and may already hold entries, so the new ones are read from
        // this index on.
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
