/*
 * Shows the albums returned by a paged list API in a ListView, thirty per page. It fetches the
 * next page whenever scrolling comes to rest. The fields pageIndex, isLoading and
 * isAllLoadComplete are shared between the scroll listener, loadMoreData and the two result
 * handlers, so that only one request runs at a time and paging stops after a short page. Tapping a
 * row stores that album in AppData and opens the detail screen; an OK result from that screen
 * removes the row. Thumbnails are fetched lazily into an AppData cache, which is cleared when the
 * activity is destroyed.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.others;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.api.share.url.UrlAlbumListPageJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.task.CommonApiTask;
import jp.co.solnevan.mtl.cameranalbum.android.task.GetUrlImageTask;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.util.AnimeManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.ParamUtil;

public class OthersOptionShareUrlActivity extends BaseFragmentActivity {

	/**
	 * Holds the most recently parsed page; each successful response replaces it.
	 */
	private UrlAlbumListPageJsonData json = null;
	private final int pageSize = 30;
	/**
	 * Page number of the latest request, starting at 1. It is raised before each extra request and
	 * lowered again if that request fails.
	 */
	private int pageIndex = 1;
	/**
	 * Blocks a second request while one is still running.
	 */
	private boolean isLoading = false;
	/**
	 * Set once a page comes back with fewer than pageSize albums; no further pages are requested
	 * after that.
	 */
	private boolean isAllLoadComplete = false;
	/**
	 * Both values are written by the scroll listener and read by isScrollCompleted.
	 */
	private int currentVisibleItemCount;
	private int currentScrollState;
	/**
	 * Kept so that onActivityResult knows which row to drop after the detail screen reports
	 * success.
	 */
	private UrlAlbumListPageJsonData.Albums selectedAlbum = null;
	private ListView lvShareUrl;
	private ArrayAdapter<UrlAlbumListPageJsonData.Albums> adapter;
	private ImageView ivLoadAnime;
	private AppData appData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_option_share_url);

		appData = (AppData)getApplication();

		// 設定画面
		Button btnBack = (Button) findViewById(R.id.others_option_share_url_back_button);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 通信できるかチェック
		if(!CommonUtils.isConnected(appContext)) {
			// おつなぎエラー
			DialogIconMessageButton.getInstance(
					R.drawable.dialog_icon_error,
					getString(R.string.baseshakedetectorcontroller_dialog_partnernotfound_tips),
					null).show(getSupportFragmentManager(), "dialog");
			// When offline, the list, adapter and animation are never set up, so no request is
			// sent and the screen only shows the error dialog.
			return;
		}

		// リスト
		lvShareUrl = (ListView) findViewById(R.id.others_option_share_url_listview);
		lvShareUrl.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				currentScrollState = scrollState;
				// Called on every scroll state change, so a page load can start each time the list
				// settles.
				isScrollCompleted();
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				currentVisibleItemCount = visibleItemCount;
			}
		});
		lvShareUrl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// アイテムクリック
				// 選択されたアルバムを取得
				selectedAlbum = ((OthersOptionShareUrlAdaper)adapter).getAlbumItem(position);

				// 選択されたアルバムをAppDataに保持
				appData.setSharedAlbum(selectedAlbum);

				// URL共有削除画面へ
				Intent intent = new Intent(OthersOptionShareUrlActivity.this, OthersOptionShareUrlDetailActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				// The request code 1040 must match the check in onActivityResult.
				startActivityForResult(intent, 1040) ;
			}
		});
		// The adapter is only attached to the list after the first page has loaded successfully.
		adapter = new OthersOptionShareUrlAdaper(appContext, R.layout.other_option_share_url_row);

		// ローディングアニメーション
		ivLoadAnime = (ImageView)findViewById(R.id.others_option_share_url_hourglass_anime_imageview);
		ivLoadAnime.setImageResource(R.anim.hourglass_small);
		AnimationDrawable frameAnimation = (AnimationDrawable) ivLoadAnime.getDrawable();
		frameAnimation.start();

		// URL共有一覧画面表示
		loadMoreData();
	}

	/**
	 * ListViewのスクロール停止時にアルバム一覧データをさらに読みこむ
	 */
	private void isScrollCompleted() {
		// A load starts whenever the list is idle with rows visible, wherever the scroll position
		// is. It also requires that the last page has not been reached and that no request is
		// running.
		if ( currentVisibleItemCount > 0 && currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
				! isAllLoadComplete
				&& ! isLoading ) {
			pageIndex++;
			loadMoreData();
		}
	}

	/**
	 * アルバム一覧データをさらに読みこむ
	 */
	private void loadMoreData() {
		// Set before the request starts, so scroll events during the call cannot start a
		// duplicate.
		isLoading = true;
		// ローディングアニメーション
		AnimeManager.feedin(ivLoadAnime, 200, ivLoadAnime.getWidth());

		CommonApiTask task = new CommonApiTask(this, "https://api.photo-album.example/v3/urlshare/list");
		task.setParams(ParamUtil.getAlbumListPage(appContext, pageSize, pageIndex));
		task.setOnSuccessTask(new CommonApiTask.OnSuccessTask() {

			@Override
			public void onSuccess(String json) {
				// 読み込み終了
				onSuccessAlbumListPage(json);
			}
		});
		task.setOnFailedTask(new CommonApiTask.OnFailedTask() {
			@Override
			public void onFailed(String json) {
				onFailedAlbumListPage();
			}
		});
		task.setOnConnectErrorTask(new CommonApiTask.OnConnectErrorTask() {
			@Override
			public void onConnectError(String json) {
				onFailedAlbumListPage();
			}
		});
		// The request runs asynchronously; exactly one of the three callbacks below ends it.
		task.execute();
	}

	/**
	 * アルバム一覧の読み込み失敗（次のスクロールで同じページを読み直す）
	 */
	private void onFailedAlbumListPage() {
		isLoading = false;
		// Undoes the increment made in isScrollCompleted, so the next idle scroll requests the
		// same page again.
		pageIndex--;
		// ローディングアニメーション終了
		AnimeManager.feedout(ivLoadAnime, 200, ivLoadAnime.getWidth());
	}

	/**
	 * アルバム一覧の読み込み完了
	 * @param json
	 */
	private void onSuccessAlbumListPage(String json) {
		isLoading = false;
		// ローディングアニメーション終了
		AnimeManager.feedout(ivLoadAnime, 200, ivLoadAnime.getWidth());

		Gson gson = new Gson();
		this.json = gson.fromJson(
				json,
				UrlAlbumListPageJsonData.class);
		// Rows are added only when the response parses and its status is "1"; otherwise nothing is
		// appended.
		if(this.json!=null && this.json.status.equals("1")) {
			UrlAlbumListPageJsonData.Albums[] albums = this.json.albums;
			// A page of 30 leaves more to fetch, while a page of 17 ends paging. If the total is
			// exactly 30, the following page returns 0 rows and ends paging then.
			if (albums.length < pageSize){
				isAllLoadComplete = true;
			}
			for (UrlAlbumListPageJsonData.Albums album : albums) {
				adapter.add(album);
			}
			lvShareUrl.setAdapter(adapter);
			// Scrolls to the first row of the page just added. For example, page 3 gives (3-1)*30
			// = 60.
			lvShareUrl.setSelection((pageIndex-1)*pageSize);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the detail screen, with an album remembered from the tap,
		// removes that album from the list.
		if (requestCode == 1040 && resultCode == RESULT_OK && selectedAlbum!=null) {
			adapter.remove(selectedAlbum);
			adapter.notifyDataSetChanged();
			selectedAlbum = null;
		}
	}

	@Override
	public void onDestroy() {
		// Drops the thumbnails that the adapter cached in AppData.
		appData.clearAlbumThumbnailCache(appContext);
		super.onDestroy();
	}

	/**
	 * Keeps its own list alongside ArrayAdapter's internal storage. Counts, rows and lookups are
	 * served from that list, so add and remove must update both.
	 */
	private class OthersOptionShareUrlAdaper extends ArrayAdapter<UrlAlbumListPageJsonData.Albums>  {

		private LayoutInflater inflater;
		private int layoutId;
		private ArrayList<UrlAlbumListPageJsonData.Albums> list = new ArrayList<UrlAlbumListPageJsonData.Albums>();

		public OthersOptionShareUrlAdaper(Context context, int listId) {
			super(context, listId);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutId = listId;
		}

		@Override
		public int getCount() {
			// Reports the size of the local list rather than the base class count.
			return ((list == null) ? 0 : list.size());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				// A new row is inflated only when there is no recycled view to reuse.
				v = inflater.inflate(layoutId, parent, false);
			}

			UrlAlbumListPageJsonData.Albums album = list.get(position);
			final ImageView ivThumbnail = (ImageView) v.findViewById(R.id.other_option_share_url_row_thumbnail_imageview);
			TextView tvName = (TextView) v.findViewById(R.id.other_option_share_url_row_name_textview);
			TextView tvNum = (TextView) v.findViewById(R.id.other_option_share_url_number_textview);

			// サムネイル
			ivThumbnail.setTag(album.thumbnail);
			Bitmap bmp = appData.getAlbumThumbnailImage(appContext, album.thumbnail);
			if (bmp == null) {
				final String thumbnailUrl = album.thumbnail;
				GetUrlImageTask task = new GetUrlImageTask(thumbnailUrl);
				task.setOnSuccessTask(new GetUrlImageTask.OnSuccessTask() {

					@Override
					public void onSuccess(Bitmap bmp) {
						// A recycled row may have been given another album's tag by the time the
						// download finishes. The bitmap is shown only if the tag is still this
						// exact string; the comparison is by reference, and both values come from
						// the same album field.
						if (ivThumbnail.getTag() == thumbnailUrl) {
							ivThumbnail.setImageBitmap(bmp);
						}
						// The bitmap is cached even if the row has moved on, so the next getView
						// for this album uses the cache and skips the download.
						appData.setAlbumThumbnailImage(appContext, thumbnailUrl, bmp);
					}
				});
				task.doExecute();
			} else {
				ivThumbnail.setImageDrawable(ImageManager.bmpToDrawable(appContext, bmp));
			}

			// アルバム名
			tvName.setText(album.albumName);

			// 写真と動画の数
			tvNum.setText(
					String.valueOf(
							Integer.valueOf(album.photoCount)+Integer.valueOf(album.videoCount))
					);

			return v;
		}

		@Override
		public void add(UrlAlbumListPageJsonData.Albums object) {
			super.add(object);
			// Mirrors the base adapter so that getCount, getView and getAlbumItem stay aligned
			// with the rows the ListView knows about.
			list.add(object);
		}

		@Override
		public void remove(UrlAlbumListPageJsonData.Albums object) {
			super.remove(object);
			// Removes the same object from the local list, so the positions seen by item clicks
			// still match what is shown.
			list.remove(object);
		}

		public UrlAlbumListPageJsonData.Albums getAlbumItem(int position) {
			return list.get(position);
		}
	}

}
