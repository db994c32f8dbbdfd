/*
 * Checks how the app answers events that come from outside it, under Robolectric: a GCM push
 * message, the camera's media scan request, a scan after an album rename and the install referrer.
 * A StandInServer is started before each test and stopped after it, so skin images can be served.
 * Push tests go through the push helper, which broadcasts the message, runs the service the
 * receiver started and hands back the newest notification. The other tests broadcast their intent,
 * idle the main looper and poll with TestDevice.waitUntil until the database, the app state or the
 * notification manager shows the result.
 */
package jp.co.solnevan.mtl.cameranalbum.android.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import calvizo.core.util.ReferrerUtil;
import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.TestDevice;
import jp.co.solnevan.mtl.cameranalbum.android.activity.HomeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.SplashActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.service.GcmIntentService;
import jp.co.solnevan.mtl.cameranalbum.android.task.ScanNewFileTask;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.standin.StandInServer;

/** What starts from outside the app: push messages, the media scanner, the install referrer. */
@RunWith(AppTestRunner.class)
public class OutsideTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestDevice.startServer();
    }

    @After
    public void tearDown() {
        TestDevice.stopServer(server);
    }

    /** Sends a push message as GCM does; runs the service the receiver starts; returns the notification shown. */
    private Notification push(String message, String badge, String skinId) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.addCategory(context.getPackageName());
        push.putExtra("message", message);
        push.putExtra("badge", badge);
        push.putExtra("skinId", skinId);
        context.sendBroadcast(push);
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before the
        // started service is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(context).getNextStartedService();
        // No started service means the receiver dropped the message, as it does once push is
        // turned off; the caller then gets null.
        if (service == null) {
            return null;
        }
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records the start request, so the service is built and given one start
        // command by hand.
        Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1);
        // The notification may appear only after the service's work finishes, so it is polled for.
        assertTrue(TestDevice.waitUntil(() -> shadowOf(notifications).size() > 0));
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        return all.get(all.size() - 1);
    }

    @Test
    public void pushShowsNotificationWithSkinImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Served under the skin id s7 that the push names; the 40 pixel width checked below proves
        // the picture came from this file.
        server.putFile("/skin/notification/s7.png", png.toByteArray());

        Notification n = push("New skin!", "3", "s7");

        // With a picture, the message is carried as the summary text, whereas a push without one
        // carries it as the plain text.
        assertEquals("New skin!", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertEquals(40, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        assertEquals(3, n.number);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.hasExtra("E_PUSH_NOTIFICATION"));
    }

    @Test
    public void pushWithoutSkinImageOrTurnedOff() throws Exception {
        // the skin's image is not on the server: the message alone
        Notification n = push("Hello", "1", "missing");
        assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));

        SharedPreferencesHelper.setEnableGCM(context, false);
        // With push turned off in the preferences the receiver starts no service, so the helper
        // returns null.
        assertNull(push("Off", "1", null));
    }

    @Test
    public void pushWithoutBadgeShowsTheMessage() {
        Notification n = push("Hello", null, null);
        assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void cameraPhotoGoesIntoTheDatabase() throws Exception {
        // Home is started before the photo is written, so the photo is new to an app that is
        // already running.
        ActivityController<HomeActivity> home = TestDevice.startHome();
        String photo = TestDevice.putPhotos("DCIM/Camera", 1).get(0);

        // the camera asks the media scanner for its new photo; the scanner lists it in the media store
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(photo))));
        context.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        home.pause().resume();

        // The database lookup is keyed by the photo's path and this stored card id.
        String cid = SharedPreferencesHelper.getSdCardCID(context);
        assertTrue(TestDevice.waitUntil(() -> DaoImageFile.getImage(context, photo, cid) != null));
    }

    @Test
    public void renamedAlbumIsScannedFileByFile() throws Exception {
        HomeActivity home = TestDevice.startHome().get();
        AppData app = (AppData) context;
        String oldFolder = new File(android.os.Environment.getExternalStorageDirectory(), "Trip").getPath();
        String newFolder = new File(android.os.Environment.getExternalStorageDirectory(), "Trip 2014").getPath();
        // Only the new folder gets photos: the rename is modelled as files that already moved out
        // of Trip into Trip 2014.
        List<String> moved = TestDevice.putPhotos("Trip 2014", 2);

        // as AlbumFolderFragment.setRenameScan starts it
        ScanNewFileTask.showScaningStatus(home);
        // Set here, before the task starts, and expected back at false once the task ends.
        app.setIsScaningFile(true);
        new ScanNewFileTask(home, moved.toArray(new String[0]), newFolder, oldFolder).doExecute();
        assertNotNull(shadowOf(notifications).getNotification(ScanNewFileTask.statusId));

        // The task's end shows as the status notification going away; by then the scan list must
        // be empty and the flag cleared.
        assertTrue(TestDevice.waitUntil(() -> shadowOf(notifications).getNotification(ScanNewFileTask.statusId) == null));
        assertTrue(app.getScanFileList().isEmpty());
        assertFalse(app.getIsScaningFile());
        // each new file was scanned, then its old path, for the media store to forget it
        for (String path : moved) {
            // Maps each new path back to its old one, e.g. <storage>/Trip 2014/p.jpg to
            // <storage>/Trip/p.jpg; some sent broadcast must carry that old path as its data.
            String old = path.replace(newFolder, oldFolder);
            assertTrue(path, shadowOf(context).getBroadcastIntents().stream().anyMatch(i -> i.getData() != null
                    && i.getData().getPath().equals(old)));
        }
    }

    @Test
    public void installReferrerIsKept() {
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER");
        // Percent-encoded: %3D is = and %26 is &, so the value decodes to
        // utm_source=twitter&utm_campaign=spring.
        install.putExtra("referrer", "utm_source%3Dtwitter%26utm_campaign%3Dspring");
        context.sendBroadcast(install);
        shadowOf(Looper.getMainLooper()).idle();

        // Both keys are found, so the kept referrer was decoded and split into its key-value
        // pairs.
        assertEquals("twitter", ReferrerUtil.getReferrer(context).get("utm_source"));
        assertEquals("spring", ReferrerUtil.getReferrer(context).get("utm_campaign"));
    }
}
