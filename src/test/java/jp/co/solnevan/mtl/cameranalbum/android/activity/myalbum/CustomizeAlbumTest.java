/*
 * Customizes album Trip from its photo menu. The test picks the fourth tag colour, chooses a cover
 * photo, renames the album Holiday and closes. It then checks three things. The folder must be
 * renamed on storage. The database row must hold the new name, the tag colour index and a cover
 * path inside the new folder. The home grid must list Holiday with both photos.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import static jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.MyAlbumUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.HomeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;

@RunWith(AppTestRunner.class)
public class CustomizeAlbumTest {

	@Test
	public void renameChangeCoverAndTagColour() throws Exception {
		putPhoto("Trip", "a.jpg");
		putPhoto("Trip", "b.jpg");
		HomeActivity home = startHome();
		clickAlbum(myAlbums(home), "Trip");
		AlbumFolderActivity album = next(home, AlbumFolderActivity.class);
		clickMenu(album.findViewById(100), R.id.thumbnail_popup_customize_button);
		AlbumCustomizeActivity customize = next(album, AlbumCustomizeActivity.class);

		// タグ色: 4番目の色を選ぶ
		click(customize, R.id.album_customize_select_tag_button);
		AlbumTagColorSelectActivity colors = next(customize, AlbumTagColorSelectActivity.class);
		GridView grid = (GridView) colors.findViewById(R.id.activity_tag_color_gridview);
		// Index 3 is the fourth cell. The name shown afterwards must be entry 3 of
		// tag_colors_name, and the row must store 3.
		grid.getAdapter().getView(3, null, grid).findViewById(R.id.list_thumbnail_mask_button).performClick();
		back(colors, customize);
		assertEquals(customize.getResources().getStringArray(R.array.tag_colors_name)[3],
				((TextView) customize.findViewById(R.id.album_customize_album_tag_color_name_textview)).getText().toString());

		// 表紙: 写真を1枚選ぶ
		click(customize, R.id.album_customize_select_thumbnail_button);
		AlbumFolderActivity cover = next(customize, AlbumFolderActivity.class);
		// The photo list fills after the cover screen starts, so waitFor retries until the list
		// has an adapter with at least one row.
		ListView rows = waitFor(() -> {
			ListView list = (ListView) cover.findViewById(R.id.album_folder_image_listview);
			return list.getAdapter() != null && list.getAdapter().getCount() > 0 ? list : null;
		});
		// Rows are tapped in order until a tap finishes the cover screen. Rows with no mask button
		// are skipped, and the loop ends as soon as a cover has been picked.
		for (int i = 0; !cover.isFinishing(); i++) {
			View mask = rows.getAdapter().getView(i, null, rows).findViewById(R.id.album_folder_item_image_img_mask_imagebutton);
			if (mask != null) {
				mask.performClick();
			}
		}
		back(cover, customize);

		// 名前を変えて閉じる
		((EditText) customize.findViewById(R.id.album_customize_album_name_edittext)).setText("Holiday");
		click(customize, R.id.album_customize_close_button);
		back(customize, album);

		File dir = new File(Const.ALBUM_FOLDER_PATH, "Holiday");
		assertTrue(new File(dir, "a.jpg").isFile());
		assertFalse(new File(Const.ALBUM_FOLDER_PATH, "Trip").exists());
		DbAddedAlbum row = DaoAddedAlbum.getAlbum(home, SharedPreferencesHelper.getSdCardCID(home), dir.getPath());
		assertEquals("Holiday", row.folderName);
		assertEquals(3, row.tagColor);
		// The cover path must now sit under Holiday, which shows the rename carried the thumbnail
		// path along. The path itself is passed as the failure message.
		assertTrue(row.thumbnailPath, row.thumbnailPath.startsWith(dir.getPath() + "/"));

		// Leaving the album through its back button returns to home, where the grid is read again.
		click(album, R.id.common_navigation_bar_back_imagebutton);
		back(album, home);
		assertEquals("Holiday:2", shown(myAlbums(home)));
	}
}
