/*
 * Runs the Twitter OAuth sign-in inside a full-screen WebView dialog and reports the outcome
 * through an AuthCallback. onCreate builds the layout and a Twitter client from the consumer key,
 * then starts PreTask, which gets a request token and loads its authorization page. When the
 * WebView reaches a URL that begins with the callback URL, the oauth_verifier parameter goes to
 * PostTask, which exchanges it for an access token and stores it. GetTwitterUserInfo then fetches
 * the profile, saves it through TwitterInfoManager, dismisses the dialog and calls onAuthSuccess.
 * Each failure path calls onAuthError and dismisses, and a cancel calls onCancel.
 */
package jp.co.solnevan.mtl.cameranalbum.android.sns;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.solnevan.mtl.cameran.common.android.manager.info.TwitterInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.util.Logger;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.DialogUtil;

import calvizo.core.exception.R2SystemException;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/*******************************************************************
 * Twitter連携を行うためのWebViewダイアログ
 */
@SuppressWarnings("unused")
public class TwitterDialog extends Dialog implements DialogInterface.OnCancelListener {

	// +----------------------------------------------------------------------+
	// | Constants
	// +----------------------------------------------------------------------+
	private static final String TAG = TwitterDialog.class.getSimpleName();

	/** パラメーター */
	private static final String OAUTH_VERIFIER = "oauth_verifier";

	public static final String USER_ID = "user_id";
	public static final String SCREEN_NAME = "screen_name";
	public static final String TOKEN = "token";
	public static final String TOKEN_SECRET = "token_secret";


	// +----------------------------------------------------------------------+
	// | Fields
	// +----------------------------------------------------------------------+
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	/**
	 * Callback URL. It is sent with the request-token call and also serves as the prefix that
	 * marks the redirect carrying the verifier.
	 */
	private String mUrl;
	private ProgressDialog mSpinner;
	private WebView mWebView;
	private FrameLayout mContent;

	/**
	 * Close button. It stays invisible until the first page finishes loading.
	 */
	private ImageView mCrossImage;

	/** Twitterクラス */
	private Twitter mTwitter;
	/** Twitter情報管理クラス */
	private TwitterInfoManager infoManager;

	/** 認証.認証コールバック */
	private AbstractSnsManager.AuthCallback authCallback;
	/** アクティビティ */
	private BaseFragmentActivity activity;

	//認証用URL
	private String authorizationUrl;
	//タイマー
	private Timer dialogCancelTimer;

	// +----------------------------------------------------------------------+
	// | Constructor
	// +----------------------------------------------------------------------+
	/***************************************************************
	 * コンストラクタ
	 * @param context
	 */
	public TwitterDialog(Context context, String url, AbstractSnsManager.AuthCallback cb) {
		// The translucent, title-less theme lets the WebView cover the screen with the close
		// button laid over it.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		super.setOnCancelListener(this);

		// The context must be a BaseFragmentActivity, or this cast throws ClassCastException. The
		// activity is needed later for runOnUiThread and for its support fragment manager.
		this.activity = (BaseFragmentActivity) context;
		this.mUrl = url;
		this.authCallback = cb;
		this.infoManager = TwitterInfoManager.getInstance(this.getContext());
	}

