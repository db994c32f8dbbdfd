/*
 * Checks that albums reordered by dragging in the sort grid keep the new order after saving, and
 * again after the app is started anew. MyAlbumUi supplies the setup and clicks, and touch feeds
 * single touch events to the grid.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import static jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.MyAlbumUi.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.HomeActivity;

@RunWith(AppTestRunner.class)
public class SortAlbumTest {

	@Test
	public void dragAlbumKeepsNewOrder() throws Exception {
		putPhoto("A", "a.jpg");
		putPhoto("B", "b.jpg");
		putPhoto("C", "c.jpg");
		HomeActivity home = startHome();
		View tab = myAlbums(home);
		String before = shown(tab);

		clickMenu(tab, R.id.list_popup_sort_button);
		ViewGroup sort = (ViewGroup) tab.findViewById(R.id.gridlayout);
		assertEquals(View.VISIBLE, sort.getVisibility());
		// 先頭のアルバムを長押しして3番目のマスへドラッグ
		View first = sort.getChildAt(0), third = sort.getChildAt(2);
		touch(sort, MotionEvent.ACTION_DOWN, first);
		// Advancing the main looper's clock past the long-press timeout lets the down count as a
		// long press before the move arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		touch(sort, MotionEvent.ACTION_MOVE, third);
		touch(sort, MotionEvent.ACTION_UP, third);
		click(tab, R.id.album_list_myalbum_sort_button);
		clickDialog(home, home.getString(R.string.shared_ok));

		String[] names = before.split(" ");
		// With before equal to A:1 B:1 C:1, the split gives A:1, B:1 and C:1, and the expected
		// order is B:1 C:1 A:1, because the first album moved to the third cell.
		String after = names[1] + " " + names[2] + " " + names[0];
		assertEquals(after, shown(tab));
		// 並びはDBに残り、次の起動でも同じ
		assertEquals(after, shown(myAlbums(startHome())));
	}

	private static void touch(View view, int action, View cell) {
		// getLeft and getTop are relative to the parent grid, so the point is the cell's centre in
		// the grid's own coordinates, which is where the event is dispatched.
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		idle();
	}
}
