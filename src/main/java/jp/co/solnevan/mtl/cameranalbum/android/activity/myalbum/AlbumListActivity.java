/*
 * Hosts AlbumListFragment in a FrameLayout built in code and passes the intent extras on as its
 * arguments. The app-wide load-thumbnail flag is set true on create, false when back is pressed
 * and true on destroy. The back key and activity results are handed to the fragment, which decides
 * what back does.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.myalbum.AlbumListFragment;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;

/**
 * アルバム一覧表示Activity
 *
 */
public class AlbumListActivity extends BaseFragmentActivity {

	private AppData appData;
	private AlbumListFragment albumListFragment;

	private int CONTENT_VIEW_ID = 100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replaced by the frame set below, which holds the fragment under id 100.
		setContentView(R.layout.activity_album_list);

		// アプリ全体でデータを保持したい場合に使用する
		appData = ((AppData) this.getApplication());

		appData.setLoadThumbnail(true);

		FrameLayout frame = new FrameLayout(this);
		frame.setId(CONTENT_VIEW_ID);
		setContentView(frame, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		albumListFragment = new AlbumListFragment();

		// 画面データの取得を行う
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// 画面に必要なデータを格納する
			albumListFragment.setArguments(bundle);
		}

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(CONTENT_VIEW_ID, albumListFragment).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			appData.setLoadThumbnail(false);
			// The activity does not finish itself here; closing is left to the fragment's key
			// handling.
			albumListFragment.onKeyDown(keyCode, event);
			result = true;
		}
		// Only the back key is consumed; other keys return false without calling super.
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		albumListFragment.setOnActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Turns thumbnail loading back on after the list screen is gone.
		appData.setLoadThumbnail(true);
	}
}
