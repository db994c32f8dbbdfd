/*
 * Hosts AlbumFolderFragment in a FrameLayout built in code, with the intent extras passed on as
 * its arguments. The app-wide load-thumbnail flag is set true on create, false on back and true
 * again on destroy. Loading the list is deferred to the first window focus, and the back key and
 * activity results are forwarded to the fragment.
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
import jp.co.solnevan.mtl.cameranalbum.android.fragment.allalbum.AlbumFolderFragment;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;

/**
 * アルバム一覧表示Activity
 */
public class AlbumFolderActivity extends BaseFragmentActivity {

	private AlbumFolderFragment albumFolderFragment;
	/**
	 * Makes loadListView run only on the first window focus, not on each later focus change.
	 */
	private boolean isOnCreated = true;
	private AppData appData;
	private int CONTENT_VIEW_ID = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_album_list);

		// アプリ全体でデータを保持したい場合に使用する
		appData = ((AppData) this.getApplication());

		appData.setLoadThumbnail(true);

		FrameLayout frame = new FrameLayout(this);
		frame.setId(CONTENT_VIEW_ID);
		// This replaces the inflated layout, so the fragment's container is this frame with id
		// 100.
		setContentView(frame, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		albumFolderFragment = new AlbumFolderFragment();

		// 画面データの取得を行う
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// 画面に必要なデータを格納する
			albumFolderFragment.setArguments(bundle);
		}

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(CONTENT_VIEW_ID, albumFolderFragment).commit();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && isOnCreated) {
			isOnCreated = false;
			// Loads the list only once the window first has focus.
			albumFolderFragment.loadListView(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed and routed through onBackPressed; other keys return false
			// without calling super.
			onBackPressed();
			isReturn = true;
		}
		return isReturn;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to the fragment, whatever the request code.
		albumFolderFragment.setOnActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Turns thumbnail loading off before the fragment runs its own back handling.
		appData.setLoadThumbnail(false);

		// 選択画面終了処理
		if (albumFolderFragment != null) {
			albumFolderFragment.onBackPressed();
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		appData.setLoadThumbnail(true);
	}
}
