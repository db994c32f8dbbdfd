/*
 * Describes the metadata response and reads it back from the JSON kept in SharedPreferences. Each
 * static getter parses the whole stored JSON again with Gson and returns one field, so reading
 * several fields parses the JSON several times.
 */
package jp.co.solnevan.mtl.cameranalbum.android.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

import jp.co.solnevan.mtl.cameranalbum.android.api.CommonJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;

/**
 * メタデータ<br>
 * 取得済みのJSONはSharedPreferencesに保存され、各getterはそこから読み出す。
 */
public class GetMetadataJsonData extends CommonJsonData {
	/** 必須アップデートのバージョン */
	public String critical;
	/** 最新バージョン */
	public String latest;
	/** ストア公開中のバージョン */
	public String store;
	/** アップデートダイアログのアイコンURL */
	public String icon;
	/** アルバム名のプレースホルダー */
	public String albumNameHint;
	/** おすすめアプリ */
	public Apps[] apps;

	/**
	 * おすすめアプリ
	 */
	public static class Apps {
		public String icon;
		/** 言語コードごとのアプリ名 */
		public HashMap<String, String> name;
		public String appPackage;
		public String appActivityClass;
	}

	/**
	 * Returns null when the stored JSON is malformed; Gson also yields null for a null or empty
	 * string, so when nothing is stored the result is null as well.
	 */
	private static GetMetadataJsonData getMetaData(Context context) {
		try {
			return new Gson().fromJson(SharedPreferencesHelper.getMataData(context), GetMetadataJsonData.class);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}

	/**
	 * Every getter returns null instead of throwing when no usable metadata is stored; otherwise
	 * it returns the parsed field, which may itself be null.
	 */
	public static String getMeatDataCritical(Context context) {
		GetMetadataJsonData data = getMetaData(context);
		return data == null ? null : data.critical;
	}

	public static String getMeatDataLatest(Context context) {
		GetMetadataJsonData data = getMetaData(context);
		return data == null ? null : data.latest;
	}

	public static String getMeatDataStore(Context context) {
		GetMetadataJsonData data = getMetaData(context);
		return data == null ? null : data.store;
	}

	public static String getMeatDataIcon(Context context) {
		GetMetadataJsonData data = getMetaData(context);
		return data == null ? null : data.icon;
	}

	public static String getMeatDataAlbumNameHint(Context context) {
		GetMetadataJsonData data = getMetaData(context);
		return data == null ? null : data.albumNameHint;
	}

	public static Apps[] getMeatDataApps(Context context) {
		GetMetadataJsonData data = getMetaData(context);
		return data == null ? null : data.apps;
	}
}
