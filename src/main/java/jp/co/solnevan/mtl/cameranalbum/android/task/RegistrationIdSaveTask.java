/*
 * Runs the GCM register or unregister call off the UI thread and stores the resulting ID, then
 * sends the user settings with the push flag from the UI thread. The ID must be stored first,
 * because sendUserInfoApi reads it from preferences when it builds the request.
 */
package jp.co.solnevan.mtl.cameranalbum.android.task;

import java.io.IOException;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;

/**
 * GCMのregistrationIdを取得（Push通知を受け取らない場合は登録解除）して保存し、
 * Push通知の可否とともにユーザ設定情報としてサーバに登録する
 */
public class RegistrationIdSaveTask extends AsyncTask<Void, Void, Void> {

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

	@Override
	protected Void doInBackground(Void... params) {
		Context context = activity.getApplicationContext();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		try {
			if (isEnable) {
				SharedPreferencesHelper.setRegistrationId(context, gcm.register(Const.GCM_SENDER_ID));
			} else {
				gcm.unregister();
				SharedPreferencesHelper.setRegistrationId(context, "");
			}
		} catch (IOException e) {
			// A failed register or unregister is only logged; the stored ID keeps its old value
			// and onPostExecute still sends the settings.
			Log.w("RegistrationIdSaveTask", e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The flag goes out as "1" or "0", and the local setting and the caller's callback change
		// only after the server accepts it.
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
