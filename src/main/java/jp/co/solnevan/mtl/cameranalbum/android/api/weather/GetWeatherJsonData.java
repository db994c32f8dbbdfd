package jp.co.solnevan.mtl.cameranalbum.android.api.weather;

import jp.co.solnevan.mtl.cameranalbum.android.api.CommonJsonData;

/**
 * 天気の取得
 */
public class GetWeatherJsonData extends CommonJsonData {
	/** 地点コード */
	public String locationCd;
	/** 天気 1〜16 */
	public String weather;
}
