/*
 * Creates album Summer from the home menu. The test names it, picks Trip as the source, selects
 * all of Trip's photos and confirms with the copy box checked. The name step is first tried empty
 * and then with the existing name Trip, and each is rejected by a dialog answered with OK before
 * the new name goes through. Afterwards the test checks the files on storage, the database row
 * stored under the card id, and the home grid.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import static jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.MyAlbumUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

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
public class CreateAlbumTest {

	@Test
	public void createAlbumFromHome() throws Exception {
		putPhoto("Trip", "a.jpg");
		putPhoto("Trip", "b.jpg");
		HomeActivity home = startHome();

		clickMenu(myAlbums(home), R.id.list_popup_add_button);
		AlbumNameActivity name = next(home, AlbumNameActivity.class);
		EditText et = (EditText) name.findViewById(R.id.add_album_name_edittext);
		// 空の名前・既存の名前は拒否される
		click(name, R.id.add_album_name_next_button);
		clickDialog(name, name.getString(R.string.shared_ok));
		et.setText("Trip");
		click(name, R.id.add_album_name_next_button);
		clickDialog(name, name.getString(R.string.shared_ok));

		et.setText("Summer");
		click(name, R.id.add_album_name_next_button);
		AlbumListActivity list = next(name, AlbumListActivity.class);
		clickAlbum(list.getWindow().getDecorView(), "Trip");
		AlbumFolderActivity folder = next(list, AlbumFolderActivity.class);
		click(folder, R.id.album_folder_selectall_button);
		click(folder, R.id.common_navigation_bar_right_imagebutton);
		AlbumConformActivity conform = next(folder, AlbumConformActivity.class);
		((CheckBox) conform.findViewById(R.id.album_conform_copy_checkbox)).setChecked(true);
		click(conform, R.id.album_conform_done_button);
		// The completion dialog is answered with its do-not-customize button, so no customize
		// screen opens and the screens opened so far are closed back to home.
		clickDialog(conform, conform.getString(R.string.groupalbumcreatecompletioncontroller_button_dontcustomize));
		back(conform, folder);
		back(folder, list);
		back(list, name);
		back(name, home);

		File dir = new File(Const.ALBUM_FOLDER_PATH, "Summer");
		assertEquals(2, dir.list().length);
		// With copy checked, Summer gets both photos while Trip still keeps its own a.jpg.
		assertTrue(new File(Const.ALBUM_FOLDER_PATH, "Trip/a.jpg").isFile());
		DbAddedAlbum row = DaoAddedAlbum.getAlbum(home, SharedPreferencesHelper.getSdCardCID(home), dir.getPath());
		assertEquals("Summer", row.folderName);
		assertEquals(2, row.photoNum);
		// Each album is shown as name:count, so Trip and Summer both show 2.
		assertEquals("Trip:2 Summer:2", shown(myAlbums(home)));
	}
}