	// +----------------------------------------------------------------------+
	// | Methods
	// +----------------------------------------------------------------------+
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSpinner = new ProgressDialog(getContext());
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");
		// Dismissing the spinner is what stops the stall timer started in onPageStarted, so a page
		// that loads in time never triggers the retry dialog.
		mSpinner.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (dialogCancelTimer != null) {
					dialogCancelTimer.cancel();
				}
			}
		});
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContent = new FrameLayout(getContext());

		createCrossImage();

		// Padding the WebView container by half the close image's width lets the button, added
		// later at the top-left of the FrameLayout, sit over the container's corner. For example,
		// a 40 px drawable gives 20 px of padding on each side.
		int crossWidth = mCrossImage.getDrawable().getIntrinsicWidth();
		setUpWebView(crossWidth / 2);

		// The close image is added after the WebView container, so the FrameLayout draws it on
		// top.
		mContent.addView(mCrossImage, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addContentView(mContent, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(CommonUtils.getTwitterConsumerKey());
		builder.setOAuthConsumerSecret(CommonUtils.getTwitterConsumerSecret());
		Configuration conf = builder.build();
		// This client holds the request token obtained in PreTask, and PostTask's
		// getOAuthAccessToken depends on that stored token. Both tasks must therefore use this
		// same instance before GetTwitterUserInfo replaces it.
		mTwitter = new TwitterFactory(conf).getInstance();

		// The request-token call runs off the UI thread because it performs network I/O.
		new PreTask().execute();
	}

	private void createCrossImage() {
		mCrossImage = new ImageView(getContext());
		// Dismiss the dialog when user click on the 'x'
		mCrossImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicking the close button reports a cancel before dismissing the dialog.
				authCallback.onCancel();
				dismiss();
			}
		});
		mCrossImage.setImageResource(R.drawable.btn_dialog_close);
		mCrossImage.setVisibility(View.INVISIBLE);
	}

	@SuppressLint("SetJavaScriptEnabled") private void setUpWebView(int margin) {
		LinearLayout webViewContainer = new LinearLayout(getContext());
		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TwWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setLayoutParams(FILL);
		// ページ読み込み完了まで表示しない
		mWebView.setVisibility(View.INVISIBLE);
		// Password and form-data saving are turned off, so the WebView does not store credentials
		// typed into the sign-in form.
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setSaveFormData(false);
		webViewContainer.setPadding(margin, margin, margin, margin);
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStop() {
		// Session cookies are removed when the dialog stops, so the sign-in session held by the
		// WebView does not carry over to the next time the dialog is shown.
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().removeSessionCookie();

		super.onStop();
	}

	// +----------------------------------------------------------------------+
	// | ACallBack
	// +----------------------------------------------------------------------+
	@Override
	public void onCancel(DialogInterface dialog) {
		// Fires for back-button cancels, since the constructor registers this dialog as its own
		// cancel listener.
		authCallback.onCancel();
	}

	// +----------------------------------------------------------------------+
	// | DTO
	// +----------------------------------------------------------------------+
	/**	Twitter連携情報格納用DTO*/
	public class TwitterUserInfo {
		/** ID */
		public String id;
		/** 画像 */
		public String url;
		/** 表示用ユーザー名 */
		public String name;
		/** @から始まるユーザ名 */
		public String screenName;
	}

	// +----------------------------------------------------------------------+
	// | AsyncTask
	// +----------------------------------------------------------------------+
	/**	Twitter連携情報の取得*/
	public class GetTwitterUserInfo extends AsyncTask<Integer, Integer, TwitterUserInfo> {
		/**
		 * Access token and secret from PostTask. They are used to build a fully authorized client.
		 */
		private String token;
		private String tokenSecret;

		public GetTwitterUserInfo(String token,String tokenSecret) {
			this.token = token;
			this.tokenSecret = tokenSecret;
		}

		@Override
		protected TwitterUserInfo doInBackground(Integer... params) {
			//TwitterとのOAuth処理を行う
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthAccessToken(token);
			builder.setOAuthAccessTokenSecret(tokenSecret);
			builder.setOAuthConsumerKey(CommonUtils.getTwitterConsumerKey());
			builder.setOAuthConsumerSecret(CommonUtils.getTwitterConsumerSecret());
			Configuration conf = builder.build();
			// Replaces the shared client with one that carries the access token, so later calls
			// act as the signed-in user.
			mTwitter = new TwitterFactory(conf).getInstance();

			try {
				TwitterUserInfo userInfo = new TwitterUserInfo();
				// Twitterユーザ情報取得
				userInfo.id = Long.toString(mTwitter.getId());
				userInfo.name = mTwitter.showUser(mTwitter.getId()).getName();
				userInfo.screenName = mTwitter.getScreenName();
				userInfo.url = mTwitter.showUser(mTwitter.getId()).getOriginalProfileImageURLHttps();

				Logger.d(TAG, "twitter debug url:%s", userInfo.url);
				return userInfo;
			} catch (IllegalStateException e) {
				Logger.exception(e);
				sendGALog("twユーザー情報取得失敗", "GetTwitterUserInfo", e);
			} catch (TwitterException e) {
				Logger.exception(e);
				sendGALog("twユーザー情報取得失敗", "GetTwitterUserInfo", e);
			}
			// Both caught exceptions end here, and the null result sends onPostExecute down its
			// error branch.
			return null;
		}

		@Override
		protected void onPostExecute(TwitterUserInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// 情報を保管
					infoManager.setId(result.id);
					infoManager.setScreenName(result.screenName);
					infoManager.setUserName(result.name);
					infoManager.setUserImage(result.url);

					Logger.d(TAG, "ID:%s", result.id);
					Logger.d(TAG, "ScreenName:%s", result.screenName);
					Logger.d(TAG, "Name:%s", result.name);
					Logger.d(TAG, "URL:%s", result.url);
					// On success, the dialog is dismissed before the callback runs.
					if (authCallback != null){
						dismiss();
						authCallback.onAuthSuccess("twitter");
					}
				} catch (R2SystemException e) {
					Logger.exception(e);
				}
			} else {
				// A null result means the profile fetch failed, so the error is reported and the
				// dialog closed.
				authCallback.onAuthError("TwitterDialog:GetTwitterUserInfo:result null");
				dismiss();
			}
		}
	}

	/**	Token取得*/
	public class PostTask extends AsyncTask<String, Void, AccessToken> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// ローディング画面表示
			DialogUtil.showDialog(mSpinner);
		}

		@Override
		protected AccessToken doInBackground(String... params) {
			// A missing array, an empty array, or a null verifier skips the network call and
			// returns null. For example, a callback URL with no oauth_verifier parameter gives a
			// null from getQueryParameter, and the flow ends in onAuthError.
			if (params != null && params.length > 0 && params[0] != null) {
				AccessToken accessToken = null;
				try {
					accessToken = mTwitter.getOAuthAccessToken(params[0]);
					return accessToken;
				} catch (TwitterException e) {
					sendGALog("tw投稿失敗", "PostTask", e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(AccessToken result) {
			super.onPostExecute(result);
			// ローディング画面解除
			mSpinner.dismiss();

			try {
				// 認証失敗
				if (result == null) {
					// Throwing here routes a null token into the same catch block as other
					// failures. The message "TwitterDialog:PostTask:result null" becomes the
					// onAuthError text.
					throw new R2SystemException("TwitterDialog:PostTask:result null");
				}
				// 認証成功
				// トークン保管
				String token = result.getToken();
				String tokenSecret = result.getTokenSecret();
				// 保管
				infoManager.setToken(token);
				infoManager.setTokenSecret(tokenSecret);
				// ユーザー情報取得およびコールバック呼び出し
				GetTwitterUserInfo task = new GetTwitterUserInfo(token, tokenSecret);
				task.execute();
			} catch (R2SystemException e) {
				authCallback.onAuthError(e.getMessage());
				dismiss();
			}
		}
	}

	/** 認証の前処理*/
	public class PreTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// ローディング画面表示
			DialogUtil.showDialog(mSpinner);
		}

		@Override
		protected String doInBackground(Void... params) {

			// The URL is reset on each run, so a failed request leaves it null rather than holding
			// an earlier value. The retry dialog in onPageStarted compares the WebView's current
			// URL against this field.
			authorizationUrl = null;

			RequestToken requestToken;
			//認証用ページのURLを取得する
			try {
				// The request token is bound to mUrl as its callback, so the authorization page
				// later redirects to a URL that starts with mUrl.
				requestToken = mTwitter.getOAuthRequestToken(mUrl);
				if (requestToken != null){
					authorizationUrl = requestToken.getAuthorizationURL();
				}
			} catch (TwitterException e) {
				sendGALog("tw認証失敗", "PreTask", e);
			}

			return authorizationUrl;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// ローディング画面解除
			mSpinner.dismiss();

			if(result != null) {
				// The WebView is still invisible here and becomes visible in onPageFinished.
				mWebView.loadUrl(result);
			} else {
				authCallback.onAuthError("TwitterDialog:PreTask:result null");
				dismiss();
			}
		}
	}

	// +----------------------------------------------------------------------+
	// | WebViewClient
	// +----------------------------------------------------------------------+
	/** WebViewクライアントクラス */
	private class TwWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the WebView from loading the callback URL itself. For example,
			// if mUrl is X and the redirect is X followed by "?oauth_token=t&oauth_verifier=v",
			// PostTask receives "v".
			boolean ret = true;
			Logger.v(TAG, "shouldOverrideUrlLoading() url = " + url);
			if( url != null && url.startsWith(mUrl) ) {
				String oauthVerifier;
				// oauth_verifier取得
				oauthVerifier = Uri.parse(url).getQueryParameter(OAUTH_VERIFIER);

				//トークン取得はスレッドを表示しながら行う
				PostTask task = new PostTask();
				task.execute(oauthVerifier);
			} else {
				// Any other URL gets the default handling.
				ret = super.shouldOverrideUrlLoading(view, url);
			}
			return ret;
		}

		/**
		 * 	onReceivedError
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error ends the whole sign-in, with the error code and description placed in
			// the message.
			authCallback.onAuthError("TwWebViewClient:onReceivedError:" + errorCode + ":" + description);
			dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Logger.v(TAG, "onPageStarted() url = " + url);
			// ローディング画面表示
			DialogUtil.showDialog(mSpinner);

			// 通信状態が不安定な場合の対策
			// タイマーをスタートする
			dialogCancelTimer = new Timer();
			dialogCancelTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// タイマーのスレッドから呼ばれるため、UIスレッドで処理する
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// If the spinner is already gone, the page finished in time and
							// nothing is done.
							if (TwitterDialog.this.mSpinner == null || !TwitterDialog.this.mSpinner.isShowing()) {
								return;
							}

							// 読み込み中止する
							mWebView.stopLoading();
							mSpinner.dismiss();

							// エラーダイアログ
							final DialogIconMessageButton dialog = DialogIconMessageButton.getInstance(
									R.drawable.dialog_icon_error,
									activity.getString(R.string.twitter_auth_error_retry),
									activity.getString(R.string.shared_ok));
							dialog.show(activity.getSupportFragmentManager(),"dialog");
							dialog.setOkBtnListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// The reload happens only when the stalled page was the
									// authorization page itself. A stall on any other page just
									// closes the error dialog.
									if (authorizationUrl.equals(mWebView.getUrl())) {
										mWebView.loadUrl(authorizationUrl);
									}
								}
							});
						}
					});
				}
			}, 10000);

			String oauthVerifier;
			// The callback prefix is also checked when a page starts, because that URL can arrive
			// here as well as in shouldOverrideUrlLoading. Its oauth_verifier then starts a
			// PostTask the same way.
			if( url != null && url.startsWith(mUrl) ) {
				// oauth_verifier取得
				oauthVerifier = Uri.parse(url).getQueryParameter(OAUTH_VERIFIER);

				//トークン取得はスレッドを表示しながら行う
				PostTask task = new PostTask();
				task.execute(oauthVerifier);
			}
		}

		/**
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public void onPageFinished(WebView view, String url) {

			// Dismissing the spinner also cancels the stall timer through its dismiss listener.
			mSpinner.dismiss();
			// ローディング画面を閉じてから表示する
			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);
			mCrossImage.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Receives a failure kind, the name of the calling task, and the exception, from each place
	 * that catches one.
	 */
	private void sendGALog(String failedKind, String methodName, Exception e) {
	}

}
