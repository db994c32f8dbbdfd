/*
 * Shows the skin named by the E_SKIN_ID extra in a pager fragment and returns the skin the user
 * picks. setSkin normally ends the screen with RESULT_OK and E_SKIN_ID. When the screen was opened
 * from a download notification, it instead shows a completion dialog whose OK closes the screen
 * without setting a result of its own. A fragment's request 1060 that comes back OK also sets this
 * screen's result to OK.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.others;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.skin.SkinViewPagerFragment;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;

/**
 * スキン詳細
 *
 */
public class SkinDetailActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.others_skin_detail);

		// フラグメント
		FragmentManager manager = getSupportFragmentManager();
		SkinViewPagerFragment fragment = (SkinViewPagerFragment) manager.findFragmentById(R.id.others_skin_detail_viewpager_fragment);

		// Intent
		String skinId = getIntent().getStringExtra("E_SKIN_ID");

		// スキンIDをセット
		fragment.updateList(skinId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// The support library puts a fragment's index plus one in the upper 16 bits of
			// requests a fragment starts, and the request code in the lower 16. For example, 1060
			// from the first fragment arrives as 65536 + 1060 = 66596, which gives 1 above and
			// 1060 below. Requests the activity started itself have 0 above and are ignored.
			int request = requestCode >> 16;
			if (request != 0) {
				request = requestCode & 0xffff;
				switch (request) {
				case 1060:
					setResult(RESULT_OK);
					break;
				}
			}
		}

	}

	/**
	 * ClickEvent
	 * @param v
	 */
	public void onClickBtn(View v) {
		switch (v.getId()) {
		case R.id.others_skin_detail_back_button:
			finish();
			break;
		}
	}

	/*=====================================
	 * ユーティリティ
	 *=====================================*/
	/**
	 * スキンを選択する
	 * 
	 */
	public void setSkin(String skinId) {

		if (getIntent().hasExtra("E_SKIN_DOWNLOAD_FROM_NOTIFICATION")) {

			DialogIconMessageButton dialog = DialogIconMessageButton.getInstance(R.drawable.dialog_icon_success, getString(R.string.newsdetailcontroller_dialog_skindownloadcompleted),
					getString(R.string.shared_ok));
			dialog.setCancelable(false);
			dialog.setOkBtnListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});

			CommonUtils.showDialogFragmentOnBackGround(this, dialog);

		} else {

			Intent intent = new Intent();
			intent.putExtra("E_SKIN_ID", skinId);
			setResult(RESULT_OK, intent);
			finish();
		}

	}
}
