/*
 * Keeps two shared tokens, EToken and IdsToken, plus an SNS user id in a three-slot token file,
 * and encrypts or decrypts them with AdvancedEncryptionStandard. decCommonTokens decrypts incoming
 * tokens into static pending fields that the getters prefer over stored values. commit then writes
 * both to the file and clears them, while rollback only clears them. Decryption keeps the second
 * comma-separated field of the plain text, and encryption appends a seconds timestamp after a
 * comma.
 */
package jp.co.solnevan.mtl.cameran.common.android.manager.info;

import android.content.Context;

import common.utils.AdvancedEncryptionStandard;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.co.solnevan.mtl.cameran.common.android.manager.TokenFileManager;
import jp.co.solnevan.mtl.cameran.common.android.util.Logger;

import calvizo.core.exception.R2SystemException;
import calvizo.core.util.StringUtil;

/**
 * 共通ファイルTokenファイル管理クラス.
 *
 */
public class CommonTokenInfoManager extends TokenFileManager {

	/** ファイル名 */
	private static final String FILE = ".t";

	/** ID：SNSユーザーID */
	private static final int ID_SNS_USER_ID = 0;

	/** ID：暗号化トークン */
	private static final int ID_ETOKEN = 1;

	/** ID：IDSトークン */
	private static final int ID_IDSTOKEN = 2;

	/** IDのMAX数 */
	private static final int ID_MAX = 3;

	/** シングルトンインスタンス */
	private static CommonTokenInfoManager sInstance = null;

	/** 共通63トークン（暗号化トークン） */
	private static String mEtoken = null;

	/** 共通63トークン（IDSトークン） */
	private static String mIdsToken = null;

	/** コンテキスト */
	private Context mContext = null;

	/**
	 * コンストラクタ.
	 *
	 * @param context
	 */
	public CommonTokenInfoManager(Context context) {
		// Unlike AppTokenInfoManager the file name is fixed, so the Context is only stored and may
		// be null.
		super(".cameranalbumsns", FILE, ID_MAX);
		mContext = context;
	}

	/**
	 * コンストラクタ.
	 */
	public CommonTokenInfoManager() {
		this(null);
	}

	/**
	 * インスタンスを取得する（Application生成前に呼ぶとマズい）
	 *
	 * @return インスタンス
	 */
	public static synchronized CommonTokenInfoManager getInstance() {
		if (sInstance == null) {
			sInstance = new CommonTokenInfoManager();
		}
		return sInstance;
	}

