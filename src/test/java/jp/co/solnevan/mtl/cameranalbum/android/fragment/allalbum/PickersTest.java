package jp.co.solnevan.mtl.cameranalbum.android.fragment.allalbum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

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
    private HomeActivity home;

    @Before
    public void photos() throws Exception {
        Photos.put("Trip", "a.jpg", "2026-03-05 10:00");
        Photos.put("Trip", "b.jpg", "2026-03-06 10:00");
        Photos.put("Home", "c.jpg", "2026-04-10 09:00");
        home = Photos.startHome();
    }

    /** AlbumListAdapter: an album's cell in the album list of the given mode (all photos' menu without a folder) */
    private Activity picker(int mode, String folder) {
        Intent intent = new Intent(home, AlbumFolderActivity.class);
        intent.putExtra("E_FOLDER_MODE", mode);
        if (folder != null) {
            intent.putExtra("E_FOLDER_PATH", folder);
            intent.putExtra("E_FOLDER_NAME", ImageManager.getPathNameByFolder(folder));
        }
        intent.putExtra("E_FOLDER_PROPERTY", 0);
        intent.setAction(Intent.ACTION_VIEW);
        Activity picker = Robolectric.buildActivity(AlbumFolderActivity.class, intent).setup().get();
        picker.onWindowFocusChanged(true);
        return picker;
    }

    @Test
    public void choosesImagesForSharing() throws Exception {
        // 他アプリへの画像選択(AlbumListFragment ACTIVITY_MODE_SELECT_IMAGE): タップした画像のURIを返す
        Activity picker = picker(9, TRIP);
        Photos.cells(Photos.list(picker), R.id.album_folder_item_image_img_mask_imagebutton).get(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(TRIP + "/a.jpg", ImageManager.getPath(home, shadowOf(picker).getResultIntent().getData()));

        // 写真の選択 → 共有
        Activity select = picker(101, null);
        ListView list = Photos.list(select);
        select.findViewById(R.id.select_photo_share_button).performClick();
        Photos.dialog((FragmentActivity) select, DialogIconMessageButton.class);
        assertEquals(null, shadowOf(select).getNextStartedActivity());
        Photos.cells(list, R.id.album_folder_item_image_img_checkbox_imagebutton).get(2).performClick();
        select.findViewById(R.id.select_photo_share_button).performClick();
        assertEquals(AlbumShareSelectActivity.class.getName(),
                shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void choosesAlbumsForBackup() throws Exception {
        // OthersOptionUrlBackupActivity: the next button
        Intent intent = new Intent(home, AlbumListActivity.class);
        intent.putExtra("E_LIST_MODE", 8);
        intent.putExtra("E_LIST_PROPERTY", 0);
        intent.setAction(Intent.ACTION_VIEW);
        Activity albums = Robolectric.buildActivity(AlbumListActivity.class, intent).setup().get();
        Photos.cell((ViewGroup) albums.getWindow().getDecorView(), R.id.list_thumbnail_name_textview, "Trip",
                R.id.list_thumbnail_checkbox_imagebutton).performClick();
        albums.findViewById(R.id.common_navigation_bar_right_imagebutton).performClick();
        assertEquals(OthersOptionUrlBackupConformActivity.class.getName(),
                shadowOf(albums).getNextStartedActivity().getComponent().getClassName());
        assertEquals(TRIP, ((AppData) home.getApplication()).getCheckedAlbumList().iterator().next().folderPath);
    }
}
