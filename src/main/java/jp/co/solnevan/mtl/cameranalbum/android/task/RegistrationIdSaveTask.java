package jp.co.solnevan.mtl.cameranalbum.android.task;

import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;

/**
 * 保存済みのregistrationIdとPush通知の可否をユーザ設定情報としてサーバに登録する
 */
public class RegistrationIdSaveTask {

	private BaseFragmentActivity activity;
	private boolean isEnable;
	private CommonApiTask.OnSuccessTask onSuccessTask;

	/**
	 * @param activity Activity
	 * @param isEnable Push通知を受け取るか
	 * @param onSuccessTask 成功時
	 */
	public RegistrationIdSaveTask(BaseFragmentActivity activity, boolean isEnable, CommonApiTask.OnSuccessTask onSuccessTask) {
		this.activity = activity;
		this.isEnable = isEnable;
		this.onSuccessTask = onSuccessTask;
	}

	public void execute() {
		CommonUtils.sendUserInfoApi(activity, isEnable ? "1" : "0", new CommonApiTask.OnSuccessTask() {
			@Override
			public void onSuccess(String result) {
				// 登録できた設定を端末にも保存する
				SharedPreferencesHelper.setEnableGCM(activity.getApplicationContext(), isEnable);
				onSuccessTask.onSuccess(result);
			}
		}, null, null, null);
	}
}
