/*
 * Builds the support screen: a back button, a how-to button that opens the web view in how-to
 * mode, a mail button that starts a support email, and a FAQ list. onCreate wires the buttons and
 * starts an hourglass animation. The first window focus calls setConnection, which either runs
 * AsyncHttpRequest in the background or shows the FAQ JSON saved from the last successful fetch.
 * Both paths end in setFaqViews, which hides the hourglass, picks the FAQ array for the device
 * language and stacks title and link rows in rlFaqItems.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.others;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri.Builder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.WebViewActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.task.FaqJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.task.FaqJsonData.FaqContent;
import jp.co.solnevan.mtl.cameranalbum.android.util.AnimeManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import calvizo.core.util.DisplayUtil;
import calvizo.core.util.UrlBuilderUtil;

/** 
 * サポート画面
 */
public class OthersSupportActivity extends BaseFragmentActivity {

	/** 画面横幅 */
	private int displayWidth;
	
	/** 作成済み */
	private boolean isCreatedView = false;
	/** くるくる */
	private ImageView ivLoadAnime;
	/** FAQ */
	private RelativeLayout rlFaqItems;
	
	/** ハウトゥ */
	private Button btnHowto;
	
	/**
	 * Only wires the buttons and starts the hourglass here; FAQ rows are built later because their
	 * height is taken from btnHowto.getHeight().
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_support);
		
		// 画面サイズを取得
		displayWidth = DisplayUtil.getDisplayWidth(appContext);

		Button btnBack = (Button)findViewById(R.id.others_support_back_button);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnHowto = (Button)findViewById(R.id.others_support_howto_button);
		btnHowto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Webビュー
				Intent intent = new Intent(OthersSupportActivity.this, WebViewActivity.class);
				// Webビューのモード 
				intent.putExtra("E_WEBVIEW_MODE", WebViewActivity.ID_WEBVIEW_MODE_HOWTO);
				
				// インテントアクション
				intent.setAction(Intent.ACTION_VIEW);
				
				startActivity(intent);
			}
		});
		
		rlFaqItems = (RelativeLayout)findViewById(R.id.others_support_faq_items_relativelayout);
		
		Button btnMail = (Button)findViewById(R.id.others_support_mail_button);
		btnMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The three values fill the mail body format string in this order: OS version, app
				// version, device name.
				String os = CommonUtils.getOsVersion();
				String ver = CommonUtils.getAppVersion(appContext);
				String dev = CommonUtils.getDeviceName();
				
				String body = OthersSupportActivity.this.getString(R.string.mailcomposecontroller_body_support_format_android, os, ver, dev);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");
				
			    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { OthersSupportActivity.this.getString(R.string.mailcomposecontroller_recipient_support) });
			    intent.putExtra(Intent.EXTRA_SUBJECT, OthersSupportActivity.this.getString(R.string.appdelegate_button_contactsupport));
			    intent.putExtra(Intent.EXTRA_TEXT, body);
			    
			    // The chooser lets the user pick a mail app; the subject and the chooser title use
			    // the same string.
			    startActivity(Intent.createChooser(intent, OthersSupportActivity.this.getString(R.string.appdelegate_button_contactsupport)));
			}
		});
		
		// 読み込み中アニメーションの準備
		ivLoadAnime = (ImageView)findViewById(R.id.others_support_hourglass_anime_imageview);
		ivLoadAnime.setVisibility(View.VISIBLE);
		// The resource is loaded as a frame animation, so the cast below holds; it keeps running
		// until setFaqViews hides the view.
		ivLoadAnime.setImageResource(R.anim.hourglass_small);
		AnimationDrawable frameAnimation = (AnimationDrawable) ivLoadAnime.getDrawable();
		frameAnimation.start();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// フォーカスが変わった時だけ(resume含む)、一度だけこのメソッドに入っている
		if (hasFocus && !isCreatedView) {
			isCreatedView = true;
			setConnection();
		}
	}
	
	/**
	 * 接続できればFAQを取得し、できなければ前回のFAQを表示する
	 */
	private void setConnection() {

		// With no connection the screen goes straight to the saved copy, without a request.
		if (CommonUtils.isConnected(appContext)) {

			AsyncHttpRequest task = new AsyncHttpRequest(this);

			task.execute();
		}else {
			setLastFaqViews();
		}
	}

	/**
	 * 言語表記の取得
	 * 
	 * @param context
	 * @param faqs
	 * @return
	 */
	public FaqContent[] getLocaleStr(Context context, HashMap<String, FaqContent[]> faqs) {
		// Looks up the device language code as a map key and falls back to "en". For example, a
		// device set to French with keys "ja" and "en" gets the "en" array. Returns null when faqs
		// is null or neither key exists.
		FaqContent[] faqContent = null;
		
		if (faqs == null) {
			return faqContent;
		}

		String localeStr = context.getResources().getConfiguration().locale.getLanguage();
		
		if (faqContent == null && localeStr != null) {
			faqContent = faqs.get(localeStr);
		}
		if (faqContent == null) {
			// なければ、英語版で返す
			faqContent = faqs.get(Locale.ENGLISH.toString());
		}
		return faqContent;
	}
	
	/**
	 * 前回取得したFAQを表示する
	 */
	public void setLastFaqViews() {
		
		// This is the raw JSON that onPostExecute stored after the last successful fetch.
		String faqJson = SharedPreferencesHelper.getLastFaqContents(appContext);
		setFaqViews(faqJson);
	}
	
