/*
 * Walks through one album's photo menu from start to end. Adding goes through the list, folder and
 * confirm screens to bring Beach's photo into Trip. Select-all and delete then move Trip's photos
 * to the trash. The screens are closed with back in the reverse order they were opened. The photos
 * helper counts the thumbnails that the fragment helper finds in container id 100.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import static jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.MyAlbumUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.HomeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.allalbum.AlbumFolderFragment;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;

@RunWith(AppTestRunner.class)
public class AlbumPhotosTest {

	@Test
	public void openAlbumAddAndRemovePhotos() throws Exception {
		putPhoto("Trip", "a.jpg");
		putPhoto("Beach", "c.jpg");
		HomeActivity home = startHome();

		clickAlbum(myAlbums(home), "Trip");
		AlbumFolderActivity album = next(home, AlbumFolderActivity.class);
		assertEquals(1, photos(album));

		// 追加: Beach から写真を選ぶ
		clickMenu(album.findViewById(100), R.id.thumbnail_popup_add_button);
		AlbumListActivity list = next(album, AlbumListActivity.class);
		clickAlbum(list.getWindow().getDecorView(), "Beach");
		AlbumFolderActivity beach = next(list, AlbumFolderActivity.class);
		click(beach, R.id.album_folder_selectall_button);
		click(beach, R.id.common_navigation_bar_right_imagebutton);
		AlbumConformActivity conform = next(beach, AlbumConformActivity.class);
		click(conform, R.id.album_conform_done_button);
		clickDialog(conform, conform.getString(R.string.shared_ok));
		back(conform, beach);
		back(beach, list);
		back(list, album);
		assertTrue(new File(Const.ALBUM_FOLDER_PATH, "Trip/c.jpg").isFile());
		assertEquals(2, photos(album));

		// 削除: 全て選んでごみ箱へ
		clickMenu(album.findViewById(100), R.id.thumbnail_popup_selectphotos_button);
		AlbumFolderActivity select = next(album, AlbumFolderActivity.class);
		click(select, R.id.album_folder_selectall_button);
		click(select, R.id.select_photo_delete_button);
		conform = next(select, AlbumConformActivity.class);
		click(conform, R.id.album_conform_done_button);
		clickDialog(conform, conform.getString(R.string.shared_ok));
		back(conform, select);
		back(select, album);
		assertFalse(new File(Const.ALBUM_FOLDER_PATH, "Trip/a.jpg").exists());
		// The trash holds two entries, Trip's a.jpg and the c.jpg added earlier, because
		// select-all took both photos.
		assertTrue(new File(Const.TRASH_FOLDER_PATH).list().length == 2);
		idle();
		// Once the album has no photos left and the looper has idled, the fragment's thumbnail
		// list is null rather than empty.
		assertEquals(null, fragment(album).getThumbnailImage());
	}

	private static int photos(AlbumFolderActivity activity) {
		// waitFor keeps retrying until the fragment returns a thumbnail list, so the photos are
		// counted only after loading has finished.
		return waitFor(() -> fragment(activity).getThumbnailImage()).size();
	}

	private static AlbumFolderFragment fragment(AlbumFolderActivity activity) {
		return (AlbumFolderFragment) activity.getSupportFragmentManager().findFragmentById(100);
	}
}
