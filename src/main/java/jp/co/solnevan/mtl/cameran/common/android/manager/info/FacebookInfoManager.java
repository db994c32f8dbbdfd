/*
 * Stores the Facebook id, token, token expiry, screen name and image in the Facebook slots (6 to
 * 10) of the shared token file through AppTokenInfoManagerCommon. hasValidToken reads the token
 * and expiry and clears all five slots when either check fails, so calling it can erase stored
 * login data.
 */
package jp.co.solnevan.mtl.cameran.common.android.manager.info;

import android.app.Activity;
import android.content.Context;

import calvizo.core.exception.R2SystemException;
import calvizo.core.util.StringUtil;

/**
 * Facebook関連情報永続化管理クラス.
 * 
 */
public class FacebookInfoManager extends AppTokenInfoManagerCommon {

	/**
	 * One instance per process, made by whichever getInstance overload runs first; later Context
	 * arguments are ignored.
	 */
	private static FacebookInfoManager sInstance = null;

	/**
	 * Facebook情報Manager取得
	 * 
	 * @param activity
	 * @return インスタンス
	 */
	public static synchronized FacebookInfoManager getInstance(Activity activity) {
		if (sInstance == null) {
			// Passes the application context rather than the Activity, so the instance does not
			// hold the Activity.
			sInstance = new FacebookInfoManager(activity.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Facebook情報Manager取得
	 * 
	 * @param context
	 * @return インスタンス
	 */
	public static synchronized FacebookInfoManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FacebookInfoManager(context);
		}
		return sInstance;
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public FacebookInfoManager(Context context) {
		super(context);
	}

	/**
	 * Facebook Tokenを取得する.
	 * 
	 * @return Token
	 */
	public String getToken() throws R2SystemException {
		return super.getString(AppTokenInfoManager.ID_FACEBOOK_TOKEN);
	}

	/**
	 * Facebook Tokenを設定する.
	 * 
	 * @param token
	 */
	public void setToken(String token) throws R2SystemException {
		super.putString(AppTokenInfoManager.ID_FACEBOOK_TOKEN, token);
	}

	/**
	 * Facebook Token期限を設定する.
	 * 
	 * @param tokenExpire
	 */
	public void setTokenExpire(long tokenExpire) throws R2SystemException {
		// The expiry is stored as a decimal string, e.g. 1500 becomes "1500".
		super.putLong(AppTokenInfoManager.ID_FACEBOOK_TOKEN_EXPIRE, tokenExpire);
	}

	/**
	 * Facebook Token期限を取得する.
	 * 
	 * @return
	 */
	public long getTokenExpire() throws R2SystemException {
		// Returns -1 when nothing usable is stored, which hasValidToken treats as expired.
		return super.getLong(AppTokenInfoManager.ID_FACEBOOK_TOKEN_EXPIRE);
	}

	/**
	 * Screen Nameを取得する.
	 * 
	 * @return
	 */
	public String getScreenName() throws R2SystemException {
		return super.getString(AppTokenInfoManager.ID_FACEBOOK_SCREEN_NAME);
	}

	/**
	 * Screen Name を設定する.
	 * 
	 * @param screenName
	 */
	public void setScreenName(String screenName) throws R2SystemException {
		super.putString(AppTokenInfoManager.ID_FACEBOOK_SCREEN_NAME, screenName);
	}

	/**
	 * Facebook IDを取得する.
	 */
	public String getId() throws R2SystemException {
		return super.getString(AppTokenInfoManager.ID_FACEBOOK_ID);
	}

	/**
	 * Facebook IDを設定する.
	 * 
	 * @param id
	 */
	public void setId(String id) throws R2SystemException {
		super.putString(AppTokenInfoManager.ID_FACEBOOK_ID, id);
	}

	/**
	 * Facebook User Imageを取得する.
	 */
	public String getUserImage() throws R2SystemException {
		return super.getString(AppTokenInfoManager.ID_FACEBOOK_USER_IMG);
	}

	/**
	 * Facebook User Imageを設定する.
	 * 
	 * @param userImg
	 */
	public void setUserImage(String userImg) throws R2SystemException {
		super.putString(AppTokenInfoManager.ID_FACEBOOK_USER_IMG, userImg);
	}

	/**
	 * クリアする.
	 */
	public void clear() throws R2SystemException {
		// Writes null to the four string slots and -1 to the expiry, so getTokenExpire then
		// returns -1.
		this.setId(null);
		this.setToken(null);
		this.setTokenExpire(-1);
		this.setScreenName(null);
		this.setUserImage(null);
	}

	/**
	 * 情報設定.
	 *
	 * @param token
	 * @param tokenExpere
	 * @param screenName
	 */
	public void setInfo(String token, long tokenExpere, String screenName) throws R2SystemException {
		// トークン、有効期限、スクリーンネームを設定する
		this.setToken(token);
		// The id and user image are left as they were; only these three slots change.
		this.setTokenExpire(tokenExpere);
		this.setScreenName(screenName);
	}

	/**
	 * 有効なFacebook tokenを保持しているかを判定する.
	 * 
	 * @return
	 */
	public boolean hasValidToken() throws R2SystemException {
		boolean ret = false;

		// Tokenが空か
		if (StringUtil.isEmpty(this.getToken())) {
			this.clear();
		} else if (this.getTokenExpire() < System.currentTimeMillis()) {// Tokenの有効期限を確認
			this.clear();
		} else {
			ret = true;
		}
		return ret;

	}

}
