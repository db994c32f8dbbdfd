/*
 * Drives the URL share screens end to end against a local server started and stopped around each
 * test. share writes two 1000x500 JPEGs into a folder and, for Trip, registers it as an album. It
 * then checks both photos and walks from the select screen through the confirm screen to the
 * result screen, opening each from the intent the previous one started. The tests check or change
 * the server's recorded albums, photo params and expiry times, and openLink turns a share URL into
 * a receive screen. Uploads and requests finish off the main thread, so waitStarted and waitDialog
 * run the main looper and sleep in turn for up to 200 rounds of at least 30 ms.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.TestDevice;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumShareSelectActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumShareUrlConformActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumShareUrlReceiveActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumShareUrlResultActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumFolderData;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.OthersOptionShareSizeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.OthersOptionShareUrlActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.OthersOptionShareUrlDetailActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;
import jp.co.solnevan.mtl.standin.StandInServer;
import jp.co.solnevan.mtl.standin.UrlShareApi;

@RunWith(AppTestRunner.class)
public class UrlShareTest {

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
    public void sendsAlbumAndShowsUrl() throws Exception {
        // An empty keyword leaves the keyword checkbox untouched.
        Activity result = share("");
        UrlShareApi.Album album = server.urlShare.getAlbums().get(0);
        assertEquals("Trip", album.params.get("albumName"));
        assertEquals(2, album.photos.size());
        Map<String, String> photo = album.photos.get(0);
        // The 1000x500 photos are expected to be sent at 640x320, ratio kept, both in the params
        // and in the uploaded JPEG.
        assertEquals("640", photo.get("width"));
        assertEquals("320", photo.get("height"));
        assertEquals(640, jpegWidth(photo.get("photo")));
        // Without a keyword the link carries p=0; the keyword test opens p=1.
        String url = "cameranalbum://urlshare?key=" + album.inviteCd + "&p=0";
        assertTrue(text(result, R.id.share_url_result_share_url_textview).contains(url));

        result.findViewById(R.id.share_url_result_share_button).performClick();
        Intent chooser = shadowOf(result).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
        // The link text is expected to be selectable for copying.
        assertTrue(((TextView) result.findViewById(R.id.share_url_result_share_url_textview)).isTextSelectable());
    }

    @Test
    public void sendsPhotosOutsideMyAlbums() throws Exception {
        // A folder not registered as an album; the album name is expected to come from the folder,
        // Camera.
        share(Environment.getExternalStorageDirectory() + "/DCIM/Camera", "");
        UrlShareApi.Album album = server.urlShare.getAlbums().get(0);
        assertEquals("Camera", album.params.get("albumName"));
        assertEquals(2, album.photos.size());
    }

    @Test
    public void receivesAlbumFromLink() throws Exception {
        // The result text holds more than the link, so it is cut from the scheme onwards.
        String url = text(share(""), R.id.share_url_result_share_url_textview);
        AlbumShareUrlReceiveActivity receive = openLink(url.substring(url.indexOf("cameranalbum://")));
        receive.findViewById(R.id.share_url_receive_recevie_button).performClick();
        Dialog done = waitDialog(receive, R.id.dialog_thumbnail_title_message_button_positive_button);

        List<DbAddedAlbum> albums = DaoAddedAlbum.getAllAlbum(context, "");
        // The received album is expected as the newest record.
        DbAddedAlbum album = albums.get(albums.size() - 1);
        // It is expected in a new folder named Trip plus a parenthesised suffix, with both photos
        // and the thumbnail inside.
        assertTrue(album.folderPath.startsWith(Const.ALBUM_FOLDER_PATH + "/Trip("));
        assertEquals(2, album.photoNum);
        assertTrue(album.thumbnailPath.startsWith(album.folderPath));
        File[] files = new File(album.folderPath).listFiles();
        assertEquals(2, files.length);
        // The received file is expected to be in the image table and stored at the sent width of
        // 640.
        assertNotNull(DaoImageFile.getImage(context, files[0].getPath(), ""));
        assertEquals(640, BitmapFactory.decodeFile(files[0].getPath()).getWidth());
        done.findViewById(R.id.dialog_thumbnail_title_message_button_positive_button).performClick();
        // Pressing the completion button finishes the receive screen.
        assertTrue(receive.isFinishing());
    }

    @Test
    public void keywordAndExpiryGuardTheReceive() throws Exception {
        Activity result = share("secret");
        // The keyword is expected on the result screen.
        assertEquals("secret", text(result, R.id.share_url_result_keyword_text_textview));
        UrlShareApi.Album shared = server.urlShare.getAlbums().get(0);
        AlbumShareUrlReceiveActivity receive = openLink("cameranalbum://urlshare?key=" + shared.inviteCd + "&p=1");
        int albums = DaoAddedAlbum.getRecordCount(context, "");
        ((EditText) receive.findViewById(R.id.share_url_receive_password_edittext)).setText("wrong");
        receive.findViewById(R.id.share_url_receive_recevie_button).performClick();
        // The dialog is expected to show the server's message, and no album is added.
        assertError(receive, "wrong keyword");
        assertEquals(albums, DaoAddedAlbum.getRecordCount(context, ""));

        ((EditText) receive.findViewById(R.id.share_url_receive_password_edittext)).setText("secret");
        // An expiry one second in the past makes the server answer as for a missing album, even
        // with the right keyword.
        server.urlShare.setExpire(shared.shareId, System.currentTimeMillis() - 1000);
        receive.findViewById(R.id.share_url_receive_recevie_button).performClick();
        assertError(receive, "no such album");
        assertEquals(albums, DaoAddedAlbum.getRecordCount(context, ""));
    }

    @Test
    public void keywordUncheckedAfterTypingIsNotSent() throws Exception {
        // The keyword is typed and then unchecked, so the sent keyword is expected to be empty and
        // the link to carry p=0.
        Activity result = share(Const.ALBUM_FOLDER_PATH + "/Trip", "secret", false);
        UrlShareApi.Album album = server.urlShare.getAlbums().get(0);
        assertEquals("", album.params.get("keyword"));
        assertTrue(text(result, R.id.share_url_result_share_url_textview).contains("key=" + album.inviteCd + "&p=0"));
    }

    /** The error dialog shows the server's message; closes it. */
    private static void assertError(FragmentActivity activity, String message) throws InterruptedException {
        // The dialog may appear before its message is set or may be replaced, so the check
        // re-fetches it up to 100 times, 50 ms apart, about five seconds.
        Dialog dialog = waitDialog(activity, R.id.dialog_icon_message_button_positive_button);
        for (int i = 0; i < 100 && !message.equals(text(dialog.findViewById(R.id.dialog_icon_message_button_message_textview))); i++) {
            Thread.sleep(50);
            dialog = waitDialog(activity, R.id.dialog_icon_message_button_positive_button);
        }
        assertEquals(message, text(dialog.findViewById(R.id.dialog_icon_message_button_message_textview)));
        // Closing the dialog readies the receive screen for the next try.
        dialog.findViewById(R.id.dialog_icon_message_button_positive_button).performClick();
    }

    @Test
    public void listsExtendsAndDeletesSharedAlbums() throws Exception {
        // a list out of reach stops its hourglass
        System.setProperty("cameranalbum.server", "http://127.0.0.1:1");
        // With the server unreachable, the hourglass is expected to stop and turn INVISIBLE.
        View hourglass = open(OthersOptionShareUrlActivity.class, null).findViewById(R.id.others_option_share_url_hourglass_anime_imageview);
        assertTrue(TestDevice.waitUntil(() -> {
            // idleFor also moves the main looper's clock 100 ms forward, so delayed tasks fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return hourglass.getVisibility() == View.INVISIBLE;
        }));
        System.setProperty("cameranalbum.server", server.getBaseUrl());

        share("");
        UrlShareApi.Album shared = server.urlShare.getAlbums().get(0);
        // Two days and one minute ahead; the extra minute keeps over two whole days left while the
        // test runs, so the detail shows 2.
        shared.expire = System.currentTimeMillis() + 2 * 24 * 3600 * 1000L + 60000;
        OthersOptionShareUrlActivity list = open(OthersOptionShareUrlActivity.class, null);
        ListView lv = (ListView) list.findViewById(R.id.others_option_share_url_listview);
        // The adapter is set only once the list has loaded from the server.
        assertTrue(TestDevice.waitUntil(() -> lv.getAdapter() != null));
        assertEquals(1, lv.getAdapter().getCount());
        // Builds the row straight from the adapter to read its texts.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Trip", text(row, R.id.other_option_share_url_row_name_textview));
        assertEquals("2", text(row, R.id.other_option_share_url_number_textview));

        lv.performItemClick(row, 0, 0);
        // The same intent is later handed back through receiveResult.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        OthersOptionShareUrlDetailActivity detail = open(OthersOptionShareUrlDetailActivity.class, intent);
        assertEquals("2 days left", text(detail, R.id.others_option_share_url_detail_days_textview));
        detail.findViewById(R.id.others_option_share_url_detail_extention_button).performClick();
        clickDialog(detail, R.id.dialog_icon_title_message_ok_cancel_positive_button);
        waitDialog(detail, R.id.dialog_icon_title_message_button_positive_button);
        // Extending is expected to add 30 days: 2 + 30 = 32, and the server expiry is then over 31
        // days ahead.
        assertEquals("32 days left", text(detail, R.id.others_option_share_url_detail_days_textview));
        assertTrue(shared.expire > System.currentTimeMillis() + 31 * 24 * 3600 * 1000L);

        detail.findViewById(R.id.others_option_share_url_detail_delete_button).performClick();
        clickDialog(detail, R.id.dialog_icon_title_message_ok_cancel_positive_button);
        // Confirms the deletion, then closes the completion dialog.
        waitDialog(detail, R.id.dialog_icon_title_message_button_positive_button).findViewById(
                R.id.dialog_icon_title_message_button_positive_button).performClick();
        assertTrue(server.urlShare.getAlbums().isEmpty());
        // The detail screen is expected to return RESULT_OK, and passing that result to the list
        // is expected to reload it empty.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(0, lv.getAdapter().getCount());
    }

    @Test
    public void shareSizeSetsTheSentWidth() throws Exception {
        OthersOptionShareSizeActivity size = open(OthersOptionShareSizeActivity.class, null);
        TextView m = (TextView) size.findViewById(R.id.others_option_share_size_share_photo_m_size_button);
        m.performClick();
        // Index 2 of getCompoundDrawables is the right-hand drawable; only the chosen size M is
        // expected to have one.
        assertNotNull(m.getCompoundDrawables()[2]);
        assertNull(((TextView) size.findViewById(R.id.others_option_share_size_share_photo_s_size_button)).getCompoundDrawables()[2]);
        share("");
        Map<String, String> photo = server.urlShare.getAlbums().get(0).photos.get(0);
        // With size M chosen, the 1000-wide photos are expected to be sent 960 wide.
        assertEquals("960", photo.get("width"));
        assertEquals(960, jpegWidth(photo.get("photo")));
    }

    // ---- helpers

    private Activity share(String keyword) throws Exception {
        return share(Const.ALBUM_FOLDER_PATH + "/Trip", keyword);
    }

    private Activity share(String folder, String keyword) throws Exception {
        return share(folder, keyword, true);
    }

    /** Puts two 1000x500 photos, Aa.jpg and BB.jpg (paths with equal hash codes), in the folder ("Trip": a my-album) and shares them from the select screen. */
    private Activity share(String folder, String keyword, boolean keywordOn) throws Exception {
        new File(folder).mkdirs();
        AppData appData = (AppData) context;
        // The checked images live on the application object, so earlier selections are cleared
        // first.
        appData.clearCheckedImageList();
        for (int i = 1; i <= 2; i++) {
            Bitmap bmp = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
            // Each photo is a solid blue 1000x500 JPEG at quality 90.
            new Canvas(bmp).drawColor(Color.BLUE);
            File file = new File(folder, (i == 1 ? "Aa" : "BB") + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            appData.addCheckedImageList(new AlbumFolderData(null, file.getPath()));
        }
        // Only a folder ending in /Trip is registered, with 2 photos and Aa.jpg as thumbnail;
        // other folders stay outside the album list.
        if (folder.endsWith("/Trip")) {
            DaoAddedAlbum.insertAlbum(context, "", folder, "Trip", 2, null, folder + "/Aa.jpg", 1, 0, 0, "0");
        }

        AlbumShareSelectActivity select = open(AlbumShareSelectActivity.class, null);
        select.findViewById(R.id.share_select_share_url_button).performClick();
        // The select screen starts the confirm screen for result, and the helper opens it from
        // that intent.
        Intent intent = shadowOf(select).getNextStartedActivityForResult().intent;
        AlbumShareUrlConformActivity conform = open(AlbumShareUrlConformActivity.class, intent);
        if (keyword.length() > 0) {
            // Checked before typing and, when keywordOn is false, unchecked again with the text
            // left in the field.
            conform.findViewById(R.id.share_url_conform_set_password_checkbox).performClick();
            ((EditText) conform.findViewById(R.id.share_url_conform_password_edittext)).setText(keyword);
            if (!keywordOn) {
                conform.findViewById(R.id.share_url_conform_set_password_checkbox).performClick();
            }
        }
        conform.findViewById(R.id.share_url_conform_next_button).performClick();
        // The result screen starts only after the upload completes, so it is waited for.
        Intent next = waitStarted(conform);
        return open(AlbumShareUrlResultActivity.class, next);
    }

    /** Opens the link as the intent filter delivers it; the app then shows the receive screen on resume. */
    private AlbumShareUrlReceiveActivity openLink(String link) {
        Activity linkActivity = open(AlbumShareUrlReceiveActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // The link screen is expected to finish at once; the next screen opened is expected to
        // start the receive screen for result, opened here from that intent.
        assertTrue(linkActivity.isFinishing());
        OthersOptionShareSizeActivity any = open(OthersOptionShareSizeActivity.class, null);
        Intent intent = shadowOf(any).getNextStartedActivityForResult().intent;
        return open(AlbumShareUrlReceiveActivity.class, intent);
    }

    /** Starts the activity as Android does, up to its window getting the focus. */
    private static <T extends Activity> T open(Class<T> activity, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible.
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        started.onWindowFocusChanged(true);
        return started;
    }

    /** Waits until the activity starts one for a result and returns its Intent. */
    private static Intent waitStarted(Activity from) {
        for (int i = 0; i < 200; i++) {
            idle();
            // Polled once per round after idling; null means nothing has started yet.
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
            if (next != null) {
                return next.intent;
            }
        }
        throw new AssertionError("none started");
    }

    private int jpegWidth(String url) throws Exception {
        // Only the photo URL's path is kept, placed after the server's base URL, so its host does
        // not matter; the stream is left open.
        java.io.InputStream in = new java.net.URL(server.getBaseUrl() + Uri.parse(url).getPath()).openStream();
        return BitmapFactory.decodeStream(in).getWidth();
    }

    private static void idle() {
        // Runs the main looper's queued tasks, then sleeps 30 ms so background work can progress;
        // an interrupt only ends the sleep early.
        shadowOf(Looper.getMainLooper()).idle();
        try { Thread.sleep(30); } catch (InterruptedException e) { }
    }

    /** Waits for a dialog that shows the view id and returns it. */
    private static Dialog waitDialog(FragmentActivity activity, int id) {
        for (int i = 0; i < 200; i++) {
            idle();
            // Dialogs are found under the tag "dialog"; only a showing dialog that holds the given
            // view counts, so button ids tell dialog kinds apart.
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag("dialog");
            Dialog d = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            if (d != null && d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        throw new AssertionError("no dialog");
    }

    private static void clickDialog(FragmentActivity activity, int id) {
        // Waits for the dialog holding the view, then presses that view.
        waitDialog(activity, id).findViewById(id).performClick();
    }

    /**
     * All three text helpers cast to TextView and throw ClassCastException for any other view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return text(view.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
