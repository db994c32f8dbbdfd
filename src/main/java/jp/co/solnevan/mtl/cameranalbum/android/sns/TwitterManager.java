/*
 * Posts to Twitter for the app through twitter4j, using the OAuth token and secret that
 * TwitterInfoManager stores. Each network method builds a fresh client from the stored credentials
 * through createTwitter. Authorization shows a TwitterDialog with a fixed callback URL, and logout
 * clears the session cookies and the stored credentials. Tweet, invite and follower lookups report
 * their outcome in a Bundle keyed by TwitterBundleKey: ERR_CODE holds SUCCESS or the error code
 * from Twitter. share reports a status number in a SnsResponseShareDto instead. The network
 * methods block the calling thread, except hasValidToken, which runs on its own thread and posts
 * its answer back through a Handler.
 */
package jp.co.solnevan.mtl.cameranalbum.android.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import jp.co.solnevan.mtl.cameran.common.android.dto.SnsRequestShareDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsResponseShareDto;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.TwitterInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.util.Logger;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.DialogUtil;

import calvizo.core.exception.R2SystemException;

import twitter4j.DirectMessage;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterManager extends AbstractSnsManager {

	public static final String TAG = TwitterManager.class.getSimpleName();
	private static final String CAMERAN_LINK = "http://cameran.in";
	/**
	 * Returned by getMaxBodyLength as the longest body, in characters, that callers should send.
	 */
	private static final int MAX_LENGTH = 140;

	/**
	 * Shared TwitterInfoManager from getInstance; every read and clear of the stored token and
	 * secret goes through it.
	 */
	private TwitterInfoManager infoManager;

	public TwitterManager(Activity activity) {
		super(activity);

		infoManager = TwitterInfoManager.getInstance(activity);
	}

	@Override
	public boolean isSessionValid() {
		boolean bRet = false;

		// A local check only: both stored values must be non-null, and nothing is confirmed with
		// the server. hasValidToken does that.
		if(getAccessToken() != null
		&& getAccessTokenSecret() != null) {
			bRet = true;
		}

		return bRet;
	}

	@Override
	public void authorize(int activityCode, AuthCallback authCallback) {
		String callbackUrl = "cameranalbum://sns_share";

		// The dialog gets the callback URL and authCallback, and DialogUtil shows it.
		TwitterDialog td = new TwitterDialog(activity, callbackUrl, authCallback);
		DialogUtil.showDialog(td);
	}

	@Override
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void getUserInfo() {
	}

	@Override
	public void logout() {

		// セッションCookieを削除
		if (activity != null) {
			// createInstance must run before CookieManager is used on older Android versions.
			// Removing the session cookies drops any login the WebView cookie store still holds.
			CookieSyncManager.createInstance(activity);
			CookieManager mCookieManager = CookieManager.getInstance();
			mCookieManager.removeSessionCookie();
		}

		// The client is built from the stored token before infoManager.clear runs below. Clearing
		// its token and calling shutdown releases it.
		Twitter mTwitter = createTwitter();
		mTwitter.setOAuthAccessToken(null);
		mTwitter.shutdown();

		try {
			infoManager.clear();
		} catch (R2SystemException e) {
			Logger.exception(e);
		}
	}

	@Override
	public String getAccessToken() {
		String token = null;

		// A R2SystemException is logged and null is returned, so a failed read looks the same as
		// no token, and isSessionValid then reports false.
		try {
			token = infoManager.getToken();
		} catch (R2SystemException e) {
			Logger.exception(e);
		}

		return token;
	}

	@Override
	public String getAccessTokenSecret() {
		String tokenSecret = null;

		try {
			tokenSecret = infoManager.getTokenSecret();
		} catch (R2SystemException e) {
			Logger.exception(e);
		}

		return tokenSecret;
	}

	@Override
	public long getTokenExpire() {
		return 0;
	}

	@Override
	public int getMaxBodyLength() {
		return MAX_LENGTH;
	}

	private Twitter createTwitter(){
		// Combines the user's stored token and secret with the app consumer key and secret.
		// Because a new client is built on each call, a changed token takes effect on the next
		// call.
		Configuration conf = new ConfigurationBuilder()
				.setOAuthAccessToken(getAccessToken())
				.setOAuthAccessTokenSecret(getAccessTokenSecret())
				.setOAuthConsumerKey(CommonUtils.getTwitterConsumerKey())
				.setOAuthConsumerSecret(CommonUtils.getTwitterConsumerSecret())
				.build();

		TwitterFactory factory = new TwitterFactory(conf);

		Twitter mTwitter = factory.getInstance();

		return mTwitter;
	}

	/**
	 * Called by hasValidToken on the thread that created its Handler, with true only when the
	 * token was accepted.
	 */
	public interface HasTwitterValidTokenCallback {
		public void onResult(boolean result);
	}
	/**
	 * Keys of the Bundle returned by tweet, invite and getFollowersEachOther.
	 */
	public class TwitterBundleKey {
		//戻り値のキー
		public static final String ERR_CODE = "err_code";
		public static final String ERR_MESSAGE = "err_message";
		public static final String SCREEN_NAME = "screen_name";
	}
	/**
	 * Values to compare with ERR_CODE. This class sets SUCCESS itself; the other codes arrive
	 * unchanged from TwitterException.getErrorCode.
	 */
	public class TwitterErrorCode {
		//Status code to return
		public static final int SUCCESS = 0;
		public static final int PAGE_DOES_NOT_EXIST = 34;
		public static final int INTERNAL_ERROR = 131;
		public static final int OVER_CAPACITY = 130;
		public static final int BAD_AUTHENTICATION_DATA = 215;
		public static final int COULD_NOT_AUTHENTICATE = 135;
		public static final int RATE_LIMIT_EXCEEDED = 88;
		public static final int NOT_ALLOWED_ACCESS = 93;
		public static final int SERVICE_UNAVAILABLE = 67;

		//DM fail reason
		public static final int CANNOT_SEND_MESSAGES = 150;

		//IMG error code
		public static final int ERROR_CREATING = 189;
		public static final int CREATION_FAILED = 190;

		public static final int DUPLICATE = 187;
		public static final int OVER_140_CHARACTERS = 186;
		public static final int OVER_DAILY_UPDATE_LIMIT = 185;
		public static final int OVER_DAILY_PHOTO_LIMIT = 191;
	}
	/**
	 * Inviteする
	 * @param screenName スクリーンネーム
	 * @param link url
	 * @return
	 */
	public Bundle invite(String screenName, String link){

		// For example, screenName "foo" and link "L" give "@foo L", which is posted as an ordinary
		// tweet through tweet(String).
		String message = "@" + screenName + " " + link;
		return tweet(message);
	}

	/**
	 * ダイレクトメッセージ
	 * @param screenName
	 * @param text
	 */
	public DirectMessage sendDM(String screenName, String text){

		Twitter mTwitter = createTwitter();
		// Stays null when sendDirectMessage throws, so callers must check for null.
		DirectMessage dm = null;
		try {
			dm = mTwitter.sendDirectMessage(screenName, text);
		} catch (TwitterException e) {
			sendGALog("tw" + "ダイレクトメッセージ送信失敗", "sendDM", e);
		}
		return dm;
	}

	/**
	 * ツイートをする
	 * @param text 本文
	 * @return twitterの戻り値　dataが帰ってくる
	 */
		public Bundle tweet(String text) {
		Logger.v(TAG, "tweet() message = " + text);

		Twitter mTwitter = createTwitter();
		Bundle data = new Bundle();
		try {
			// The update is posted as the stored user. SCREEN_NAME then holds the status's
			// in-reply-to screen name, not the poster's name.
			Status status = mTwitter.updateStatus(text);
			data.putInt(TwitterBundleKey.ERR_CODE, TwitterErrorCode.SUCCESS);
			data.putString(TwitterBundleKey.SCREEN_NAME, status.getInReplyToScreenName());
		} catch (TwitterException e) {
			sendGALog("tw" + "ツイート送信失敗", "tweet", e);
			// On failure, ERR_CODE carries the Twitter error code, for example
			// TwitterErrorCode.DUPLICATE for repeated text, and ERR_MESSAGE carries the exception
			// text.
			data.putInt(TwitterBundleKey.ERR_CODE, e.getErrorCode());
			data.putString(TwitterBundleKey.ERR_MESSAGE, e.getMessage());
		}
		return data;
	}

		/**
		 * ツイートをする
		 * @param text 本文
		 * @param imgPath 添付画像のURL
		 * @return twitterの戻り値　dataが帰ってくる
		 */
		public Bundle tweet(String text, String imgPath) {
			Logger.v(TAG, "tweet() message = " + text);

			Twitter mTwitter = createTwitter();
			Bundle data = new Bundle();
			try {
				StatusUpdate st = new StatusUpdate(text);
				// A null or empty imgPath gives a text-only update. Otherwise imgPath is opened as
				// a URL, so a local file must be given as a file: URL. The media is always named
				// "image.jpg".
				if(!TextUtils.isEmpty(imgPath)) {
					 URL url = new URL(imgPath);
					 InputStream is = url.openStream();
					 st.media("image.jpg", is);
				}
				Status status = mTwitter.updateStatus(st);
				data.putInt(TwitterBundleKey.ERR_CODE, TwitterErrorCode.SUCCESS);
				data.putString(TwitterBundleKey.SCREEN_NAME, status.getInReplyToScreenName());
			} catch (TwitterException e) {
				sendGALog("tw" + "ツイート送信失敗", "tweet", e);
				data.putInt(TwitterBundleKey.ERR_CODE, e.getErrorCode());
				data.putString(TwitterBundleKey.ERR_MESSAGE, e.getMessage());
			} catch (MalformedURLException e) {

			} catch(IOException e) {

			}


			// When the image URL is malformed or its stream fails, neither key is set and the
			// returned Bundle is empty.
			return data;
		}


	/**
	 * フォロワー取得
	 * @param userId ユーザーのtwitter id
	 * @param accessToken ユーザーのtwitter toekn
	 * @param accessTokenSecret ユーザーのtwitter token secret
	 * @return twitterの戻り値　dataが帰ってくる
	 */
	public Bundle getFollowersEachOther(long userId, String accessToken,
			String accessTokenSecret) {
		Bundle data = new Bundle();
		Twitter mTwitter = createTwitter();

		// ユーザーのアクセストークンを設定
		AccessToken acsTk = new AccessToken(accessToken, accessTokenSecret);
		// Replaces the stored token with the one the caller passed, so the lookup runs as that
		// user while the consumer key stays the app's.
		mTwitter.setOAuthAccessToken(acsTk);

		try {

			//フォロワーIDを取得
			long[] followerIds = mTwitter.getFollowersIDs(userId, -1).getIDs();

			// Cursor -1 asks for the first page. Only its length is logged, so the Bundle reports
			// just whether the fetch succeeded.
			data.putInt(TwitterBundleKey.ERR_CODE, TwitterErrorCode.SUCCESS);
			Logger.v(TAG, "followerIDs.length = " + followerIds.length);
		} catch (TwitterException e) {
			sendGALog("tw" + "フォロワー取得失敗", "getFollowersEachOther", e);
			data.putInt(TwitterBundleKey.ERR_CODE, e.getErrorCode());
			data.putString(TwitterBundleKey.ERR_MESSAGE, e.getMessage());
			Logger.v(TAG, "e.getErrorCode() = " + e.getErrorCode());
			Logger.v(TAG, "e.getMessage() = " + e.getMessage());
		}

		return data;
	}

	/**
	 * The Handler is made on the calling thread, so that thread needs a Looper. Both outcomes are
	 * posted back to it while the check runs on a new thread.
	 */
	public void hasValidToken(final HasTwitterValidTokenCallback callback){
		final Handler handler = new Handler();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					// A missing stored token skips the server call and reports false. Otherwise
					// any TwitterException from getId also reports false.
					if (infoManager.hasValidToken()) {
						Twitter twitter = createTwitter();
						twitter.getId();
						handler.post(new Runnable(){
							@Override
							public void run() {
								callback.onResult(true);
							}
						});
						// Returning here skips the false post below, so the callback fires exactly
						// once.
						return;
					}
				} catch (IllegalStateException e) {
					sendGALog("IllegalStateException", "hasValidToken", e);
					Logger.exception(e);
				} catch (R2SystemException e) {
					sendGALog("R2SystemException", "hasValidToken", e);
					Logger.exception(e);
				} catch (TwitterException e) {
					sendGALog("TwitterException", "hasValidToken", e);

					// HTTP 401 means the credentials were rejected. logout then runs on the worker
					// thread and clears the cookies and the stored token.
					if (e.getStatusCode() == 401) {
						logout();
					}

					Logger.exception(e);
				}

				handler.post(new Runnable(){
					@Override
					public void run() {
						callback.onResult(false);
					}
				});

			}
		});
		thread.start();
	}

	@Override
	public SnsResponseShareDto share(SnsRequestShareDto body, String imagePath) {
		// Status 0 means failure, 1 means posted, and 4 asks the caller to log in again. An
		// OutOfMemoryError while loading the image leaves 0.
		Twitter tw = createTwitter();
		SnsResponseShareDto result = new SnsResponseShareDto(
				0, null);

		try {
			// A message "Hi" becomes "Hi", a space and CAMERAN_LINK. Unlike tweet, imagePath here
			// is a local file path.
			String msg = body.message + " " + CAMERAN_LINK;
			StatusUpdate staus = new StatusUpdate(msg);
			staus.media(new File(imagePath));
			tw.updateStatus(staus);

			result.status = 1;
		} catch (OutOfMemoryError e) {
			Logger.exception(e);
		} catch (TwitterException e) {
			sendGALog("tw" + "投稿失敗", "share", e);
			if (e.getStatusCode() == 401) {
				// 401: Unauthorizedの場合再ログイン
				result.status = 4;
			}
		}

		return result;
	}

	private void sendGALog(final String failedKind , String methods , Exception e){
	}

	/**
	 * Exposes the shared info manager so callers read the same stored credentials.
	 */
	public TwitterInfoManager getInfoManager() {
		return infoManager;
	}
}
