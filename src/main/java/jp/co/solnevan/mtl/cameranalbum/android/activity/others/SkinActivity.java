/*
 * Lets the user pick a skin, either for the whole app or, when started with an E_FOLDER_PATH
 * extra, for that one album. onCreate works out the starting skin ID, starts a skins API request
 * and opens on a pager fragment, and a tab pair switches between that pager and a grid list
 * fragment. The API success handler brings the local skin table in line with the server list and
 * then refreshes both fragments. A pick made here, or one returned from a child screen, goes
 * through setSkin, which writes either the app-wide preference or the album record and then closes
 * the screen.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.others;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashSet;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.api.SkinApiData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.dao.SkinDao;
import jp.co.solnevan.mtl.cameranalbum.android.ds.entity.SkinDbData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.skin.SkinListViewFragment;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.skin.SkinViewPagerFragment;
import jp.co.solnevan.mtl.cameranalbum.android.task.CommonApiTask;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.FileUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.MicroTracker;
import jp.co.solnevan.mtl.cameranalbum.android.util.ParamUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.SendLogUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableItemData;

/**
 * スキン
 *
 */
public class SkinActivity extends BaseFragmentActivity {

	// フラグメント
	SkinListViewFragment listviewFragment;
	/**
	 * Both fragments come from the layout and are looked up by ID in onCreate; after that they are
	 * only hidden or shown, never replaced.
	 */
	SkinViewPagerFragment viewpagerFragment;

	/**
	 * Starts false, so the call onFragmentChanged gets from onCreate sends no tap event; every
	 * later tab change is tracked.
	 */
	private boolean isFirstNotSend;

	/**
	 * 呼び出し元がアルバムの場合はアルバムフォルダパス<br/>
	 * 呼び出し元がスキンメニューの場合は空
	 */
	private String albumFolderPath;

	/**
	 * The skin shown first: the album's skin when a folder path was passed, otherwise the app's
	 * current skin.
	 */
	private String skinId;

	/** 通信タスク */
	private CommonApiTask task;

	/**
	 * If the album record has no skin ID, or no folder path was passed, skinId falls back to the
	 * current skin preference. A new View given the pager button's ID is then passed to
	 * onFragmentChanged, so the screen opens on the pager tab.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.others_skin);

		// Intent
		Bundle bundle = getIntent().getExtras();

		// フラグメント
		FragmentManager manager = getSupportFragmentManager();
		listviewFragment = (SkinListViewFragment) manager.findFragmentById(R.id.others_skin_gridview_fragment);
		viewpagerFragment = (SkinViewPagerFragment) manager.findFragmentById(R.id.others_skin_viewpager_fragment);

		// Intentがある場合
		if (bundle != null && bundle.containsKey("E_FOLDER_PATH")) {
			// アルバムフォルダパスを保持
			albumFolderPath = bundle.getString("E_FOLDER_PATH");

			// タイトルを変更
			TextView titleTextView = (TextView) findViewById(R.id.others_skin_title_textview);
			titleTextView.setText(R.string.albumeditcontroller_cell_skinselect);

			// 現在のスキンIDをアルバムのスキンIDにセット
			skinId = DaoAddedAlbum.getAlbum(appContext, SharedPreferencesHelper.getSdCardCID(appContext), albumFolderPath).skinId;
		}

		// スキンIDを保持していない場合
		if (skinId == null) {
			// 現在のスキンIDをセット
			skinId = SharedPreferencesHelper.getCurrentSkin(appContext);
		}

		// スキンリストの更新フラグをセット
		SharedPreferencesHelper.setSkinListViewUpdate(appContext, true);
		
		// スキンAPI通信
		connectSkinApi();

		// ボタン切替
		setBarTab(true);

		// 現在のスキンをViewPagerに表示する
		viewpagerFragment.updateList(skinId);

		// ViewPager表示で初期表示する
		View v = new View(this);
		v.setId(R.id.others_skin_viewpager_imagebutton);

		onFragmentChanged(v);
	}

	/**
	 * Only RESULT_OK is handled. Request 1059 with no data refreshes the pager and keeps this
	 * screen open. Request 1059 with data, and 1063 with data, apply the returned E_SKIN_ID
	 * through setSkin, which closes this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1059: {
				if (data == null) {
					viewpagerFragment.updateList(null);
					break;
				}
				String skinId = data.getStringExtra("E_SKIN_ID");
				setSkin(skinId);
				break;
			}
			case 1063:
				// スキン詳細ActivityからのResultを取得した場合
				if (data != null) {
					String skinId = data.getStringExtra("E_SKIN_ID");
					setSkin(skinId);
				}
				break;
			}
		}
	}

	/**
	 * Click Event
	 * @param v
	 */
	public void onClickBtn(View v) {
		switch (v.getId()) {
		case R.id.others_skin_back_button:
			finish();
			break;
		}
	}

