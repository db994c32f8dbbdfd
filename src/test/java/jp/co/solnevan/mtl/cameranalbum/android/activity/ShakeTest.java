/*
 * Checks sharing photos by shaking two phones: a sender on the album share screen and a receiver
 * opened from the others tab, both running in one test process. The place helper gives each screen
 * an accelerometer and a GPS position, and the shake helper sends the same reading to every
 * registered listener, so one call moves both phones. The server's shake records show what was
 * uploaded, and the Screens helpers wait for and click the dialogs each step brings up. The send
 * helper pairs the two phones and leaves the receiver in the partner field for the receiving test.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity;

import static jp.co.solnevan.mtl.cameranalbum.android.activity.Screens.click;
import static jp.co.solnevan.mtl.cameranalbum.android.activity.Screens.dialog;
import static jp.co.solnevan.mtl.cameranalbum.android.activity.Screens.open;
import static jp.co.solnevan.mtl.cameranalbum.android.activity.Screens.waitDialog;
import static jp.co.solnevan.mtl.cameranalbum.android.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.TestDevice;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumFolderActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumShareShakeConformActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumFolderData;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.OthersShakeRecevieActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;
import jp.co.solnevan.mtl.standin.ShakeApi;
import jp.co.solnevan.mtl.standin.StandInServer;

@RunWith(AppTestRunner.class)
public class ShakeTest {

    /**
     * Positive button of the icon, title and message dialog, used for both the partner-found and
     * the partner-not-found questions.
     */
    private static final int FOUND = R.id.dialog_icon_title_message_ok_cancel_positive_button;
    /**
     * Positive button of the thumbnail dialog that ends a send or a receive.
     */
    private static final int DONE = R.id.dialog_thumbnail_title_message_button_positive_button;
    /**
     * Positive button of the icon and message dialog, used for errors.
     */
    private static final int OK = R.id.dialog_icon_message_button_positive_button;

    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = TestDevice.startServer();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestDevice.stopServer(server);
    }

    @Test
    public void sendsSelectedPhotosToThePairedPhone() throws Exception {
        AlbumShareShakeConformActivity sender = send();
        // The first upload the server recorded carries the album fields and its photos keyed as
        // the cover field refers to them.
        ShakeApi.Share share = server.shake.getShares().get(0);
        assertEquals("Trip", share.album.get("albumName"));
        assertEquals("2", share.album.get("photoCount"));
        assertEquals(2, share.photos.size());
        Map<String, String> cover = share.photos.get(share.album.get("cover"));
        assertEquals("c2", cover.get("comment"));
        // The 1000-pixel-wide source photos are expected to arrive 640 wide.
        assertEquals("640", cover.get("width"));
        click(sender, DONE);
        // The close button shows only once the done dialog has been answered.
        assertEquals(View.VISIBLE, sender.findViewById(R.id.share_shake_conform_close_button).getVisibility());
    }

    @Test
    public void receivesThePhotosAsANewAlbum() throws Exception {
        send();
        OthersShakeRecevieActivity receiver = partner;
        // The receiver takes the share through its done dialog; the share leaves the server's list
        // once downloaded, and a second done dialog then reports the result.
        click(receiver, DONE);
        waitFor(() -> server.shake.getShares().isEmpty());
        waitDialog(receiver, DONE);
        List<DbAddedAlbum> albums = DaoAddedAlbum.getAllAlbum(context, "");
        // The newest album is taken as the last one listed.
        DbAddedAlbum album = albums.get(albums.size() - 1);
        // The received album is stored in a new folder whose name starts with the album name and
        // an opening parenthesis; the test accepts any suffix.
        assertTrue(album.folderPath.startsWith(Const.ALBUM_FOLDER_PATH + "/Trip("));
        File[] files = new File(album.folderPath).listFiles();
        assertEquals(2, files.length);
        // listFiles gives no order, so either received photo may come first; both are expected 640
        // wide.
        assertEquals(640, BitmapFactory.decodeFile(files[0].getPath()).getWidth());
        assertNotNull(DaoImageFile.getImage(context, album.thumbnailPath, ""));
        // The cover is the second photo, so its comment must be c2.
        assertEquals("c2", DaoImageFile.getImage(context, album.thumbnailPath, "").fileComment);

        click(receiver, DONE);
        // The second done click opens the new album's folder screen for a result and closes the
        // receiver.
        Intent open = shadowOf(receiver).getNextStartedActivityForResult().intent;
        assertEquals(AlbumFolderActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(album.folderPath, open.getStringExtra("E_FOLDER_PATH"));
        assertTrue(receiver.isFinishing());
    }

    @Test
    public void noPartnerFoundOffersARetry() throws Exception {
        AlbumShareShakeConformActivity sender = sender(35.68);
        // A strong reading and then one of plain gravity, with no receiver listening, must end in
        // the partner-not-found question and no upload.
        shake(30);
        shake(SensorManager.GRAVITY_EARTH);
        waitDialog(sender, FOUND);
        assertEquals(context.getString(R.string.baseshakedetectorcontroller_dialog_partnernotfound), title(sender));
        assertTrue(server.shake.getShares().isEmpty());
        click(sender, FOUND);
        // Answering that question brings up the icon and message dialog.
        assertNotNull(dialog(sender, OK));
    }

    @Test
    public void noPositionEndsWithTheLocationError() throws Exception {
        String error = context.getString(R.string.albumshakedownloadcontroller_error_locationaccess);
        AlbumShareShakeConformActivity sender = sender(null);
        // Neither phone has a known position, so each should end on the location error.
        OthersShakeRecevieActivity receiver = receiver(null);
        shake(30);
        waitFor(() -> error.equals(message(sender)) && error.equals(message(receiver)));

        LocationManager lm = (LocationManager) sender.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off as well, a second try must fail with the same error and still
        // upload nothing.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        click(sender, OK);
        sender.findViewById(R.id.share_shake_conform_share_button).performClick();
        waitFor(() -> error.equals(message(sender)));
        assertTrue(server.shake.getShares().isEmpty());
    }

    // ---- helpers

    private OthersShakeRecevieActivity partner;

    /** Shakes the sender and the receiver together until they find each other; the sender sends its photos. */
    private AlbumShareShakeConformActivity send() throws Exception {
        final AlbumShareShakeConformActivity sender = sender(35.68);
        // The two latitudes differ by 0.0001 degree, about 11 metres, at the same longitude, so
        // the phones count as side by side.
        partner = receiver(35.6801);
        // At most 300 rounds, each idling the looper and sleeping about 30 ms; every tenth round
        // shakes harder than the last, 30, 40, up to 320. The loop stops once the sender shows the
        // found question and the receiver its done dialog.
        for (int i = 0; i < 300 && (dialog(sender, FOUND) == null || dialog(partner, DONE) == null); i++) {
            if (i % 10 == 0) {
                shake(30 + i);
            }
            Screens.idle();
        }
        // If the loop ran out, no found dialog shows and title throws.
        assertEquals(context.getString(R.string.albumshakesharecontroller_confirm_receiverfound), title(sender));
        click(sender, FOUND);
        // Waits until both photos are on the server and the sender shows its done dialog.
        waitFor(() -> server.shake.getShares().get(0).photos.size() == 2 && dialog(sender, DONE) != null);
        return sender;
    }

    /** The send screen over two photos of the album "Trip" (cover: the second), as the share select screen opens it. */
    private AlbumShareShakeConformActivity sender(Double lat) throws Exception {
        // Puts the album on disk and in the database again for each sender.
        String folder = Screens.album(context, "Trip", 2);
        AppData appData = (AppData) context;
        // The share screen takes its photos from the checked list in AppData, so the list is
        // emptied and filled with exactly the two photos.
        appData.clearCheckedImageList();
        appData.addCheckedImageList(new AlbumFolderData(null, folder + "/p1.jpg"));
        appData.addCheckedImageList(new AlbumFolderData(null, folder + "/p2.jpg"));
        AlbumShareShakeConformActivity sender = open(AlbumShareShakeConformActivity.class,
                new Intent(Intent.ACTION_VIEW).setClass(context, AlbumShareShakeConformActivity.class));
        place(sender, lat);
        sender.findViewById(R.id.share_shake_conform_share_button).performClick();
        Screens.idle();
        return sender;
    }

    /** The receive screen as the others tab opens it, its start button tapped. */
    private OthersShakeRecevieActivity receiver(Double lat) {
        OthersShakeRecevieActivity receiver = open(OthersShakeRecevieActivity.class,
                new Intent(Intent.ACTION_VIEW).setClass(context, OthersShakeRecevieActivity.class));
        place(receiver, lat);
        receiver.findViewById(R.id.others_shake_recevie_start_button).performClick();
        Screens.idle();
        return receiver;
    }

    /** The phone's accelerometer, its last known position (null: none) and its GPS on. */
    private static void place(Activity activity, Double lat) {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Adds the accelerometer only when the sensor manager has none, so a second call for the
        // other phone adds no duplicate.
        if (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With a null latitude no last known position is set, which the location-error test relies
        // on.
        if (lat != null) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(lat);
            location.setLongitude(139.76);
            // Stamped with the current time so the position is as recent as possible when the
            // screens read it.
            location.setTime(System.currentTimeMillis());
            shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        }
    }

    /** An accelerometer reading of the given strength, felt by every phone listening. */
    private void shake(float z) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Every listener registered with the sensor manager gets the same reading, x and y zero
        // and z the given strength.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0, 0, z})
                .setTimestamp(System.nanoTime()).build());
    }

    private static String title(FragmentActivity activity) {
        // Reads the title of the found question; throws a NullPointerException if that dialog is
        // not showing.
        return ((TextView) dialog(activity, FOUND).findViewById(R.id.dialog_icon_title_message_ok_cancel_title_textview))
                .getText().toString();
    }

    private static String message(FragmentActivity activity) {
        android.app.Dialog dialog = dialog(activity, OK);
        // Null while no error dialog shows, so waitFor can keep polling until the message appears.
        return dialog == null ? null
                : ((TextView) dialog.findViewById(R.id.dialog_icon_message_button_message_textview)).getText().toString();
    }
}
