/*
 * Checks the screens that other parts of the app and other apps open to pick photos or albums,
 * building each one from the kind of Intent its caller sends. Setup writes three photos into Trip
 * and Home and starts the app, so its scan has registered them. The tests then resolve intents
 * through the manifest, tap album and photo cells through Photos, and pass activity results back
 * by hand, since Robolectric records started activities and results without delivering them.
 */
package jp.co.solnevan.mtl.cameranalbum.android.fragment.allalbum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.HomeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumFolderActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumListActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumShareSelectActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.OthersOptionUrlBackupConformActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;

/** The photo pickers that other screens open, each started with the Intent its caller builds. */
@RunWith(AppTestRunner.class)
public class PickersTest {

    private static final String TRIP = Const.ALBUM_FOLDER_PATH + "/Trip";
    /**
     * Set afresh before each test and used as the context for path and database lookups.
     */
    private HomeActivity home;

    @Before
    public void photos() throws Exception {
        // Trip gets a.jpg and b.jpg on consecutive days and Home gets c.jpg; the tests below count
        // on these two and one photos.
        Photos.put("Trip", "a.jpg", "2026-03-05 10:00");
        Photos.put("Trip", "b.jpg", "2026-03-06 10:00");
        Photos.put("Home", "c.jpg", "2026-04-10 09:00");
        home = Photos.startHome();
    }

    /** All photos' menu: the photo list of the given mode */
    private Activity picker(int mode) {
        // Mirrors the extras a caller sends to the folder screen: the given mode, property 0 and
        // ACTION_VIEW.
        Intent intent = new Intent(home, AlbumFolderActivity.class);
        intent.putExtra("E_FOLDER_MODE", mode);
        intent.putExtra("E_FOLDER_PROPERTY", 0);
        intent.setAction(Intent.ACTION_VIEW);
        Activity picker = Robolectric.buildActivity(AlbumFolderActivity.class, intent).setup().get();
        picker.onWindowFocusChanged(true);
        return picker;
    }

    @Test
    public void choosesImagesForSharing() throws Exception {
        // 写真の選択 → 共有
        Activity select = picker(101);
        ListView list = Photos.list(select);
        select.findViewById(R.id.select_photo_share_button).performClick();
        // Sharing with nothing checked shows a message dialog and starts no activity.
        Photos.dialog((FragmentActivity) select, DialogIconMessageButton.class);
        assertEquals(null, shadowOf(select).getNextStartedActivity());
        // With one photo checked, the same button starts the share screen.
        Photos.cells(list, R.id.album_folder_item_image_img_checkbox_imagebutton).get(2).performClick();
        select.findViewById(R.id.select_photo_share_button).performClick();
        assertEquals(AlbumShareSelectActivity.class.getName(),
                shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }

    /** The activity Android resolves another app's intent to */
    private static String resolve(Intent intent) {
        // Resolution follows the manifest's intent filters; MATCH_DEFAULT_ONLY keeps to activities
        // with the default category, as implicit starts require.
        return RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
    }

    /** Starts the album list as another app's intent reaches it and taps an album's cell */
    private static Activity fromOtherApp(Intent intent, String album) {
        // Asserts that the manifest routes the intent here before building the activity directly
        // with it.
        assertEquals(AlbumListActivity.class.getName(), resolve(intent));
        Activity albums = Robolectric.buildActivity(AlbumListActivity.class, intent).setup().get();
        Photos.cell((ViewGroup) albums.getWindow().getDecorView(), R.id.list_thumbnail_name_textview, album,
                R.id.list_thumbnail_mask_button).performClick();
        return albums;
    }

    @Test
    public void otherAppsPickAndSendPhotos() throws Exception {
        // Image pick and multi-send also route to the album list.
        assertEquals(AlbumListActivity.class.getName(), resolve(new Intent(Intent.ACTION_PICK).setType("image/*")));
        assertEquals(AlbumListActivity.class.getName(), resolve(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")));
        // 他アプリの画像選択: アルバム → 写真 → そのURIを返す
        Activity albums = fromOtherApp(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE), "Trip");
        // The album cell started the folder screen, which Photos.next builds; Trip's first photo
        // cell is a.jpg, the older one.
        Activity folder = Photos.next(albums);
        Photos.cells(Photos.list(folder), R.id.album_folder_item_image_img_mask_imagebutton).get(0).performClick();
        // The folder's result code and intent are fed back into the album list, which then sets
        // its own result for the calling app.
        shadowOf(albums).receiveResult(folder.getIntent(), shadowOf(folder).getResultCode(), shadowOf(folder).getResultIntent());
        // The returned URI is mapped back to a file path to check that it names a.jpg.
        assertEquals(TRIP + "/a.jpg", ImageManager.getPath(home, shadowOf(albums).getResultIntent().getData()));

        // 他アプリからの共有: 選んだアルバムへコピー
        Activity conform = Photos.next(fromOtherApp(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(TRIP + "/b.jpg"))), "Home"));
        conform.findViewById(R.id.album_conform_done_button).performClick();
        // Home held c.jpg, so the copy makes two, and Trip still has two because the source is
        // kept.
        Photos.waitFor(() -> ImageManager.searchFolderImageDb(conform, Const.ALBUM_FOLDER_PATH + "/Home").size() == 2);
        assertEquals(2, ImageManager.searchFolderImageDb(conform, TRIP).size());
    }

