/*
 * Checks that the album grid on the home screen is drawn with the current skin. With no albums,
 * the grid holds only the create cell, whose button label and text colour come from the skin, and
 * tapping it opens the naming screen. After a photo is put into album Trip and home is started
 * again, the first cell shows the album name in white.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import static jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.MyAlbumUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.HomeActivity;

@RunWith(AppTestRunner.class)
public class AlbumListSkinTest {

	@Test
	public void emptyListAndCellsTakeCurrentSkin() throws Exception {
		HomeActivity home = startHome();
		View tab = myAlbums(home);
		GridView grid = (GridView) tab.findViewById(R.id.album_list_thumbnail_gridview);

		// アルバムなし: 作成セルだけ。色は現在のスキン(default1の albums.add_button_text_color)
		assertEquals("", shown(tab));
		// The table background image must be set even when there is no album to show.
		assertNotNull(((ImageView) tab.findViewById(R.id.table_background)).getDrawable());
		Button add = (Button) grid.getAdapter().getView(0, null, grid).findViewById(R.id.list_thumbnail_mask_button);
		assertEquals(home.getString(R.string.basealbumgridcontroller_label_addalbum), add.getText().toString());
		assertEquals(Color.rgb(128, 128, 128), add.getCurrentTextColor());
		add.performClick();
		next(home, AlbumNameActivity.class);

		// アルバムの名前の文字色も albums.title_color
		putPhoto("Trip", "a.jpg");
		// Home is started again so that the grid is built after album Trip exists on storage.
		home = startHome();
		grid = (GridView) myAlbums(home).findViewById(R.id.album_list_thumbnail_gridview);
		TextView name = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.list_thumbnail_name_textview);
		assertEquals("Trip", name.getText().toString());
		assertEquals(Color.WHITE, name.getCurrentTextColor());
	}
}
