/*
 * Lists the tag colours as a three-column grid, one cell per name in the tag_colors_name string
 * array. Each cell is an AlbumListData carrying the folder path passed in as E_FOLDER_PATH
 * together with the colour name. The adapter is given a cell size of a third of the screen width
 * so that three cells fill a row. onClickBtn finishes the screen only for the back button's id.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumListAdapter;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumListData;

import calvizo.core.util.DisplayUtil;

public class AlbumTagColorSelectActivity extends BaseFragmentActivity {
	/** イメージフォルダパス */
	private String mImgFolderPath;

	private AlbumListAdapter albumListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_tag_color_select);

		// get img folder path
		mImgFolderPath = getIntent().getExtras().getString("E_FOLDER_PATH");

		int displayWidth = DisplayUtil.getDisplayWidth(appContext);
		// Splitting the width by three matches the three columns set on the grid below.
		int imageSize = displayWidth / 3;

		// カラーリスト
		ArrayList<AlbumListData> arrAlbumList = new ArrayList<AlbumListData>();

		// read color name
		String[] colorNames = getResources().getStringArray(R.array.tag_colors_name);
		for (String colorName : colorNames) {
			// Every colour row carries the same folder path, so each entry refers to the one
			// folder being tagged.
			AlbumListData alData = new AlbumListData(mImgFolderPath, null,
					colorName, 0, 0);
			arrAlbumList.add(alData);
		}
		albumListAdapter = new AlbumListAdapter(this,
				null,
				R.layout.album_list_adapter_item,
				arrAlbumList,
				imageSize,
				7);

		// アルバムリストによってコンポネントを作成する
		GridView gridView = (GridView) findViewById(R.id.activity_tag_color_gridview);
		gridView.setNumColumns(3);
		gridView.setAdapter(albumListAdapter);
	}

	public void onClickBtn(View v) {
		switch (v.getId()) {
		case R.id.activity_tag_color_back_button:
			finish();
			break;
		// Clicks from any other view are ignored.
		default:
			// do nothing
			break;
		}
	}
}
