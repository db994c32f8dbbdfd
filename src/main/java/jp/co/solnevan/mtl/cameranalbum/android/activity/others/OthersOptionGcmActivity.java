/*
 * Shows two notification settings as checkboxes: one turns push notifications on or off, and the
 * other turns on showing them as one. Both start from stored preferences. The screen then asks the
 * server for the user record and moves the enable box to match the server's push flag. Toggling
 * the enable box runs RegistrationIdSaveTask with the new state, while the show-as-one box is
 * saved only to preferences. The isUnregistCheckOff flag lets a programmatic change of the enable
 * box skip that server call once.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.others;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.gson.Gson;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.api.user.UserJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.api.user.UserSetJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.task.CommonApiTask;
import jp.co.solnevan.mtl.cameranalbum.android.task.RegistrationIdSaveTask;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessage;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.ParamUtil;

public class OthersOptionGcmActivity extends
		BaseFragmentActivity implements CompoundButton.OnCheckedChangeListener{

	/**
	 * Set just before a programmatic setChecked; onCheckedChanged sees it, clears it and returns,
	 * so that change is not sent back to the server.
	 */
	private boolean isUnregistCheckOff = false;	// GCM受け取り不可状態からのチェック解除時、checkChangeListenerを発火させないためのスイッチ

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_other_option_gcm);
		// The locally stored value sets both the checkbox and the sub-option's enabled state until
		// the server replies.
		boolean isEnableGCM = SharedPreferencesHelper.getEnableGCM(appContext);
		CheckBox enableCheckbox = (CheckBox)findViewById(R.id.others_option_gcm_enable_checkbox);
		enableCheckbox.setChecked(isEnableGCM);
		// The listener is attached after setChecked, so setting the initial state triggers no
		// save.
		enableCheckbox.setOnCheckedChangeListener(this);
		CheckBox showOneCheckbox = (CheckBox)findViewById(R.id.others_option_gcm_show_one_checkbox);
		showOneCheckbox.setChecked(SharedPreferencesHelper.getShowOneGCM(appContext));
		showOneCheckbox.setOnCheckedChangeListener(this);
		setGcmSettingLayoutEnable(isEnableGCM);

		final DialogIconMessage dialog = DialogIconMessage.getInstance(
				R.anim.hourglass, getString(R.string.pulltorefresh_loading));
		// The loading dialog cannot be dismissed by the user; the onCommon callback below closes
		// it.
		dialog.setCancelable(false);
		CommonUtils.showDialogFragmentOnBackGround(this, dialog);
		// 現在の設定を取得
		CommonApiTask task = new CommonApiTask(this, "https://api.photo-album.example/v1/user");
		task.setParams(ParamUtil.getUser(appContext, SharedPreferencesHelper.getRegistrationId(appContext)));
		task.setOnSuccessTask(new CommonApiTask.OnSuccessTask() {	// API実行完了後、成功時に呼ばれる

			@Override
			public void onSuccess(String json) {
				Gson gson = new Gson();
				UserJsonData data = gson.fromJson(
						json, UserJsonData.class);

				// The push flag arrives as a numeric string where 1 means on and any other number
				// means off; a null or non-numeric value makes parseInt throw.
				boolean isGcmChecked = (Integer.parseInt(data.getPushNotification())==1)? true : false;
				// The flag is set only when the state really differs, because setChecked with an
				// unchanged value fires no listener and the flag would otherwise swallow the
				// user's next toggle.
				if(enableCheckbox.isChecked()!=isGcmChecked) {
					isUnregistCheckOff = true;
					enableCheckbox.setChecked(isGcmChecked);
					setGcmSettingLayoutEnable(isGcmChecked);	// setCheckedがonCheckedChangedで処理されないので、ここで処理する
				}
			}
		});
		task.setOnCommonTask(new CommonApiTask.OnCommonTask() {

			@Override
			public void onCommon(String json) {
				// The allowing-state-loss variant avoids an exception if the activity has already
				// saved its instance state.
				dialog.dismissAllowingStateLoss();
			}
		});
		task.execute();
	}

	/**
	 * ボタン押下時処理
	 * @param v
	 */
	public void onClickBtn(View v) {
		// Each label row flips its own checkbox, so tapping the row and tapping the box go through
		// the same onCheckedChanged path.
		switch(v.getId()) {
		case R.id.others_option_gcm_enable_button:
			// GCM有効ラベル列
			changeCheck(R.id.others_option_gcm_enable_checkbox);
			break;
		case R.id.others_option_gcm_show_one_button:
			// 1つにまとめるラベル列
			changeCheck(R.id.others_option_gcm_show_one_checkbox);
			break;
		}
	}

	/**
	 * チェックを反転させる
	 */
	public void changeCheck(int checkBoxId) {
		// チェックボックス反転
		CheckBox checkbox = (CheckBox)findViewById(checkBoxId);
		// setChecked fires onCheckedChanged, so a row tap saves the setting just as a direct tap
		// would.
		checkbox.setChecked(!checkbox.isChecked());
	}

	/**
	 * GCMの設定関連のレイアウトを有効にするか否か
	 * @param isEnable
	 */
	public void setGcmSettingLayoutEnable(boolean isEnable){
		// Only the show-as-one controls follow the enable state; the enable row itself always
		// stays active.
		findViewById(R.id.others_option_gcm_show_one_button).setEnabled(isEnable);
		findViewById(R.id.others_option_gcm_show_one_checkbox).setEnabled(isEnable);
	}

	// チェックボックスクリック時
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.others_option_gcm_enable_checkbox:
			if(isUnregistCheckOff) {
				isUnregistCheckOff = false;
				break;
			}

			// 端末情報の送信済みフラグを一旦falseにする
			SharedPreferencesHelper.setSendGCMInfo(appContext, false);

			CommonApiTask.OnSuccessTask onSuccessTask = new CommonApiTask.OnSuccessTask() {

				@Override
				public void onSuccess(String json) {
					Gson gson = new Gson();
			        UserSetJsonData json2 = gson.fromJson(json, UserSetJsonData.class);
			        // The null check covers an unparseable or empty body, and status "1" is the
			        // success code.
			        if (json2!=null && json2.status.equals("1")) {
						// 端末情報の登録に成功
						SharedPreferencesHelper.setSendGCMInfo(appContext, true);

						// GCM受け取り の可否チェック
						String registrationId = SharedPreferencesHelper.getRegistrationId(appContext);
						if (! TextUtils.isEmpty(registrationId)) {
							setGcmSettingLayoutEnable(true);
							SharedPreferencesHelper.setEnableGCM(appContext, true);
						}
			        }
				}
			} ;

			// registrationIdの保存
			RegistrationIdSaveTask task = new RegistrationIdSaveTask(this, isChecked, onSuccessTask) ;
			// The new checked state goes to the task, which runs the request and calls
			// onSuccessTask with the response.
			task.execute() ;
			break;
		// This option is stored locally only, with no server call.
		case R.id.others_option_gcm_show_one_checkbox:
			// 1つにまとめるチェック
			SharedPreferencesHelper.setShowOneGCM(
					appContext, isChecked);
			break;
		}
	}

	public boolean isUnregistCheckOff() {
		return isUnregistCheckOff;
	}

	public void setUnregistCheckOff(boolean isUnregistCheckOff) {
		this.isUnregistCheckOff = isUnregistCheckOff;
	}

}
