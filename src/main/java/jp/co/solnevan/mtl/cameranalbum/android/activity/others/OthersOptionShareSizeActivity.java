/*
 * Lets the user pick the width used for shared photos: 640, 960 or 1280. The choice is kept as an
 * int in the "CameranPrefs" preferences. Each size button calls setPhotoSize, which commits the
 * value and then calls setPhotoButton to move a check-mark icon onto the chosen button and clear
 * it from the other two.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.others;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;

import calvizo.core.util.DisplayUtil;

public class OthersOptionShareSizeActivity extends BaseFragmentActivity {


	private Button btnPhotoSizeS;
	private Button btnPhotoSizeM;
	private Button btnPhotoSizeL;

	/**
	 * Screen width in pixels, used only to scale the check icon.
	 */
	private int displayWidth ;
	private SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_option_share_size);

		displayWidth = DisplayUtil.getDisplayWidth(appContext);
		// Mode 0 is Context.MODE_PRIVATE.
		pref = getSharedPreferences("CameranPrefs", 0);

		// 設定画面
		Button btnBack = (Button) findViewById(R.id.others_option_share_size_back_button);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 写真共有 Sサイズ
		btnPhotoSizeS = (Button) findViewById(R.id.others_option_share_size_share_photo_s_size_button);
		btnPhotoSizeS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 写真共有サイズ設定
				setPhotoSize(640);
			}
		});
		// 写真共有 Mサイズ
		btnPhotoSizeM = (Button) findViewById(R.id.others_option_share_size_share_photo_m_size_button);
		btnPhotoSizeM.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 写真共有サイズ設定
				setPhotoSize(960);
			}
		});
		// 写真共有 Lサイズ
		btnPhotoSizeL = (Button) findViewById(
				R.id.others_option_share_size_share_photo_l_size_button);
		btnPhotoSizeL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 写真共有サイズ設定
				setPhotoSize(1280);
			}
		});

		// When nothing has been saved yet, 640 is used, so the S button is marked on first visit.
		int photoSize = pref.getInt("CameranPrefsSharePhotoWidth",
				640);
		setPhotoButton(photoSize);
	}


	/**
	 * 写真共有サイズ選択
	 * @param photoSize
	 */
	protected void setPhotoSize(int photoSize) {
		// 写真共有サイズ設定
		pref.edit().putInt("CameranPrefsSharePhotoWidth", photoSize).commit();
		// ボタン制御
		setPhotoButton(photoSize);
	}
	/**
	 * The icon is sized at 20/320 of the screen width with integer division: 720 px gives
	 * 720*20/320 = 45, and 480 px gives 30. The bounds must be set because setCompoundDrawables
	 * draws using the drawable's own bounds. A stored width other than the three cases matches no
	 * branch, so no button's icon changes.
	 */
	private void setPhotoButton(int photoSize) {
		// ボタンに状態反映
		Drawable d = getResources().getDrawable(R.drawable.accessory_checked_grouped);
		int bmpSize = displayWidth * 20 / 320;
		Rect rect = new Rect(0, 0, bmpSize, bmpSize);
		d.setBounds(rect);

		switch (photoSize) {
			case 640:
				btnPhotoSizeS.setCompoundDrawables(null,null, d, null);
				btnPhotoSizeM.setCompoundDrawables(null,null, null, null);
				btnPhotoSizeL.setCompoundDrawables(null,null, null, null);
				break;
			case 960:
				btnPhotoSizeS.setCompoundDrawables(null,null, null, null);
				btnPhotoSizeM.setCompoundDrawables(null,null, d, null);
				btnPhotoSizeL.setCompoundDrawables(null,null, null, null);
				break;
			case 1280:
				btnPhotoSizeS.setCompoundDrawables(null,null, null, null);
				btnPhotoSizeM.setCompoundDrawables(null,null, null, null);
				btnPhotoSizeL.setCompoundDrawables(null,null, d, null);
				break;
		}
	}
}
