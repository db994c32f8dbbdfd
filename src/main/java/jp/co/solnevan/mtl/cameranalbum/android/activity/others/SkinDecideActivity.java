/*
 * Asks the user to confirm applying a skin over a full-screen preview.png of that skin. Opening
 * the screen clears the skin's new mark and flags the skin list for reload. The dialog can only be
 * closed with its buttons. OK returns RESULT_OK with E_SKIN_ID; cancel also returns RESULT_OK but
 * with no intent, so the caller tells the two apart by the missing data.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.others;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ds.dao.SkinDao;
import jp.co.solnevan.mtl.cameranalbum.android.ds.entity.SkinDbData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageOkCancel;
import jp.co.solnevan.mtl.cameranalbum.android.util.MicroTracker;
import jp.co.solnevan.mtl.cameranalbum.android.util.SkinUtil;

public class SkinDecideActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_skin_decide);

		// Intent
		final String skinId = getIntent().getStringExtra("E_SKIN_ID");

		// 背景セット
		Bitmap bmp = SkinUtil.getBitmap(appContext, skinId, "preview.png");
		ImageView background = (ImageView) findViewById(R.id.skin_decide_background);
		background.setImageBitmap(bmp);

		// Newマークが付いているスキンを選択した場合
		SkinDbData data = SkinDao.getSkinData(appContext, skinId);
		// The mark is cleared once, on first view, and the list update flag is set with it so the
		// skin list reloads.
		if (data.isMakerdAsNew()) {
			// New解除
			SharedPreferencesHelper.setSkinListViewUpdate(appContext, true);
			SkinDao.updateMarkAsNew(appContext, skinId, false);
		}

		DialogIconMessageOkCancel dialog = DialogIconMessageOkCancel.getInstance(
				0,
				null,
				getString(R.string.albumeditskincompletioncontroller_confirm_applyskin),
				getString(R.string.shared_ok),
				getString(R.string.shared_cancel));

		dialog.setOkBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				/*================================
     		 	 * Micro Tracker
     		 	 *================================*/
				MicroTracker.trackTapForDialogButton("Skin Selection Completion Popup", "confirm button");
				
				Intent intent = new Intent();
				intent.putExtra("E_SKIN_ID", skinId);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		dialog.setCancelBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				/*================================
     		 	 * Micro Tracker
     		 	 *================================*/				
				MicroTracker.trackTapForDialogButton("Skin Selection Completion Popup", "cancel button");
				
				setResult(RESULT_OK);
				finish();
			}
		});
		// Not cancelable, so back presses and taps outside cannot close it without one of the two
		// results being set.
		dialog.setCancelable(false);
		dialog.show(getSupportFragmentManager(), "dialog");
	}
}
