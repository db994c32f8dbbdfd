/*
 * Stores Twitter login data (user id, token, token secret, screen name, user name and image) in
 * slots 0 to 5 of the shared token file through AppTokenInfoManagerCommon. Each getter and setter
 * maps to one fixed slot; hasValidToken only reads, and clear writes null to all six slots.
 */
package jp.co.solnevan.mtl.cameran.common.android.manager.info;

import android.app.Activity;
import android.content.Context;

import calvizo.core.exception.R2SystemException;
import calvizo.core.util.StringUtil;

/**
 * Twitter関連情報永続化管理クラス.
 * 
 */
public class TwitterInfoManager extends AppTokenInfoManagerCommon {

	/**
	 * Created once by the first getInstance call; a Context passed to later calls is ignored.
	 */
	private static TwitterInfoManager sInstance = null;

	/**
	 * Twitter情報Manager取得
	 * 
	 * @param activity
	 * @return インスタンス
	 */
	public static synchronized TwitterInfoManager getInstance(Activity activity) {
		if (sInstance == null) {
			// Passes the application context instead of the Activity, so the instance does not
			// hold the Activity.
			sInstance = new TwitterInfoManager(activity
					.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Twitter情報Manager取得
	 * 
	 * @param context
	 * @return インスタンス
	 */
	public static synchronized TwitterInfoManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TwitterInfoManager(context);
		}
		return sInstance;
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public TwitterInfoManager(Context context) {
		super(context);
	}

	/**
	 * Twitter Tokenを取得する.
	 * 
	 * @return Token
	 */
	public String getToken() throws R2SystemException {
		// Reads slot 1; an empty value there makes hasValidToken return false.
		return super.getString(AppTokenInfoManager.ID_TWITTER_TOKEN);
	}

	/**
	 * Twitter Tokenを設定する.
	 * 
	 * @param token
	 */
	public void setToken(String token) throws R2SystemException {
		super.putString(AppTokenInfoManager.ID_TWITTER_TOKEN, token);
	}

	/**
	 * Twitter Token Secretを取得する.
	 * 
	 * @return
	 */
	public String getTokenSecret() throws R2SystemException {
		return super.getString(AppTokenInfoManager.ID_TWITTER_TOKEN_SECRET);
	}

	/**
	 * Twitter Token Secretを設定する.
	 * 
	 * @param token
	 */
	public void setTokenSecret(String token) throws R2SystemException {
		// The secret is stored in a slot separate from the token, and both must be non-empty for
		// hasValidToken.
		super.putString(AppTokenInfoManager.ID_TWITTER_TOKEN_SECRET, token);
	}

	/**
	 * Twitterログインユーザ IDを取得する.
	 */
	public String getId() throws R2SystemException {
		return super.getString(AppTokenInfoManager.ID_TWITTER_ID);
	}

	/**
	 * Twitterログインユーザ IDを設定する.
	 * 
	 * @param id
	 */
	public void setId(String id) throws R2SystemException {
		super.putString(AppTokenInfoManager.ID_TWITTER_ID, id);
	}

	/**
	 * Twitterログインスクリーンネームを取得する.
	 * 
	 * @return
	 */
	public String getScreenName() throws R2SystemException {
		return super.getString(AppTokenInfoManager.ID_TWITTER_SCREEN_NAME);
	}

	/**
	 * Twitterログインスクリーンネームを設定する.
	 * 
	 * @param screenName
	 */
	public void setScreenName(String screenName) throws R2SystemException {
		super.putString(AppTokenInfoManager.ID_TWITTER_SCREEN_NAME, screenName);
	}

	/**
	 * Twitterログインユーザ名を取得する.
	 * 
	 * @return
	 */
	public String getUserName() throws R2SystemException {
		// The user name (slot 4) is kept apart from the screen name (slot 3).
		return super.getString(AppTokenInfoManager.ID_TWITTER_USER_NAME);
	}

	/**
	 * Twitterログインユーザ名を設定する.
	 * 
	 * @param userName
	 */
	public void setUserName(String userName) throws R2SystemException {
		super.putString(AppTokenInfoManager.ID_TWITTER_USER_NAME, userName);
	}

	/**
	 * Twitterログインユーザイメージを取得する.
	 */
	public String getUserImage() throws R2SystemException {
		return super.getString(AppTokenInfoManager.ID_TWITTER_USER_IMG);
	}

	/**
	 * Twitterログインユーザイメージを設定する.
	 * 
	 * @param userImg
	 */
	public void setUserImage(String userImg) throws R2SystemException {
		super.putString(AppTokenInfoManager.ID_TWITTER_USER_IMG, userImg);
	}

	/**
	 * True only when both token and secret are non-empty; unlike FacebookInfoManager, there is no
	 * expiry check and nothing is cleared on failure.
	 */
	public boolean hasValidToken() throws R2SystemException {
		// Token,TokenSecretが空か
		if (StringUtil.isEmpty(this.getToken())
				|| StringUtil.isEmpty(this.getTokenSecret())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * クリアする.
	 */
	public void clear() throws R2SystemException {
		// Nulls the six Twitter slots one by one; if a save throws, the slots after it keep their
		// old values.
		this.setId(null);
		this.setScreenName(null);
		this.setToken(null);
		this.setTokenSecret(null);
		this.setUserImage(null);
		this.setUserName(null);
	}
}
