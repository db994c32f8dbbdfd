/*
 * Locks album Trip and checks that the home grid hides it. The test then sets a passcode to show
 * locked albums, and finally unlocks Trip and hides locked albums again. toggleLock opens the
 * album, uses its security menu, answers both dialogs with OK and returns home, so the same steps
 * serve for both lock and unlock.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import static jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.MyAlbumUi.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.HomeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.PassCodeActivity;

@RunWith(AppTestRunner.class)
public class LockAlbumTest {

	@Test
	public void lockShowHideAndUnlock() throws Exception {
		putPhoto("Trip", "a.jpg");
		putPhoto("Beach", "c.jpg");
		HomeActivity home = startHome();
		View tab = myAlbums(home);

		toggleLock(home, "Trip");
		assertEquals("Beach:1", shown(tab));

		// 鍵付きアルバムを表示: 初回はパスコードを2回入力して設定
		clickMenu(tab, R.id.list_popup_security_button);
		PassCodeActivity pass = next(home, PassCodeActivity.class);
		((EditText) pass.findViewById(R.id.passcode_edittext)).setText("1234");
		((EditText) pass.findViewById(R.id.passcode_edittext)).setText("1234");
		back(pass, home);
		// While locked albums are shown, the grid lists Uncategorized with zero photos and Trip,
		// but not Beach.
		assertEquals("Uncategorized:0 Trip:1", shown(tab));

		// 鍵を外して、鍵付きアルバムを隠す
		toggleLock(home, "Trip");
		clickMenu(tab, R.id.list_popup_security_button);
		// Tapping security again hides locked albums, and Trip, now unlocked, stays in the grid
		// beside Beach.
		assertEquals("Beach:1 Trip:1", shown(tab));
	}

	private static void toggleLock(HomeActivity home, String name) {
		clickAlbum(myAlbums(home), name);
		AlbumFolderActivity album = next(home, AlbumFolderActivity.class);
		// The security menu belongs to the fragment in container 100, so that fragment's view must
		// exist before the tap.
		waitFor(() -> album.getSupportFragmentManager().findFragmentById(100).getView() != null);
		clickMenu(album.findViewById(100), R.id.thumbnail_popup_security_button);
		clickDialog(album, album.getString(R.string.shared_ok));
		clickDialog(album, album.getString(R.string.shared_ok));
		click(album, R.id.common_navigation_bar_back_imagebutton);
		back(album, home);
	}
}
