/*
 * Sends one HTTP POST to url on a background thread through ApiManager and passes the response
 * text to listeners on the UI thread. Callers set params, optional fileParams, listeners and the
 * error-dialog flag before calling execute(), and like any AsyncTask it runs only once. With an
 * activity, the request carries the activity's user agent and can include files. Without one,
 * fileParams is ignored and an empty user agent is sent. A response is treated as a connection
 * error when null, as an API error when its JSON status is 0, and otherwise as success.
 */
package jp.co.solnevan.mtl.cameranalbum.android.task;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.util.HashMap;

import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.util.ApiManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CommonApiTask extends AsyncTask<Void, Void, String> {

	private BaseFragmentActivity activity = null;
	private String url;
	private OnSuccessTask onSuccessTask;
	private OnFailedTask onFailedTask;
	private OnConnectErrorTask onConnectErrorTask;
	private OnCommonTask onCommonTask;
	private HashMap<String, String> params;
	private HashMap<String, File> fileParams;
	/**
	 * Defaults to true, so API errors also show CommonUtils' error dialog unless a caller turns it
	 * off.
	 */
	private boolean isShowErrorDialog = true;

	public CommonApiTask(String url) {
		this.url = url;
	}

	public CommonApiTask(BaseFragmentActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@SuppressLint("NewApi")
	public void execute(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			execute(new Void[]{(Void) null});
		}
	}

    @Override
    protected String doInBackground(Void... v) {

		// This header map goes with every request made by this task.
		HashMap<String,String> header = new HashMap<String,String>();
		header.put("API-KEY",
				"YOUR_API_KEY");

		String result = null;
		if (activity != null) {
			// A non-null fileParams selects the ApiManager overload that also takes the files.
			if(fileParams == null){
				result = ApiManager.httpPostRequest(url, header, params, ApiManager.getUserAgent(activity));
			}else{
				result = ApiManager.httpPostRequest(url, header, params, fileParams, ApiManager.getUserAgent(activity));
			}
		} else {
			result = ApiManager.httpPostRequest(url, header, params, "");
		}
		return result;
    }

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// onCommon runs first for every outcome, even a null result.
		if( onCommonTask != null )
			onCommonTask.onCommon(result);

		// A null body counts as a connection failure, and onConnectError is given that null.
		if( result == null ) {
			if( onConnectErrorTask != null) {
				onConnectErrorTask.onConnectError(result);
			}
		} else {
			if( isError(result) ) {
				if( onFailedTask != null ) {
					onFailedTask.onFailed(result);
				}

				// The dialog is shown after onFailed has run, and only for API errors, never for
				// connection errors.
				if( isShowErrorDialog ) {
					CommonUtils.showApiErrorDialog(activity, result);
				}
			} else {
				if( onSuccessTask!= null ) {
					onSuccessTask.onSuccess(result);
				}
			}
		}
	}

	/**
	 * Returns true only when the body parses as a JSON object whose "status" is the integer 0.
	 * {"status":0} is an error, while {"status":1}, a body without "status" and non-JSON text all
	 * throw or differ and count as success.
	 */
	private boolean isError(String result){
		try {
			JSONObject json = new JSONObject(result);
			if( json.getInt("status") == 0 )
				return true;
		} catch (JSONException e) {
		}
		return false;
	}

	/**
	 * 共通
	 * @param onCommonTask
	 */
	public void setOnCommonTask(OnCommonTask onCommonTask) {
		this.onCommonTask = onCommonTask;
	}

	/**
	 * 成功時
	 * @param onSuccessTask
	 */
	public void setOnSuccessTask(OnSuccessTask onSuccessTask) {
		this.onSuccessTask = onSuccessTask;
	}

	/**
	 * エラー時
	 * @param onFailedTask
	 */
	public void setOnFailedTask(OnFailedTask onFailedTask) {
		this.onFailedTask = onFailedTask;
	}

	/**
	 * 接続に失敗時
	 * @param onConnectErrorTask
	 */
	public void setOnConnectErrorTask(OnConnectErrorTask onConnectErrorTask) {
		this.onConnectErrorTask = onConnectErrorTask;
	}

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}

	public void setFileParams(HashMap<String, File> fileParams) {
		this.fileParams = fileParams;
	}

	public void setShowErrorDialog(boolean isShowErrorDialog){
		this.isShowErrorDialog = isShowErrorDialog;
	}


	/**
	 * 共通
	 */
	public interface OnCommonTask {
		public void onCommon(String result);
	}
	/**
	 * Task 成功時
	 */
	public interface OnSuccessTask {
		public void onSuccess(String result);
	}
	/**
	 * Task エラー時
	 */
	public interface OnFailedTask {
		public void onFailed(String result);
	}
	/**
	 * 接続に失敗時
	 */
	public interface OnConnectErrorTask {
		public void onConnectError(String result);
	}
}
