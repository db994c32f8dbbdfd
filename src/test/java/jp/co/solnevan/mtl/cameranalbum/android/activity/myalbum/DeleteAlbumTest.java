/*
 * Covers the album delete menu reached from home. The first test checks Trip in the list and
 * confirms. It then expects the folder to be gone, its one photo in the trash, its database row
 * removed, and only Beach left in the grid. The second test checks that leaving the confirm screen
 * through its back button finishes the screen and empties the checked image list kept on the
 * application object.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import static jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.MyAlbumUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.HomeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;

@RunWith(AppTestRunner.class)
public class DeleteAlbumTest {

	@Test
	public void deleteAlbumMovesPhotosToTrash() throws Exception {
		putPhoto("Trip", "a.jpg");
		putPhoto("Beach", "c.jpg");
		HomeActivity home = startHome();

		clickMenu(myAlbums(home), R.id.list_popup_del_button);
		AlbumListActivity list = next(home, AlbumListActivity.class);
		// Passing the checkbox id taps the cell's checkbox instead of opening the album.
		clickAlbum(list.getWindow().getDecorView(), "Trip", R.id.list_thumbnail_checkbox_imagebutton);
		click(list, R.id.common_navigation_bar_right_imagebutton);
		AlbumConformActivity conform = next(list, AlbumConformActivity.class);
		click(conform, R.id.album_conform_done_button);
		clickDialog(conform, conform.getString(R.string.shared_ok));
		back(conform, list);
		back(list, home);

		File dir = new File(Const.ALBUM_FOLDER_PATH, "Trip");
		assertFalse(dir.exists());
		// The trash count is 1 because only Trip's a.jpg goes there, and Beach's c.jpg is left
		// untouched.
		assertTrue(new File(Const.TRASH_FOLDER_PATH).list().length == 1);
		assertNull(DaoAddedAlbum.getAlbum(home, SharedPreferencesHelper.getSdCardCID(home), dir.getPath()));
		assertEquals("Beach:1", shown(myAlbums(home)));
	}

	@Test
	public void backButtonClearsThePhotosTheScreenChecked() throws Exception {
		putPhoto("Trip", "a.jpg");
		HomeActivity home = startHome();
		clickMenu(myAlbums(home), R.id.list_popup_del_button);
		AlbumListActivity list = next(home, AlbumListActivity.class);
		clickAlbum(list.getWindow().getDecorView(), "Trip", R.id.list_thumbnail_checkbox_imagebutton);
		click(list, R.id.common_navigation_bar_right_imagebutton);
		AlbumConformActivity conform = next(list, AlbumConformActivity.class);
		AppData appData = (AppData) conform.getApplication();
		// One photo, Trip's a.jpg, was checked, so the shared list holds one entry before back is
		// pressed.
		assertEquals(1, appData.getCheckedImageListNumber());
		click(conform, R.id.album_conform_back_button);
		assertTrue(conform.isFinishing());
		// The list is held by the application and outlives the finished screen, so it has to be
		// emptied when the screen closes.
		assertTrue(appData.getCheckedImageList().isEmpty());
	}
}
