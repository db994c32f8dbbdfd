/*
 * Exercises the album detail screen and the editors it opens under Robolectric, using helpers from
 * DetailFixture and a PlaceShadow that resolves the place names registered in setUp. Results are
 * read back through each path's image table row, the files on disk, EXIF data and what the server
 * TestDevice starts recorded, such as weather answers. Edit screens are opened from the detail
 * screen, saved through their confirmation dialogs and returned from, after which the detail
 * screen must show the new values. Network loss is checked to block place and weather lookups, and
 * the last test follows a web page through image search into the web cache folder.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import static jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.DetailFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.VideoView;
import android.widget.EditText;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.TestDevice;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageOkCancel;
import jp.co.solnevan.mtl.cameranalbum.android.ui.EditImageView;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;
import jp.co.solnevan.mtl.cameranalbum.android.util.DateUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.GpsManager;
import jp.co.solnevan.mtl.standin.StandInServer;

@RunWith(AppTestRunner.class)
@Config(shadows = PlaceShadow.class)
public class AlbumDetailTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestDevice.startServer();
        startApp();
        // Only these places can be resolved; the fixture photo's latitude of 35.68 matches Tokyo,
        // and searches for any other name find nothing.
        PlaceShadow.addPlace("Tokyo Chiyoda", 35.68, 139.76);
        PlaceShadow.addPlace("Osaka Kita", 34.70, 135.50);
    }

    @After
    public void tearDown() {
        TestDevice.stopServer(server);
    }

    /**
     * Looks up the stored image row for a path; used to check what the screens save.
     */
    private static DbImageFile row(String path) {
        return DaoImageFile.getImage(context(), path, "");
    }

    @Test
    public void pagesPhotosWithDatePlaceAndWeather() throws Exception {
        final List<String> paths = makeAlbum("Trip", "a.jpg", "b.jpg");
        AlbumDetailActivity a = openDetail(paths, paths.get(0));
        Button date = (Button) a.findViewById(R.id.album_detail_image_info_datetime_button);
        Button place = (Button) a.findViewById(R.id.album_detail_image_info_location_text_button);
        assertEquals("comment 0", ((EditText) a.findViewById(R.id.album_detail_image_info_comment_edittext)).getText().toString());
        String firstDate = date.getText().toString();
        // The message argument shows the actual text if the year is missing.
        assertTrue(firstDate, firstDate.contains("2014"));
        // Both the place button text and the stored location carry a trailing space after the
        // name.
        assertEquals("Tokyo Chiyoda ", place.getText().toString());
        assertEquals("Tokyo Chiyoda ", row(paths.get(0)).location);

        // Advances the main looper 600 ms so the delayed weather lookup for the shown photo is
        // issued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(waitFor(() -> row(paths.get(0)).weather != null));
        // The weather and location code stored in the row must equal those in the server's first
        // answer.
        Map<String, Object> answer = server.weather.getAnswers().get(0);
        assertEquals(answer.get("weather"), row(paths.get(0)).weather);
        assertEquals(answer.get("locationCd"), row(paths.get(0)).locationCd);

        ((ViewPager) a.findViewById(R.id.album_detail_image_gallery)).setCurrentItem(1);
        // Turning to the second page must swap in its comment and a different date.
        idle();
        assertEquals("comment 1", ((EditText) a.findViewById(R.id.album_detail_image_info_comment_edittext)).getText().toString());
        assertNotEquals(firstDate, date.getText().toString());
    }

    @Test
    public void editsCommentDateTimeAndPlace() throws Exception {
        List<String> paths = makeAlbum("Edit", "a.jpg");
        String path = paths.get(0);
        AlbumDetailActivity a = openDetail(paths, path);

        PhotoEditCommentActivity comment = openFor(a, R.id.album_detail_image_info_comment_edittext, PhotoEditCommentActivity.class);
        ((EditText) comment.findViewById(R.id.photo_edit_comment_eidttext)).setText(" Summer trip ");
        comment.findViewById(R.id.photo_edit_comment_save_button).performClick();
        clickDialog(comment, R.id.dialog_icon_message_button_positive_button);
        returnTo(a, comment);
        assertEquals("Summer trip", row(path).fileComment);
        assertEquals("Summer trip", ((EditText) a.findViewById(R.id.album_detail_image_info_comment_edittext)).getText().toString());

        a.findViewById(R.id.album_detail_image_info_datetime_button).performClick();
        idle();
        // The activity is recreated before input so the date and time screen is exercised after a
        // restart.
        PhotoEditDateTimeActivity dt = Robolectric.buildActivity(PhotoEditDateTimeActivity.class,
                nextStarted(a, PhotoEditDateTimeActivity.class)).setup().recreate().get();
        ((DatePicker) dt.findViewById(R.id.photo_edit_datetime_datepicker)).updateDate(2015, 11, 24);
        TimePicker time = (TimePicker) dt.findViewById(R.id.photo_edit_datetime_timepicker);
        time.setCurrentHour(18);
        time.setCurrentMinute(5);
        dt.findViewById(R.id.photo_edit_datetime_save_button).performClick();
        clickDialog(dt, R.id.dialog_icon_message_button_positive_button);
        returnTo(a, dt);
        assertEquals("2015:12:24", row(path).fileDate);
        assertEquals("18:05:00", row(path).fileTime);
        // The new date and time are also written into the file's EXIF DateTime tag.
        assertEquals("2015:12:24 18:05:00", new ExifInterface(path).getAttribute(ExifInterface.TAG_DATETIME));
        assertEquals(DateUtil.getYearDateTime(context(), "2015:12:24", "18:05:00"),
                ((Button) a.findViewById(R.id.album_detail_image_info_datetime_button)).getText().toString());

        PhotoEditLocationActivity place = openFor(a, R.id.album_detail_image_info_location_text_button, PhotoEditLocationActivity.class);
        EditText search = (EditText) place.findViewById(R.id.photo_edit_location_eidttext_search);
        search.setText("Osaka");
        // The search action looks the text up, and "Osaka" resolves to the registered "Osaka
        // Kita".
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        place.findViewById(R.id.common_navigation_bar_right_imagebutton).performClick();
        clickDialog(place, R.id.dialog_icon_message_button_positive_button);
        returnTo(a, place);
        // Latitude is stored in degree-minute-second form; converted back it must equal 34.70
        // within 1e-6.
        assertEquals(34.70, GpsManager.convertDMS2DEG(row(path).fileLat), 1e-6);
        assertEquals("Osaka Kita ", ((Button) a.findViewById(R.id.album_detail_image_info_location_text_button)).getText().toString());
    }

    @Test
    public void deletesToTrashAndUndoes() throws Exception {
        final List<String> paths = makeAlbum("Del", "a.jpg", "b.jpg");
        final AlbumDetailActivity a = openDetail(paths, paths.get(0));
        final ViewPager pager = (ViewPager) a.findViewById(R.id.album_detail_image_gallery);
        a.findViewById(R.id.album_detail_footer_trash_button).performClick();
        // Trashing drops the page count from 2 to 1 and moves a.jpg into the trash folder.
        assertTrue(waitFor(() -> pager.getAdapter().getCount() == 1));
        assertFalse(new File(paths.get(0)).exists());
        assertTrue(new File(Const.TRASH_FOLDER_PATH, "a.jpg").exists());
        assertEquals(View.VISIBLE, a.findViewById(R.id.album_detail_del_undo_view).getVisibility());

        // Undo restores the file, its table row and its page, which is shown again at index 0.
        a.findViewById(R.id.album_detail_del_cancel_undo_button).performClick();
        assertTrue(waitFor(() -> pager.getAdapter().getCount() == 2));
        assertTrue(new File(paths.get(0)).exists());
        assertNotNull(row(paths.get(0)));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void sharesPhotoToAnotherApp() throws Exception {
        List<String> paths = makeAlbum("Share", "a.jpg");
        AlbumDetailActivity a = openDetail(paths, paths.get(0));
        a.findViewById(R.id.album_detail_footer_share_button).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is the photo's file URI.
        assertEquals(Uri.fromFile(new File(paths.get(0))), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void cropsAndRotatesIntoTheAlbum() throws Exception {
        final List<String> paths = makeAlbum("Crop", "a.jpg");
        AlbumDetailActivity a = openDetail(paths, paths.get(0));
        final PhotoEditPhotoActivity edit = openFor(a, R.id.album_detail_footer_editphoto_button, PhotoEditPhotoActivity.class);
        edit.onWindowFocusChanged(true);
        final EditImageView photo = (EditImageView) edit.findViewById(R.id.photo_edit_photo_imageview);
        assertTrue(waitFor(() -> photo.getDrawable() != null));
        // A quarter-turn rotation swaps the sides, so the new height must equal the old width.
        final int width = photo.getDrawable().getIntrinsicWidth();
        edit.findViewById(R.id.photo_edit_photo_rote_button).performClick();
        assertTrue(waitFor(() -> photo.getDrawable().getIntrinsicHeight() == width));
        // The 1x1 crop makes the saved image square, allowing one pixel of rounding.
        edit.findViewById(R.id.photo_edit_photo_1x1_button).performClick();
        edit.findViewById(R.id.common_navigation_bar_right_imagebutton).performClick();
        // Saving first asks for confirmation in an OK/Cancel dialog and then reports completion in
        // a message dialog.
        assertTrue(waitFor(() -> dialog(edit) instanceof DialogIconMessageOkCancel));
        clickDialog(edit, R.id.dialog_icon_title_message_ok_cancel_positive_button);
        assertTrue(waitFor(() -> dialog(edit) instanceof DialogIconMessageButton));
        clickDialog(edit, R.id.dialog_icon_message_button_positive_button);
        returnTo(a, edit);

        // The edit is saved as a new file, a_1.jpg, beside the original, and the original's
        // comment is copied to it.
        String saved = new File(new File(paths.get(0)).getParent(), "a_1.jpg").getPath();
        Bitmap bmp = BitmapFactory.decodeFile(saved);
        assertEquals(bmp.getWidth(), bmp.getHeight(), 1);
        assertEquals("comment 0", row(saved).fileComment);
        ViewPager pager = (ViewPager) a.findViewById(R.id.album_detail_image_gallery);
        assertEquals(2, pager.getAdapter().getCount());
        // The new photo is added as a second page and becomes the current one.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void playsAVideoOfTheAlbum() throws Exception {
        List<String> paths = makeAlbum("Movie", "a.jpg", "v.mp4");
        final String video = paths.get(1);
        // Metadata for the video: 40x30 pixels and 2000 ms long.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "40");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "30");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        for (long t : new long[] { 1, 1000000 }) { // the player's first frame, the thumbnail's middle frame
            // Frame times are in microseconds: the middle of 2000 ms is 1000 ms, that is
            // 1,000,000.
            ShadowMediaMetadataRetriever.addFrame(video, t, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        }
        AlbumDetailActivity a = openDetail(paths, video);
        // Pages are tagged with their file path; the play button sits beside the image in the
        // page's parent.
        final View page = a.findViewById(R.id.album_detail_image_gallery).findViewWithTag(video);
        final View play = ((View) page.getParent()).findViewById(R.id.detail_play_button);
        // The play button appears only once the video page is ready, so it is awaited.
        assertTrue(waitFor(() -> play.getVisibility() == View.VISIBLE));
        play.performClick();

        Intent intent = nextStarted(a, AlbumDetailVideoActivity.class);
        AlbumDetailVideoActivity player = Robolectric.buildActivity(AlbumDetailVideoActivity.class, intent).setup().get();
        VideoView view = (VideoView) player.findViewById(R.id.album_detail_play_videoview);
        assertEquals(video, shadowOf(view).getVideoPath());
        // Registers a 2000 ms media entry with no preparation delay so prepare() succeeds for this
        // path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(video);
        mp.prepare();
        // The VideoView is not prepared on its own here, so its listener is called with a prepared
        // player; playback must then start.
        shadowOf(view).getOnPreparedListener().onPrepared(mp);
        assertTrue(view.isPlaying());
    }

    @Test
    public void placeAndWeatherNeedTheNetworkAndAKnownAddress() throws Exception {
        List<String> paths = makeAlbum("Rule", "a.jpg");
        String path = paths.get(0);
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, neither the place lookup nor the weather request may run.
        shadowOf(cm).setActiveNetworkInfo(null);
        AlbumDetailActivity a = openDetail(paths, path);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("", ((Button) a.findViewById(R.id.album_detail_image_info_location_text_button)).getText().toString());
        a.findViewById(R.id.album_detail_image_info_location_text_button).performClick();
        idle();
        // Tapping the place shows a message dialog instead of starting the location editor.
        assertTrue(dialog(a) instanceof DialogIconMessageButton);
        assertNull(shadowOf(a).getNextStartedActivity());
        // Gives any weather request time to reach the server before checking that none arrived.
        Thread.sleep(200);
        assertTrue(server.weather.getAnswers().isEmpty());
        assertNull(row(path).location);

        shadowOf(cm).setActiveNetworkInfo(online);
        // Focus is passed again after the network returns, before the editor is opened.
        a.onWindowFocusChanged(true);
        PhotoEditLocationActivity place = openFor(a, R.id.album_detail_image_info_location_text_button, PhotoEditLocationActivity.class);
        EditText search = (EditText) place.findViewById(R.id.photo_edit_location_eidttext_search);
        // "Nowhere" is not registered, so the search ends in a message dialog, the screen stays
        // open and the latitude keeps 35.68.
        search.setText("Nowhere");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        clickDialog(place, R.id.dialog_icon_message_button_positive_button);
        assertFalse(place.isFinishing());
        assertEquals(35.68, GpsManager.convertDMS2DEG(row(path).fileLat), 1e-6);
    }
    @Test
    public void findsThePageImagesAndOpensThemForTheAlbum() throws Exception {
        String base = server.getBaseUrl();
        // host keeps the leading "//", so dog.png is referenced protocol-relative.
        String host = base.substring("http:".length());
        // The page holds four images: cat.jpg twice, dog.png protocol-relative and one inline data
        // URI.
        server.putFile("/search/cats.html", ("<html><body><img src=\"" + base + "/img/cat.jpg\">"
                + "<img src=\"" + host + "/img/dog.png\"><img src=\"data:image/png;base64,AAAA\">"
                + "<img src=\"" + base + "/img/cat.jpg\"></body></html>").getBytes("UTF-8"));

        // AlbumListAdapter's search cell when photos are added to an album (list mode 3)
        Intent intent = new Intent(context(), SearchWebImageActivity.class);
        intent.putExtra("E_WEBVIEW_MODE", 1);
        SearchWebImageActivity a = Robolectric.buildActivity(SearchWebImageActivity.class, intent).setup().get();
        a.onWindowFocusChanged(true);
        WebView web = (WebView) a.findViewById(R.id.search_web_image_content_webview);
        // Before any input, the web view loads the default search URL with an empty query.
        assertEquals("https://www.google.com/search?q=", shadowOf(web).getLastLoadedUrl());

        EditText address = (EditText) a.findViewById(R.id.search_web_image_address_edittext);
        address.setText(base + "/search/cats.html");
        // The search action loads the typed address as it is.
        address.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(base + "/search/cats.html", page);

        a.findViewById(R.id.search_web_image_search_button).performClick();
        // The button asks the page for its HTML through the HTMLOUT script interface;
        // Robolectric's WebView runs no script, so the interface is then called by hand with the
        // page read from the server, "\\A" making the scanner return the whole stream as one
        // token.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.calProcessHTML("));
        // the WebView hands the loaded page's html to the app's script interface
        ((SearchWebImageActivity.WebviewJavaScriptInterface) shadowOf(web).getJavascriptInterface("HTMLOUT"))
                .calProcessHTML(new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A").next());
        // Lets the app finish its processing of the HTML on the main looper.
        idle();

        HashMap<String, String> urls = ((AppData) context()).getWebviewImageUrlMap();
        // The duplicate cat.jpg collapses into one entry and the protocol-relative dog.png gains
        // "http:", giving two URLs; the inline image goes to the separate data map.
        assertEquals(2, urls.size());
        assertTrue(urls.containsValue(base + "/img/cat.jpg"));
        assertTrue(urls.containsValue("http:" + host + "/img/dog.png"));
        assertEquals(1, ((AppData) context()).getWebviewImageDataMap().size());

        Intent select = nextStarted(a, AlbumFolderActivity.class);
        // Mode 201 opens the photo select screen on the web cache folder, which must already
        // exist.
        assertEquals(201, select.getIntExtra("E_FOLDER_MODE", 0));
        assertEquals(Const.WEBCACHE_FOLDER_PATH, select.getStringExtra("E_FOLDER_PATH"));
        assertTrue(new File(Const.WEBCACHE_FOLDER_PATH).isDirectory());
        // the photo select screen loads the found images from the server into the cache
        byte[] jpg = Files.readAllBytes(new File(makeAlbum("Web", "a.jpg").get(0)).toPath());
        server.putFile("/img/cat.jpg", jpg);
        server.putFile("/img/dog.png", jpg);
        Robolectric.buildActivity(AlbumFolderActivity.class, select).setup().get().onWindowFocusChanged(true);
        // The cache listing is polled until it holds three entries, since the images are loaded in
        // the background.
        assertTrue(waitFor(() -> new File(Const.WEBCACHE_FOLDER_PATH).list().length == 3));
    }
}