	/**
	 * FaqのTableButtonをセットする
	 */
	public void setFaqViews(String result) {
		
		// Only the first call fades the hourglass out over 200 and removes it from layout.
		if (ivLoadAnime.getVisibility() == View.VISIBLE) {
			AnimeManager.feedout(ivLoadAnime, 200,
					ivLoadAnime.getWidth());
			ivLoadAnime.setVisibility(View.GONE);
		}
		
		// A null or unparsable string, or a null array for the language, throws here. The catch
		// then ends the method, and any rows already added stay on screen.
		try {
			Gson gson = new Gson();
			FaqJsonData json = gson.fromJson(result, FaqJsonData.class);

			// One counter runs across titles and buttons. Each view gets id 1000+n and sits BELOW
			// id 1000+n-1, forming one column. For example, a section with two links gives title
			// 1000, buttons 1001 and 1002, and the next title 1003 below 1002.
			int contentsId = 0;
			FaqContent[] faqs = getLocaleStr(appContext, json.getFaq());
			
			for (int f = 0; f < faqs.length; f ++) {
				TextView textview = (TextView) getLayoutInflater().inflate(R.layout.others_faq_title_text, null);
				textview.setText(faqs[f].getTitle());
				textview.setId(1000 + contentsId);
				// Every row spans the screen width and matches the how-to button's height.
				RelativeLayout.LayoutParams textViewLayout = new RelativeLayout.LayoutParams(
						displayWidth, btnHowto.getHeight());
				
				if (contentsId != 0) {
					textViewLayout.addRule(RelativeLayout.BELOW, 1000 + contentsId -1);
				}
				contentsId ++;
				
				rlFaqItems.addView(textview, textViewLayout);
				// contentsId was just incremented, so the third argument grows by 100 per row
				// (100, 200, 300…) and rows animate in one after another.
				AnimeManager.moveFeedin(textview, 200,
						200 * contentsId/2,
						btnHowto.getHeight()/4, false);
				
				for (int fa = 0; fa < faqs[f].getFaq().length; fa ++) {
					final Button button = (Button) getLayoutInflater().inflate(R.layout.others_faq_button_text, null);
					// Final copies are captured by the listener, so each button opens its own
					// title and URL.
					final String buttonTitle = faqs[f].getFaq()[fa].getTitle();
					final String buttonUrl = faqs[f].getFaq()[fa].getUrl();
					button.setText(buttonTitle);
					button.setBackgroundResource(R.drawable.btn_tableview_button_top);
					button.setId(1000 + contentsId);
					// Left padding is a 32nd of the width; on a 1080-pixel screen that is 33,
					// after integer division.
					button.setPadding(displayWidth/32, 0, 0, 0);
					
					RelativeLayout.LayoutParams buttonViewLayout = new RelativeLayout.LayoutParams(
							displayWidth, btnHowto.getHeight());

					if (contentsId != 0) {
						buttonViewLayout.addRule(RelativeLayout.BELOW, 1000 + contentsId -1);
					}
					
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Webビュー
							Intent intent = new Intent(
									OthersSupportActivity.this,
									WebViewActivity.class);
							// Webビューのモード
							intent.putExtra("E_WEBVIEW_MODE", WebViewActivity.ID_WEBVIEW_MODE_FAQ);
							intent.putExtra("E_WEBVIEW_TITLE", buttonTitle);
							intent.putExtra("E_WEBVIEW_URL", buttonUrl);
							// インテントアクション
							intent.setAction(Intent.ACTION_VIEW);
							startActivity(intent);
						}
					});

					contentsId ++;
					
					rlFaqItems.addView(button, buttonViewLayout);
					AnimeManager.moveFeedin(button, 200,
							200 * contentsId/2,
							btnHowto.getHeight()/4, false);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Being an inner class lets onPostExecute reach appContext and the activity's view methods.
	 * The constructor argument is not kept, and execute() passes no Builder parameters.
	 */
	public class AsyncHttpRequest extends AsyncTask<Builder, Void, String> {

		public AsyncHttpRequest(Activity activity) {
		}

		@Override
		protected String doInBackground(Builder... params) {
			HttpResponse httpResponse = null;
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			// Connect and read timeouts are 1000 ms each; a slower server yields null and the
			// saved copy is shown.
			HttpConnectionParams
					.setConnectionTimeout(httpParams, 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 1000);
			HttpUriRequest httpRequest = new HttpGet(UrlBuilderUtil.toServerUrl("https://storage.example/app/info/android/faq.json"));

			try {
				// A protocol or IO failure leaves httpResponse null, which leads to a null result.
				httpResponse = httpClient.execute(httpRequest);

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			String result = null;
			if (httpResponse != null) {
				// Only a 200 response's body is read; any other status returns null.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					try {
						result = EntityUtils.toString(httpEntity, "UTF-8");
					} catch (ParseException e) {
					} catch (IOException e) {
					} finally {
						try {
							// Consuming the entity releases its stream even when reading it
							// failed.
							httpEntity.consumeContent();
						} catch (IOException e) {
						}
					}
				}
			}
			// A new client is made for each request, so its connections are shut down before
			// returning.
			httpClient.getConnectionManager().shutdown();
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread. A fetched string is saved before it is shown, so later
			// offline visits show it; it is saved even if setFaqViews then fails to parse it.
			if (result != null){
				SharedPreferencesHelper.setLastFaqContents(appContext, result);
				setFaqViews(result);
			}else {
				setLastFaqViews();
			}
		}

	}
}
