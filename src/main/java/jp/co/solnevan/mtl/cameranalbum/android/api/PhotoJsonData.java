/*
 * Carries one photo or video entry from a server response; the shake, URL and backup photo arrays
 * subclass it, with width, height and coordinates as strings and duration as a double.
 */
package jp.co.solnevan.mtl.cameranalbum.android.api;

/**
 * 受信する写真・動画の情報
 */
public class PhotoJsonData {
	/** 写真URL */
	public String photo;
	/** 1:動画 0:写真 */
	public String isVideo;
	public String width;
	public String height;
	/** 動画の長さ(秒) */
	public double duration;
	public String orientation;
	/** 撮影日時 UTC YYYY-MM-DD HH:II:SS */
	public String datetime;
	public String latitude;
	public String longitude;
	public String location;
	public String locationCd;
	public String weather;
	public String comment;
}