	/**
	 * ListをView切替
	 * @param view
	 */
	public void onFragmentChanged(View view) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		// List Type
		TrackableItemData selectedItemData = new TrackableItemData();
		itemData.setItemName("list type segment");
		
		// The grid tab also calls updateList so the list shows the latest rows. An ID that matches
		// neither button changes nothing, but the transaction is still committed and the tracking
		// flag is still set.
		switch (view.getId()) {
		case R.id.others_skin_gridview_imagebutton:
			selectedItemData.setItemName("grid");
			transaction.hide(viewpagerFragment);
			transaction.show(listviewFragment);
			listviewFragment.updateList();
			setBarTab(false);
			break;
		case R.id.others_skin_viewpager_imagebutton:
			selectedItemData.setItemName("paged");
			transaction.hide(listviewFragment);
			transaction.show(viewpagerFragment);
			setBarTab(true);
			break;
		}

		if (isFirstNotSend) {
			MicroTracker.trackSegmentTapForItem(itemData, selectedItemData, screenData, null);
		}
		isFirstNotSend = true;
		
		transaction.commit();

	}

	/*=====================================
	 * スキン削除
	 *=====================================*/
	private void deleteSkin(String skinId) {
		// SKIN削除
		SkinDao.delete(appContext, skinId);

		// SKINファイル削除
		FileUtil.deleteFile(CommonUtils.concat(FileUtil.getSDCardAppPath(appContext), ".skin_", skinId));
	}

	/**
	 * タスクの終了
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// task is always created in onCreate through connectSkinApi, so it is set here;
		// cancel(true) asks a request that is still running to stop.
		task.cancel(true);
	}

	/**
	 * スキン選択
	 * @param skinId
	 */
	public void setSkin(String skinId) {

		// ロガー送信
		SendLogUtil.skinDidSelectSkinID(googleAnalytics, logger, skinId);
		SendLogUtil.KPISkinDidApplySkin(googleAnalytics, logger);

		// 呼び出し元がスキンメニューの場合
		if (albumFolderPath == null) {
			// From the skin menu, the preference and the reload-all-albums flag are written only
			// when the skin really changed, so picking the current skin again triggers no album
			// reload.
			String currentSkinId = SharedPreferencesHelper.getCurrentSkin(appContext);
			if (!skinId.equals(currentSkinId)) {
				SharedPreferencesHelper.setCurrentSkin(appContext, skinId);
				SharedPreferencesHelper.setChangeTabReloadAllAlbum(appContext, true);
			}
			// そうでなければアルバムのスキンを変更
		} else {
			// From an album, only that album's stored skin ID changes, and RESULT_OK reports the
			// change to the caller.
			DaoAddedAlbum.updateAlbumSkinId(appContext, SharedPreferencesHelper.getSdCardCID(appContext), albumFolderPath, skinId);
			setResult(RESULT_OK);
		}

		finish();
	}

	/**
	 * バータブを設定する
	 * @param isPage ブーリアン（true: ページ, false: 一覧）
	 */
	private void setBarTab(boolean isPage) {
		// Only the selected state of the two tab images changes; invalidate redraws them.
		ImageView gridBtn = (ImageView) findViewById(R.id.others_skin_gridview_imagebutton);
		ImageView pageBtn = (ImageView) findViewById(R.id.others_skin_viewpager_imagebutton);
		if (isPage) {
			gridBtn.setSelected(false);
			pageBtn.setSelected(true);
		} else {
			gridBtn.setSelected(true);
			pageBtn.setSelected(false);
		}
		gridBtn.invalidate();
		pageBtn.invalidate();
	}

	/**
	 * スキン情報を呼び出すメソッド
	 */
	public void connectSkinApi() {

		
		task = new CommonApiTask(this, "https://api-album.photo-service.example/v1/skins");
		task.setParams(ParamUtil.getSkinCommon(appContext,null));
		task.setOnSuccessTask(new CommonApiTask.OnSuccessTask() {
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				SkinApiData data = gson.fromJson(result, SkinApiData.class);

				// スキンIDセット
				HashSet<String> set = SkinDao.getNeedsDownloadSkinNameList(appContext);
				// set starts as the local skins that still need a download. Each ID in the
				// response is removed from it, so after the loop it holds only undownloaded skins
				// the server no longer lists, and those are deleted.
				for (SkinApiData.SkinApiInfoData infoData : data.getSkin()) {
					String skinId = infoData.getSkinId();

					// Invalid：0の場合
					if (Integer.parseInt(infoData.getInvalid()) == 0) { 

						// A valid entry is stored as new, needing download and decompression, and
						// needing unlock when lock is not 0. The whole entry is kept as JSON,
						// which the tweet screen parses back. invalid and lock must be numeric
						// strings, or parseInt throws.
						SkinDbData dbData = new SkinDbData();
						dbData.setSkinId(skinId);
						dbData.setMakerdAsNew(true);
						dbData.setNeedsDownload(true);
						dbData.setNeedsUnlock(Integer.parseInt(infoData.getLock()) != 0);
						dbData.setNeedsDecomp(true);

						dbData.setApiProperties(gson.toJson(infoData));

						dbData.setSkinLastUpdate(infoData.getSkinLastUpdate());
						dbData.setSortRank(infoData.getViewOrder());

						// Lock＝3かつアプリがインストール済みの場合
						if (Integer.parseInt(infoData.getLock()) == 3
								&& CommonUtils.isInstalledApp(appContext, infoData.getAppPackage())) {
							// With lock "3", the unlock requirement is dropped when the app
							// package named in the entry is installed; without that app it stays
							// true.
							dbData.setNeedsUnlock(false);
						}

						SkinDao.insertUpdate(appContext, dbData);

					} else {

						// Invalid：0以外の場合
						SkinDbData dbData = SkinDao.getSkinData(appContext, skinId);

						// An invalid entry removes a local skin only while it is still
						// undownloaded; a downloaded skin is kept.
						if (dbData != null && dbData.isNeedsDownload()) {
							// 未ダウンロードの場合は消す
							deleteSkin(skinId);
						}

					}

					set.remove(skinId);
				}

				for (String skinId : set) {
					deleteSkin(skinId);
				}

				// The update flag is set again before the list reload so the list fragment picks
				// up the rewritten table.
				SkinActivity.this.viewpagerFragment.updateList(null);

				// 再度スキンリストの表示更新
				SharedPreferencesHelper.setSkinListViewUpdate(appContext, true);
				SkinActivity.this.listviewFragment.updateList();
			}
		});

		task.setOnCommonTask(new CommonApiTask.OnCommonTask() {
			@Override
			public void onCommon(String result) {
				// The common hook tells the list fragment, through onRefreshComplete, that the
				// request is over.
				listviewFragment.onRefreshComplete();
			}
		});

		task.execute();

	}

	/*=====================================
	 * アクセサ
	 *=====================================*/
	public String getSkinId() {
		// Returns the skin chosen in onCreate; setSkin does not change this field.
		return skinId;
	}
}
