/*
 * Base class for each SNS integration. Subclasses supply the authorization, callback handling,
 * user-info loading, logout, token accessors and sharing. This class holds the activity and
 * provides one HTTP helper for them. getContentsByGet builds a new HttpClient with 5-second
 * timeouts for each call, performs a GET, returns the response body as a string and closes the
 * client afterwards.
 */
package jp.co.solnevan.mtl.cameranalbum.android.sns;

import android.app.Activity;
import android.content.Intent;

import java.io.IOException;

import jp.co.solnevan.mtl.cameran.common.android.dto.SnsRequestShareDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsResponseShareDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsUserInfoDto;
import jp.co.solnevan.mtl.cameran.common.android.util.IOUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import calvizo.core.exception.R2SystemException;

/*******************************************************************
 * SNSとの連携を行うためのクラス
 */
public abstract class AbstractSnsManager {

	/** activity */
	protected Activity activity;

	/**
	 * The activity is stored without a null check and is exposed to subclasses through the
	 * protected field.
	 */
	public AbstractSnsManager(Activity acitivity) {
		this.activity = acitivity;
	}

	/************************************************************************
	 * インターフェース
	 */
	public interface AuthCallback {
		/** 認証成功 */
		public void onAuthSuccess(String url);
		/** 認証エラー */
		public void onAuthError(String url);
		/** 認証キャンセル */
		public void onCancel();
	}
	/**
	 * On success the loaded user data comes as a SnsUserInfoDto. On failure onFailed gives no
	 * detail.
	 */
	public interface ApiRequestCallback {
		/** 成功 */
		public void onSuccess(SnsUserInfoDto mSnsUserInfoDto);
		/** 失敗 */
		public void onFailed();
	}

	/*******************************
	 * 抽象メソッド
	 */
	/** アクティビティーのオーソライズ処理を行う */
	abstract public void authorize(int position, AuthCallback authCallback);

	/** 各SNS毎の認証コールバック処理 */
	abstract public void authorizeCallback(int requestCode, int resultCode, Intent data);

	/** 各SNS毎のSNSへのユーザー情報を取り込む */
	abstract public void getUserInfo();

	/**
	 * SNSからのログアウト
	 */
	abstract public void logout();

	/** 取得されたアクセストークンを返す */
	abstract public String getAccessToken();

	/** 取得されたアクセストークンシークレットを返す */
	abstract public String getAccessTokenSecret();

	/** 各SNSに対するトークンの有効期限（UNIX time）を返す */
	abstract public long getTokenExpire();

	/** トークンの有効性チェック */
	abstract public boolean isSessionValid();

	/**
	 * This class never calls these two methods; only subclasses and callers give them meaning.
	 */
	abstract public int getMaxBodyLength();
	/**
	 * The final comment text is passed separately from the request DTO, and the result is returned
	 * as a response DTO.
	 */
	abstract public SnsResponseShareDto share(SnsRequestShareDto requestDto, String finalComment);


	/**
	 * SNSからWebAPIを利用しデータの取得を行う
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws R2SystemException
	 */
	protected String getContentsByGet(String url)
			throws ClientProtocolException, IOException, R2SystemException {
		String response = null;

		HttpClient httpClient = null;
		try {
			// A new client is created for every request, so no connection or cookie state carries
			// over between calls.
			httpClient = this.createHttpClient();
			HttpUriRequest method = new HttpGet(url);
			// The status code is not checked: the body is read and returned for any status the
			// server sends.
			HttpResponse httpResponse = httpClient.execute(method);
			response = EntityUtils.toString(httpResponse.getEntity());

		} finally {
			// This runs in the finally block, so the client is handed to IOUtil.closeQuietly after
			// success and after an exception alike; the exception still reaches the caller.
			IOUtil.closeQuietly(httpClient);
		}

		return response;
	}

	private HttpClient createHttpClient() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		// Both the connect timeout and the socket read timeout are 5000 ms, so a stalled server
		// makes execute throw after 5 seconds in either phase.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		return httpClient;
	}
}
