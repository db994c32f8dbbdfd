package calvizo.sds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import calvizo.sds.notification.DefaultNotificationListener;
import calvizo.sds.util.ExceptionUtil;
import calvizo.sds.util.NotificationUtil;
import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.TestDevice;
import jp.co.solnevan.mtl.standin.StandInServer;

/** The sds server's jobs: crash reports, A/B tests, notifications and the version check. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class SdsServerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// startServer points the app's calls at this server through a system property, which
		// stopServer clears.
		server = TestDevice.startServer();
	}

	@After
	public void tearDown() {
		TestDevice.stopServer(server);
	}

	/** A start of the app's process: the handler is installed anew. */
	private void startProcess() throws Exception {
		// The handler is kept in a static field, so it is cleared by reflection; otherwise init
		// would see it already set.
		Field handler = R2ExceptionHandler.class.getDeclaredField("sExceptionHandler");
		handler.setAccessible(true);
		handler.set(null, null);
		R2ExceptionHandler.init(context);
	}

	@Test
	public void crashIsReportedOnNextStart() throws Exception {
		startProcess();
		// The exception is left uncaught on its own thread so the installed handler deals with it.
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crash.start();
		crash.join();
		File report = context.getFileStreamPath("R2EXCEPTION.txt");
		assertTrue(report.exists());
		// The first process only writes the report file; nothing reaches the server yet.
		assertTrue(server.getCrashReports().isEmpty());

		startProcess();
		assertTrue(TestDevice.waitUntil(() -> server.getCrashReports().size() == 1));
		Map<String, String> sent = server.getCrashReports().get(0);
		assertEquals(context.getPackageName(), sent.get("appIdText"));
		assertEquals("java.lang.IllegalStateException", sent.get("errorName"));
		// Uncaught exceptions are sent as type "0", and caught ones sent with ExceptionUtil as
		// "1".
		assertEquals("0", sent.get("exceptionType"));
		assertTrue(sent.get("stackTrace").contains("boom"));
		// The first stack frame is the lambda in this class, so errorLocation names it.
		assertTrue(sent.get("errorLocation"), sent.get("errorLocation").startsWith("at calvizo.sds.SdsServerTest."));
		// The report file is deleted once it has been sent, so it is not sent again on a later
		// start.
		assertTrue(TestDevice.waitUntil(() -> !report.exists()));

		// a caught exception is sent at once, and the same kind only once for a while
		ExceptionUtil.send(context, new IOException("caught"));
		ExceptionUtil.send(context, new IOException("again"));
		assertTrue(TestDevice.waitUntil(() -> server.getCrashReports().size() >= 2));
		// The sleep leaves time for the second IOException to arrive if it were sent, so a count
		// still at 2 shows it was held back.
		Thread.sleep(300);
		assertEquals(2, server.getCrashReports().size());
		assertEquals("1", server.getCrashReports().get(1).get("exceptionType"));
		assertEquals("java.io.IOException", server.getCrashReports().get(1).get("errorName"));
	}

	@Test
	public void abtestPatternIsFetchedAndKept() {
		server.addAbtest("skinButton", "v3", "B");

		assertTrue(R2AbtestHandler.init(context));

		assertTrue(TestDevice.waitUntil(() -> "B".equals(R2AbtestHandler.getTestcase("skinButton"))));
		// The fetched pattern is also stored in the "sds-abtest" preferences under "abtests".
		assertTrue(context.getSharedPreferences("sds-abtest", Context.MODE_PRIVATE).getString("abtests", "")
				.contains("skinButton"));
	}

	@Test
	public void newerVersionAndNotificationsAreNotified() throws Exception {
		server.addVersion("0.9", "1", "old");
		server.addVersion("1.2", "1", "Version 1.2 is out");
		// Notification 5 is live from the epoch until an hour from now, with a "title" property.
		server.addNotification(5, null, null, new Date(0), new Date(System.currentTimeMillis() + 3600000),
				Collections.singletonMap("title", "Hello"));
		final List<NotificationUtil.AppVersionInfo> versions = new ArrayList<NotificationUtil.AppVersionInfo>();
		final List<NotificationUtil.AppNotificationInfo> notices = new ArrayList<NotificationUtil.AppNotificationInfo>();

		NotificationUtil.clearCheckTimeStamp();
		// The listener gets the versions and notices on another thread, so the lists are read only
		// after the wait below.
		assertTrue(NotificationUtil.check(context, (v, n) -> {
			versions.addAll(v);
			notices.addAll(n);
		}));
		assertTrue(TestDevice.waitUntil(() -> !notices.isEmpty()));
		// the app is 1.0: only the newer version counts
		assertEquals(1, versions.size());
		assertEquals("1.2", versions.get(0).version);
		assertEquals(5, notices.get(0).number);
		assertEquals("Hello", notices.get(0).getProperty("title"));

		// the default listener asks to upgrade; declined, the version is not offered again
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NotificationUtil.clearCheckTimeStamp();
		assertTrue(NotificationUtil.check(activity));
		assertTrue(TestDevice.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Version 1.2 is out", shadowOf(dialog).getMessage().toString());
		// The negative button declines the upgrade, and idling the main looper runs its click
		// handling.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The declined version is stored under "notified" in the "sds" preferences.
		assertEquals("1.2", context.getSharedPreferences("sds", Context.MODE_PRIVATE).getString("notified", ""));

		// Reset so that any dialog found afterwards must come from the next check.
		ShadowAlertDialog.reset();
		NotificationUtil.clearCheckTimeStamp();
		final boolean[] notified = new boolean[1];
		// This subclass keeps the default behaviour and only records that onNotify ran, so the
		// test can wait for it before asserting no dialog appeared.
		NotificationUtil.check(activity, new DefaultNotificationListener(activity) {
			@Override
			public void onNotify(List<NotificationUtil.AppVersionInfo> v, List<NotificationUtil.AppNotificationInfo> n) {
				super.onNotify(v, n);
				notified[0] = true;
			}
		});
		assertTrue(TestDevice.waitUntil(() -> notified[0]));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