    @Test
    public void otherAppsPickAPhotoAfterRotation() throws Exception {
        // recreate() rebuilds the activity as a configuration change would, so picking must still
        // work with the intent it was first given.
        Activity albums = Robolectric.buildActivity(AlbumListActivity.class,
                new Intent(Intent.ACTION_PICK).setType("image/*")).setup().recreate().get();
        Photos.cell((ViewGroup) albums.getWindow().getDecorView(), R.id.list_thumbnail_name_textview, "Trip",
                R.id.list_thumbnail_mask_button).performClick();
        Activity folder = Photos.next(albums);
        Photos.cells(Photos.list(folder), R.id.album_folder_item_image_img_mask_imagebutton).get(0).performClick();
        shadowOf(albums).receiveResult(folder.getIntent(), shadowOf(folder).getResultCode(), shadowOf(folder).getResultIntent());
        assertEquals(TRIP + "/a.jpg", ImageManager.getPath(home, shadowOf(albums).getResultIntent().getData()));
    }

    @Test
    public void otherAppSendingNoPhotosStillOpensTheAlbums() throws Exception {
        // A multi-send with no stream extra; the test passes if the album list opens and Home's
        // cell can be tapped without throwing.
        fromOtherApp(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*"), "Home");
    }

    @Test
    public void choosesAlbumsForBackup() throws Exception {
        // OthersOptionUrlBackupActivity: the next button
        Intent intent = new Intent(home, AlbumListActivity.class);
        // In this mode album cells carry checkboxes, which are tapped instead of opening the
        // album.
        intent.putExtra("E_LIST_MODE", 8);
        intent.putExtra("E_LIST_PROPERTY", 0);
        intent.setAction(Intent.ACTION_VIEW);
        Activity albums = Robolectric.buildActivity(AlbumListActivity.class, intent).setup().get();
        Photos.cell((ViewGroup) albums.getWindow().getDecorView(), R.id.list_thumbnail_name_textview, "Trip",
                R.id.list_thumbnail_checkbox_imagebutton).performClick();
        // The right navigation button moves on to the backup confirmation screen.
        albums.findViewById(R.id.common_navigation_bar_right_imagebutton).performClick();
        assertEquals(OthersOptionUrlBackupConformActivity.class.getName(),
                shadowOf(albums).getNextStartedActivity().getComponent().getClassName());
        // The checked albums are recorded in the application object, and the first entry holds
        // Trip's folder path.
        assertEquals(TRIP, ((AppData) home.getApplication()).getCheckedAlbumList().iterator().next().folderPath);
    }
}
