/*
 * Shows one notification, taken from the application object, as either a news item or an activity
 * entry. setView records a news item as read by adding its id to a comma-separated preference, or
 * removes an activity entry from its local store. It then fills in the description, a relative
 * time and an HTML body, and plays an hourglass animation until ViewClient's onPageFinished fades
 * the page in. The numeric type decides whether a bottom button appears. In onClickBtn that button
 * either opens newsUrl externally, or fetches skin info from the server, saves a skin record and
 * opens the skin detail screen.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.others;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Arrays;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.api.SkinApiData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoNotificationActivities;
import jp.co.solnevan.mtl.cameranalbum.android.ds.dao.SkinDao;
import jp.co.solnevan.mtl.cameranalbum.android.ds.entity.SkinDbData;
import jp.co.solnevan.mtl.cameranalbum.android.task.CommonApiTask;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessage;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.util.AnimeManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.DateUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.FileUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.ParamUtil;

public class OthersNotificationsDetailActivity extends BaseFragmentActivity {

	private AppData appData;
	
	private WebView mWebview;
	private ImageView ivLoadAnime;
	/**
	 * Set by setView for skin types 51 and 20. onClickBtn reads it only when newsUrl is empty.
	 */
	private String skinId;
	private TextView tvDesc;
	private TextView tvDays;
	/**
	 * Set only for types 50, 52 and 53 when a URL is present. onClickBtn checks it before skinId,
	 * so a URL takes precedence.
	 */
	private String newsUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_notification_detail);
		appData = (AppData)getApplication();
		
		Button btnBack = (Button) findViewById(R.id.other_notification_detail_back_button);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvDesc = (TextView) findViewById(R.id.other_notification_detail_desc_textview);
		tvDays = (TextView) findViewById(R.id.other_notification_detail_desc_days_textview);
		
		mWebview = (WebView) findViewById(R.id.other_notification_detail_detail_webview);
		// The client must be set before setView loads the HTML, because its onPageFinished is what
		// hides the hourglass.
		mWebview.setWebViewClient(new ViewClient());
		ivLoadAnime = (ImageView) findViewById(R.id.other_notification_detail_hourglass_anime_imageview);
		setView();
	}
	
	private void setView() {
		// With no stored notification, nothing is filled in and the hourglass is never started.
		OthersNotificationsActivity.OthersNotificationData notification = appData.getNotification();
		if(notification != null) {
			ivLoadAnime.setVisibility(View.VISIBLE);
			// The resource is a frame animation, so the drawable can be cast to AnimationDrawable
			// and started. It keeps running until the page finishes loading.
			ivLoadAnime.setImageResource(R.anim.hourglass_small);
			AnimationDrawable frameAnimation = (AnimationDrawable)ivLoadAnime.getDrawable();
			frameAnimation.start();  
			
			String newsDesc, newsDetail, datetime;
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.other_notification_detail_download_layout);
			Button downloadBtn = (Button) findViewById(R.id.other_notification_detail_download_button);
			if(notification.notificationNews != null) {
				newsDesc = notification.notificationNews.newsDesc;
				newsDetail = notification.notificationNews.newsDetail;
				datetime = notification.notificationNews.datetime;
				
				SharedPreferences pref = getSharedPreferences("CameranPrefs", Context.MODE_PRIVATE);
				// Read ids are kept as one comma-separated string. For example, stored "3,7" plus
				// id 9 becomes "3,7,9", while id 7 leaves it unchanged. An empty value means none
				// yet, so the first id is stored without a leading comma.
				String ids = pref.getString("CameranPrefsNotificationActivitiesIds", "");
				if(ids.equals("")) {
					ids = notification.notificationNews.id;
				}else {
					String[] id = ids.split(",");
					if(!Arrays.asList(id).contains(notification.notificationNews.id)) ids = ids + "," + notification.notificationNews.id;
				}
				// commit writes synchronously, so the updated id list is persisted before the view
				// is filled.
				pref.edit().putString("CameranPrefsNotificationActivitiesIds", ids).commit();
				
				if(!TextUtils.isEmpty(notification.notificationNews.newsType)) {
					// The type must be a decimal integer string. An empty or null type skips all
					// button setup.
					int newsType = Integer.parseInt(notification.notificationNews.newsType);
					switch(newsType) {
					// These are link types. The button row appears only when a URL exists, and the
					// label is the store download text for 50 or the open-page text for 52 and 53.
					case 50:
					case 52:
					case 53:
						if(!TextUtils.isEmpty(notification.notificationNews.newsUrl)) {
							layout.setVisibility(View.VISIBLE);
							newsUrl = notification.notificationNews.newsUrl;
						}
						if(newsType == 50) downloadBtn.setText(R.string.newsdetailcontroller_button_itunesdownload);
						else downloadBtn.setText(R.string.newsdetailcontroller_button_openpage);
						break;
					// Type 51 shows the skin button and leaves newsUrl unset, so a click takes the
					// skin branch.
					case 51:
						layout.setVisibility(View.VISIBLE);
						downloadBtn.setText(R.string.newsdetailcontroller_button_skindownload);
						skinId = notification.notificationNews.skinId;
						break;
					}
				}
			}else {
				// Without a news part, the entry is handled as an activity. Type 20 is its only
				// case with a button, a skin download.
				String newsType = notification.notificationActivities.newsType;
				if(!TextUtils.isEmpty(newsType)) {
					int newsTypeInt = Integer.parseInt(newsType);
					switch(newsTypeInt) {
					case 20:
						layout.setVisibility(View.VISIBLE);
						downloadBtn.setText(R.string.newsdetailcontroller_button_skindownload);
						skinId = notification.notificationActivities.skinId;
						break;
					}
				}
				
				newsDesc = notification.notificationActivities.newsDesc;
				newsDetail = notification.notificationActivities.newsDetail;
				datetime = notification.notificationActivities.datetime;
				
				// Once viewed, the activity entry is deleted by id from the local store.
				DaoNotificationActivities.deleteNotificationActivities(appContext, notification.notificationActivities.id);
			}
			
			tvDesc.setText(newsDesc);

			// The local time string is split on spaces. dt[0] is taken as the date and dt[1] as
			// the time, so the value needs at least one space.
			String[] dt = CommonUtils.UTCTimeToLocal(datetime).split(" ");
			tvDays.setText(DateUtil.getTimeBefore(appContext, dt[0], dt[1]));
			
			String html = newsDetail;
			String mime = "text/html";
			String encoding = "utf-8";
			// The HTML is loaded straight from the string as UTF-8, with no base URL and no
			// history URL.
			mWebview.loadDataWithBaseURL(null, html, mime, encoding, null);
		}
	}

	public void onClickBtn(View v) {
		// Only the download button id is handled; any other view passed in does nothing.
		switch(v.getId()) {
		case R.id.other_notification_detail_download_button:
			// A URL means a link notification, so it is handed to an external viewer via
			// ACTION_VIEW.
			if(!TextUtils.isEmpty(newsUrl)) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(newsUrl));  
				startActivity(intent);
			}else {
				SkinDbData data = SkinDao.getSkinData(appContext, skinId);
				// A stored record that no longer needs download means the skin is already present,
				// so only an info dialog is shown. A missing record, or one still marked for
				// download, goes to the server.
				if(data != null && !data.isNeedsDownload()) {
					final DialogIconMessageButton dialog = DialogIconMessageButton.getInstance(0, 
							getString(R.string.newsdetailcontroller_dialog_skinalreadydownloaded), getString(R.string.shared_ok));
					dialog.show(getSupportFragmentManager(), "dialog");
				}else {
					final DialogIconMessage getSkinInfoDialog = DialogIconMessage.getInstance(R.anim.hourglass, 
							getString(R.string.newsdetailcontroller_dialog_loading));
					// The loading dialog cannot be cancelled by the user. It is closed in the
					// onCommon callback.
					getSkinInfoDialog.setCancelable(false);
					getSkinInfoDialog.show(getSupportFragmentManager(), "dialog");
					
					CommonApiTask task = new CommonApiTask(OthersNotificationsDetailActivity.this, "https://api.photo-app.example/v1/skins/info");
					task.setParams(ParamUtil.getSkinInfo(appContext, skinId));
					task.setOnSuccessTask(new CommonApiTask.OnSuccessTask() {
						@Override
						public void onSuccess(String result) {
							Gson gson = new Gson();
							SkinApiData.SkinApiInfoData infoData = gson.fromJson(result, SkinApiData.SkinApiInfoData.class);
							// When invalid is 0, a record is saved flagged as new, needing
							// download and needing decompression. needsUnlock is set when lock is
							// non-zero, and the parsed response is re-serialized into the record's
							// API properties. The skin detail screen then opens.
							if (Integer.parseInt(infoData.getInvalid()) == 0) {
								SkinDbData dbData = new SkinDbData();
								dbData.setSkinId(skinId);
								dbData.setMakerdAsNew(true);
								dbData.setNeedsDownload(true);
								dbData.setNeedsUnlock(Integer.parseInt(infoData.getLock()) == 0 ? false : true);
								dbData.setNeedsDecomp(true);
								dbData.setApiProperties(gson.toJson(infoData));
								dbData.setSkinLastUpdate(infoData.getSkinLastUpdate());
								dbData.setSortRank(infoData.getViewOrder());
								SkinDao.insertUpdate(appContext, dbData);
								// start skin detail.
								Intent intent = new Intent(OthersNotificationsDetailActivity.this, SkinDetailActivity.class);
								intent.putExtra("E_SKIN_ID", skinId);
								intent.putExtra("E_SKIN_DOWNLOAD_FROM_NOTIFICATION", "");
								startActivity(intent);
							}else{
								// Otherwise the skin record is deleted, but only if it is stored
								// and still marked for download. Its ".skin_" file under the app
								// storage path is deleted along with it.
								SkinDbData dbData = SkinDao.getSkinData(appContext, skinId);
								if(dbData != null && dbData.isNeedsDownload()) {
									SkinDao.delete(appContext, skinId);
									FileUtil.deleteFile(CommonUtils.concat(FileUtil.getSDCardAppPath(appContext), ".skin_", skinId));
								}
							}
						}
					});
					task.setOnConnectErrorTask(new CommonApiTask.OnConnectErrorTask() {
						@Override
						public void onConnectError(String result) {
							// A connection error shows an error dialog through the background-safe
							// helper, because the activity may no longer be in front.
							DialogIconMessageButton dialog = DialogIconMessageButton.getInstance(R.drawable.dialog_icon_error, 
									getString(R.string.baseshakedetectorcontroller_dialog_partnernotfound_tips), null);
							CommonUtils.showDialogFragmentOnBackGround(OthersNotificationsDetailActivity.this, dialog);
						}
					});
					task.setOnCommonTask(new CommonApiTask.OnCommonTask() {
						@Override
						public void onCommon(String result) {
							// Allowing state loss lets the dialog close even if the activity's
							// state was saved while the request ran.
							getSkinInfoDialog.dismissAllowingStateLoss();
						}
					});
					task.execute();
				}
			}
			break;
		}
	}
	
	//加入WebViewClient後, 如果點到網頁內的連結，就會繼續在此APP架構下的WebView開啟，而不會叫出瀏覽器視窗。
	public final class ViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// Once the HTML has rendered, the page fades in and the hourglass fades out, both with
			// duration 200.
			AnimeManager.feedin(mWebview, 200, mWebview.getWidth());
			AnimeManager.feedout(ivLoadAnime, 200, ivLoadAnime.getWidth());
		}
	}
	
}
