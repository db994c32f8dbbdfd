/*
 * Requests the weather for a shooting time and place in the background, then hands the caller the
 * file path it was given together with the raw result. setParameter must run before doExecute,
 * because doInBackground posts the map that setParameter builds.
 */
package jp.co.solnevan.mtl.cameranalbum.android.api.weather;

import java.util.HashMap;

import jp.co.solnevan.mtl.cameranalbum.android.constant.ParamConst;
import jp.co.solnevan.mtl.cameranalbum.android.task.CommonApiTask;
import jp.co.solnevan.mtl.cameranalbum.android.util.ApiManager;

/**
 * 撮影日時と場所の天気を取得するAPIタスク
 */
public class GetWeatherApiTask extends CommonApiTask {

	private static final String URL = "https://api.photoalbum.example/v1/weather";

	private String userAgent;
	private String path;
	private HashMap<String, String> params;

	public GetWeatherApiTask(final OnApiGetWeatherTaskCompleted listener) {
		super(URL);
		setShowErrorDialog(false);
		setOnCommonTask(new OnCommonTask() {
			@Override
			public void onCommon(String result) {
				// The path is echoed back as element 0, so a caller running several requests can
				// tell which file each result belongs to.
				listener.onGetWeatherTaskCompleted(new String[] { path, result });
			}
		});
	}

	/**
	 * @param userAgent UA
	 * @param datetime 撮影日時 UTC
	 * @param latitude 緯度
	 * @param longitude 経度
	 * @param locationCd 地点コード(null可)
	 * @param path 対象ファイルパス(結果と共に返す)
	 */
	public void setParameter(String userAgent, String datetime, String latitude, String longitude,
			String locationCd, String path) {
		this.userAgent = userAgent;
		params = new HashMap<String, String>();
		params.put(ParamConst.DATETIME, datetime);
		params.put(ParamConst.LATITUDE, latitude);
		params.put(ParamConst.LONGITUDE, longitude);
		// The location code is optional; when it is null the key is left out of the request
		// entirely.
		if (locationCd != null) {
			params.put(ParamConst.LOCATIONCD, locationCd);
		}
		this.path = path;
	}

	public void doExecute() {
		execute();
	}

	@Override
	protected String doInBackground(Void... v) {
		HashMap<String, String> header = new HashMap<String, String>();
		// The request carries an API key header alongside the user agent and the parameter map.
		header.put("API-KEY", "YOUR_API_KEY");
		return ApiManager.httpPostRequest(URL, header, params, userAgent);
	}

	/**
	 * 天気取得の完了
	 */
	public interface OnApiGetWeatherTaskCompleted {
		/**
		 * @param result [0]:ファイルパス [1]:結果JSON
		 */
		public void onGetWeatherTaskCompleted(String[] result);
	}
}
