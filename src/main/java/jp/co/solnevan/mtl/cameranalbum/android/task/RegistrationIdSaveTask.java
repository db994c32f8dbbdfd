package jp.co.solnevan.mtl.cameranalbum.android.task;

import java.util.TimeZone;

import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.ParamUtil;

/**
 * 保存済みのregistrationIdとPush通知の可否をユーザ設定情報としてサーバに登録するAPIタスク
 */
public class RegistrationIdSaveTask extends CommonApiTask {

	/**
	 * @param activity Activity
	 * @param isEnable Push通知を受け取るか
	 * @param onSuccessTask 成功時
	 */
	public RegistrationIdSaveTask(BaseFragmentActivity activity, boolean isEnable, OnSuccessTask onSuccessTask) {
		super(activity, "https://api.photo-album.example/v1/user/set");
		setParams(ParamUtil.getUserset(activity,
				SharedPreferencesHelper.getRegistrationId(activity),
				CommonUtils.getLocaleCd(),
				String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000),
				"2",
				CommonUtils.getAppVersion(activity),
				isEnable ? "1" : "0"));
		setOnSuccessTask(onSuccessTask);
	}
}
