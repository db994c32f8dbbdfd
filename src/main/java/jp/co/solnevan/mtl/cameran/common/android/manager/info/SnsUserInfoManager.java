package jp.co.solnevan.mtl.cameran.common.android.manager.info;

import android.app.Activity;
import android.content.Context;

import calvizo.core.exception.R2SystemException;

/**
 * SNS USERアカウント関係の管理Manager.
 * 
 */
public class SnsUserInfoManager extends AppTokenInfoManagerCommon {

	/**
	 * Singleton over the shared AppTokenInfoManager slots 11 to 14. This class has no clear
	 * method, so a value is removed only by passing null to its setter.
	 */
	private static SnsUserInfoManager sInstance = null;

	/**
	 * SNS USER情報Manager取得
	 * 
	 * @param activity
	 * @return インスタンス
	 */
	public static synchronized SnsUserInfoManager getInstance(Activity activity) {
		// Stores the application context rather than the Activity itself.
		if (sInstance == null) {
			sInstance = new SnsUserInfoManager(activity.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * SNS USER情報Manager取得
	 * 
	 * @param context
	 * @return インスタンス
	 */
	public static synchronized SnsUserInfoManager getInstance(Context context) {
		// The first caller's context is kept; later calls return the same instance whatever
		// context they pass.
		if (sInstance == null) {
			sInstance = new SnsUserInfoManager(context);
		}
		return sInstance;
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	protected SnsUserInfoManager(Context context) {
		// Protected, unlike the Twitter and Facebook constructors, so outside this package and its
		// subclasses instances come only from getInstance.
		super(context);
	}

	/**
	 * Get AppToken.
	 * 
	 * @return Token
	 */
	public String getAppToken() throws R2SystemException {
		// Slot 11 holds the app API token. It is separate from the Twitter and Facebook tokens,
		// and neither of their clear methods touches it.
		return super.getString(AppTokenInfoManager.ID_CAMERAN_SNS_APP_TOKEN);
	}

	/**
	 * Set AppToken.
	 * 
	 * @param token
	 */
	public void setAppToken(String token) throws R2SystemException {
		super.putString(AppTokenInfoManager.ID_CAMERAN_SNS_APP_TOKEN, token);
	}

	/**
	 * Get SignupId.
	 * 
	 * @return SignupId
	 */
	public String getSignupId() throws R2SystemException {
		return super.getString(AppTokenInfoManager.ID_CAMERAN_SNS_SIGNUP_ID);
	}

	/**
	 * Set SignupId.
	 * 
	 * @param id
	 */
	public void setSignupId(String id) throws R2SystemException {
		super.putString(AppTokenInfoManager.ID_CAMERAN_SNS_SIGNUP_ID, id);
	}

	/**
	 * Get Nickname.
	 * 
	 * @return Nickname
	 */
	public String getNickname() throws R2SystemException {
		return super.getString(AppTokenInfoManager.ID_CAMERAN_SNS_NICKNAME);
	}

	/**
	 * Set Nickname.
	 * 
	 * @param nickname
	 */
	public void setNickname(String nickname) throws R2SystemException {
		super.putString(AppTokenInfoManager.ID_CAMERAN_SNS_NICKNAME, nickname);
	}

	/**
	 * Get AccountIconPath.
	 * 
	 * @return AccountIconPath
	 */
	public String getAccountIconPath() throws R2SystemException {
		return super.getString(AppTokenInfoManager.ID_CAMERAN_SNS_ACCOUNT_ICON_PATH);
	}

	/**
	 * Set AccountIconPath.
	 * 
	 * @param accountIconPath
	 */
	public void setAccountIconPath(String accountIconPath) throws R2SystemException {
		super.putString(AppTokenInfoManager.ID_CAMERAN_SNS_ACCOUNT_ICON_PATH, accountIconPath);
	}
}
