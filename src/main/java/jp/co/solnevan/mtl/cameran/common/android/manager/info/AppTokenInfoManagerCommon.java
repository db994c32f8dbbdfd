/*
 * Base for the per-service info managers: it maps int slot keys to string and long values held in
 * the AppTokenInfoManager singleton. Each constructor call assigns the static mInfo to that same
 * singleton, so all subclasses read and write one file.
 */
package jp.co.solnevan.mtl.cameran.common.android.manager.info;

import android.content.Context;

import calvizo.core.exception.R2SystemException;
import calvizo.core.util.StringUtil;

/**
 * TokenInfoManager共通化クラス.
 *
 */
public class AppTokenInfoManagerCommon {

	/**
	 * 永続情報マネージャークラス.
	 */
	private static AppTokenInfoManager mInfo = null;

	private Context mContext;

	/**
	 * コンストラクタ.
	 *
	 * @param context
	 */
	protected AppTokenInfoManagerCommon(Context context) {
		this.mContext = context;
		// TODO: Activityのままだとマズい。Application生成まで待つか？
		this.mInfo = AppTokenInfoManager.getInstance(context);
	}

	/**
	 * 値を保存する.
	 *
	 * @param key
	 * @param value
	 */
	protected void putString(int key, String value) throws R2SystemException {
			this.mInfo.saveToken(key, value);
	}

	/**
	 * 値を取得する.
	 *
	 * @param key
	 * @return
	 */
	protected String getString(int key) throws R2SystemException {
   		return this.mInfo.getToken(key);

	}

	/**
	 * 値を保存する.
	 *
	 * @param key
	 * @param value
	 */
	protected void putLong(int key, long value) throws R2SystemException {
			this.mInfo.saveToken(key, Long.toString(value));
	}

	/**
	 * 値を取得する.
	 *
	 * @param key
	 * @return
	 */
	protected long getLong(int key) throws R2SystemException {
		// -1 is returned when the slot is empty or not a valid long, e.g. "12a" gives -1 while
		// "1500" gives 1500.
		long value = -1l;
		String ret = this.getString(key);
		if (!StringUtil.isEmpty(ret)) {
			try {
				value = Long.parseLong(ret);
			} catch (NumberFormatException e) {
			//nop
			}
		}
		return value;
	}

}
