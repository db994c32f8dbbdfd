/*
 * Robolectric helpers for the my-album tests. putPhoto writes JPEG files under the album folder,
 * and startHome then runs the splash screen and builds HomeActivity from the intent the splash
 * starts. The other helpers act on the built screens and drain the main looper through idle after
 * each action, so posted work has run before the next assertion. next and back hand control
 * between activities, because Robolectric records started intents but launches nothing.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.HomeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.SplashActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumListData;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;

/** 自分アルバムのテスト用: 端末に写真を置く、アプリを起動する、画面遷移をたどる、ボタンを押す */
class MyAlbumUi {

	/** CameranAlbum/folder に小さなJPEGを置く */
	static void putPhoto(String folder, String name) throws Exception {
		File dir = new File(Const.ALBUM_FOLDER_PATH, folder);
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		// An 8x8 ARGB bitmap compressed at JPEG quality 90 gives a small but real JPEG that image
		// decoders can read.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** Splash(初回スキャン)からHomeを開く。メディアストアは空のプロバイダ(Robolectricには無く、削除が例外になる) */
	static HomeActivity startHome() throws Exception {
		// Registered before the splash is built, so the app's media-store calls reach this
		// provider from the first scan on.
		Robolectric.setupContentProvider(EmptyMediaStore.class, MediaStore.AUTHORITY);
		Robolectric.buildActivity(SplashActivity.class).setup().get().onWindowFocusChanged(true);
		// Each poll pops the next started intent, so intents for other activities are dropped, and
		// the first one naming HomeActivity is returned.
		Intent home = waitFor(() -> {
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return started != null && HomeActivity.class.getName().equals(started.getComponent().getClassName()) ? started : null;
		});
		// Home is built from that recorded intent so it gets whatever extras the splash put in it.
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		idle();
		return activity;
	}

	/** Homeの自分アルバムタブ */
	static View myAlbums(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.activity_home_myalbum_fragment).getView();
	}

	/** メニューのポップアップのボタンを押す */
	static void clickMenu(View tab, int id) {
		click(tab, R.id.common_navigation_bar_menu_imagebutton);
		// The latest popup the application shadow recorded is the menu opened by the click just
		// above.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		idle();
	}

	static void clickAlbum(View root, String name) {
		clickAlbum(root, name, R.id.list_thumbnail_mask_button);
	}

	/** アルバム一覧で名前の一致するセルのボタンを押す */
	static void clickAlbum(View root, String name, int button) {
		albums(root, name, button);
	}

	/** アルバム一覧の表示名と枚数 */
	static String shown(View root) {
		return albums(root, null, 0).trim();
	}

	/**
	 * Walks every adapter position. With a name, it presses the button in the first matching cell
	 * and returns the names seen before that cell. With null, it presses nothing and returns every
	 * album as name:count plus a space, for example A:1 B:1 C:1 with a trailing space.
	 */
	private static String albums(View root, String name, int button) {
		GridView grid = (GridView) root.findViewById(R.id.album_list_thumbnail_gridview);
		String names = "";
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			AlbumListData album = (AlbumListData) grid.getAdapter().getItem(i);
			if (album != null && album.folderShowName.equals(name)) {
				// The cell is inflated fresh from the adapter, so positions the grid has not laid
				// out can be pressed too.
				click(grid.getAdapter().getView(i, null, grid), button);
				return names;
			} else if (album != null) {
				names += album.folderShowName + ":" + album.albumPhotoNum + " ";
			}
		}
		// Reached only when no cell matched: this passes for the listing call and fails when a
		// name was asked for.
		assertNull(name);
		return names;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 条件がnull/falseでなくなるまで待つ(最大10秒) */
	static <T> T waitFor(Callable<T> condition) {
		// 200 rounds of idle plus a 50 ms sleep give the roughly ten-second limit; an exception
		// from the condition or the sleep is rethrown wrapped in RuntimeException.
		for (int i = 0; i < 200; i++) {
			idle();
			try {
				T value = condition.call();
				// Null and Boolean.FALSE both mean not yet, so the same helper polls either for a
				// value or for a boolean condition.
				if (value != null && !Boolean.FALSE.equals(value)) {
					return value;
				}
				Thread.sleep(50);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("timeout");
	}

	/** from が startActivityForResult で開いた画面を起動する */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Homeが開くチュートリアルなどは飛ばす
		ShadowActivity.IntentForResult sent = waitFor(() -> {
			ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
			return started != null && type.getName().equals(started.intent.getComponent().getClassName()) ? started : null;
		});
		T activity = Robolectric.buildActivity(type, sent.intent).setup().get();
		activity.onWindowFocusChanged(true);
		idle();
		return activity;
	}

	/** 閉じた child の結果を parent に返す */
	static void back(Activity child, Activity parent) {
		// The result is read only after the child called finish, so its code and data are final.
		waitFor(() -> child.isFinishing());
		ShadowActivity shadow = shadowOf(child);
		// Passing the child's own intent lets the parent's onActivityResult receive the matching
		// request code.
		shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		idle();
	}

	static void click(Activity activity, int id) {
		click(activity.getWindow().getDecorView(), id);
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	/** 表示中のダイアログのボタンを文字で押す */
	static void clickDialog(FragmentActivity activity, CharSequence text) {
		View button = waitFor(() -> {
			// Until the fragment tagged dialog and its Dialog both exist, the poll returns null
			// and waitFor keeps going.
			DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
			return f == null || f.getDialog() == null ? null : findText(f.getDialog().getWindow().getDecorView(), text);
		});
		button.performClick();
		idle();
	}

	/**
	 * Depth-first search that returns the first TextView, buttons included, whose text equals the
	 * wanted text exactly, or null if there is none.
	 */
	private static View findText(View view, CharSequence text) {
		if (view instanceof TextView && text.toString().equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Every query yields a null cursor, and every insert, update and delete reports that nothing
	 * changed.
	 */
	public static class EmptyMediaStore extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