	/**
	 * インスタンスを取得する
	 *
	 * @return インスタンス
	 */
	public static synchronized CommonTokenInfoManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CommonTokenInfoManager(context);
		}
		return sInstance;
	}

	/**
	 * EToken取得
	 *
	 * @return EToken
	 */
	public String getEToken() throws R2SystemException {
		// A pending EToken from decCommonTokens is used instead of the stored one until commit or
		// rollback clears it.
		String ret = "";
		if (StringUtil.isEmpty(mEtoken)) {
			ret = getToken(ID_ETOKEN);
		} else {
			Logger.v("use temporary EToken");
			ret = mEtoken;
		}
		return ret;
	}

	/**
	 * IdsToken取得
	 *
	 * @return IdsToken
	 */
	public String getIdsToken() throws R2SystemException {
		String ret = "";
		if (StringUtil.isEmpty(mIdsToken)) {
			ret = getToken(ID_IDSTOKEN);
		} else {
			Logger.v("use temporary IdsToken");
			ret = mIdsToken;
		}
		return ret;
	}

	/**
	 * 暗号化IdsToken取得
	 *
	 * @return 暗号化IdsToken
	 */
	public String getEncodedIdsToken() throws R2SystemException {
		// Encrypts the IdsToken with the whole EToken as the key; each comes from its pending
		// value when set, else from the file.
		return encToken(getIdsToken(), getEToken());
	}



	/**
	 * 共通トークンを復号して一時保持する
	 *
	 * @param uuid UUID
	 * @param eToken 暗号化トークン
	 * @param idsToken IDSトークン
	 *
	 */
	public void decCommonTokens(String uuid, String eToken, String idsToken) throws R2SystemException {
		// Order matters: the EToken is decrypted with the UUID first, because the IdsToken is then
		// decrypted with that result. If the second step throws, mEtoken already holds the new
		// value until rollback.
		mEtoken = splitToken(eToken, uuid);
		mIdsToken = splitToken(idsToken, mEtoken);
	}

	/**
	 * トークンコミット
	 *
	 * @throws R2SystemException
	 */
	public void commit() throws R2SystemException {
		// Writes only when both pending tokens are set, so a half-finished decCommonTokens never
		// reaches the file; afterwards the fields are cleared so the getters read the saved
		// values.
		if (StringUtil.isEmpty(mEtoken) || StringUtil.isEmpty(mIdsToken)) {
			//コミットしない
		} else {
			saveToken(ID_ETOKEN, mEtoken);
			saveToken(ID_IDSTOKEN, mIdsToken);

			mEtoken = null;
			mIdsToken = null;
		}
	}

	/**
	 * トークンロールバック
	 */
	public void rollback() {
		mEtoken = null;
		mIdsToken = null;
	}

	/**
	 * IdsToken設定
	 *
	 * @param idsToken IDSトークン
	 * @throws R2SystemException
	 *             復号化に失敗した場合
	 */
	public void setIdsToken(String idsToken) throws R2SystemException {
		// The incoming token is decrypted with the current EToken, pending or stored, and saved at
		// once without waiting for commit.
		String decIdsToken = splitToken(idsToken,getEToken());
		saveToken(ID_IDSTOKEN, decIdsToken);
	}

	/**
	 * 共通トークン取得
	 *
	 * @param token 暗号化されたトークン
	 * @param key 暗号鍵
	 * @return 復号後のトークン
	 */
	private String splitToken(String token, String key) throws R2SystemException {

		try {

			if (StringUtil.isEmpty(token)) {
				throw new R2SystemException("Bad parameter:token[" + token + "]");
			}

			String encToken = AdvancedEncryptionStandard.decode(token, getKey(key));
 			if (StringUtil.isEmpty(encToken)) {
 				throw new R2SystemException("Bad parameter:encToken[" + encToken + "]");
			}

			// The decrypted text is split on commas and the field at index 1 is returned, e.g.
			// "abc,def,9" gives "def"; fewer than two fields is an error.
			String[] encTokens = encToken.split(",");
			if (encTokens.length < 2) {
 				throw new R2SystemException("Bad parameter:encToken[" + encToken + "]");
			}

			return encTokens[1];

		} catch (InvalidKeyException e) {
			// Each crypto or I/O failure is rethrown as R2SystemException carrying only the
			// message, so callers handle one exception type.
			throw new R2SystemException(e.getMessage());
		} catch (IllegalBlockSizeException e) {
			throw new R2SystemException(e.getMessage());
		} catch (BadPaddingException e) {
			throw new R2SystemException(e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			throw new R2SystemException(e.getMessage());
		} catch (NoSuchPaddingException e) {
			throw new R2SystemException(e.getMessage());
		} catch (InvalidAlgorithmParameterException e) {
			throw new R2SystemException(e.getMessage());
		} catch (IOException e) {
			throw new R2SystemException(e.getMessage());
		}

	}

	/**
	 * 共通トークン暗号化
	 *
	 * @param token 暗号化するトークン
	 * @param key 暗号鍵
	 * @return 暗号化後のトークン
	 */
	public static String encToken(String token, String key) throws R2SystemException {
		try {
			// Both arguments must be non-empty; unlike splitToken, the key is used as given and
			// not cut to 16 characters.
			if (StringUtil.isEmpty(token) || StringUtil.isEmpty(key)) {
				throw new R2SystemException("Bad params:token[" + token + "]key[" + key + "]");
			}

			// 現在時刻の秒タイムスタンプを付加する
			return AdvancedEncryptionStandard.encode(token + "," + Calendar.getInstance().getTimeInMillis() / 1000, key);

		} catch (InvalidKeyException e) {
			throw new R2SystemException(e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			throw new R2SystemException(e.getMessage());
		} catch (NoSuchPaddingException e) {
			throw new R2SystemException(e.getMessage());
		} catch (IllegalBlockSizeException e) {
			throw new R2SystemException(e.getMessage());
		} catch (BadPaddingException e) {
			throw new R2SystemException(e.getMessage());
		} catch (UnsupportedEncodingException e) {
			throw new R2SystemException(e.getMessage());
		} catch (InvalidAlgorithmParameterException e) {
			throw new R2SystemException(e.getMessage());
		}
	}



	/**
	 * 暗号鍵取得
	 *
	 * @param key
	 *            暗号鍵
	 * @return 暗号鍵
	 */
	public static String getKey(String key) throws R2SystemException {

		// Keys shorter than 16 characters are refused and longer ones are cut, so a 24-character
		// string yields its first 16 characters.
		if (StringUtil.isEmpty(key) || key.length() < 16) {
			throw new R2SystemException("Bad key[" + key + "]");
	    }

		return key.substring(0, 16);

	}


	/**
	 * Set User Id.
	 *
	 * @param userId
	 * 
	 */
	public void setSnsUserId(String userId) throws R2SystemException {
		// The SNS user id is saved directly to slot 0, with no pending step.
		this.saveToken(ID_SNS_USER_ID, userId);
	}

	/**
	 * Get User Id.
	 *
	 * @return
	 *
	 */
	public String getSnsUserId() throws R2SystemException {
		return this.getToken(ID_SNS_USER_ID);
	}

}
