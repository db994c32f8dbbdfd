package jp.co.solnevan.mtl.cameranalbum.android.activity.others;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.api.news.NotificationsJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoNotificationActivities;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbNotificationActivities;
import jp.co.solnevan.mtl.cameranalbum.android.task.CommonApiTask;
import jp.co.solnevan.mtl.cameranalbum.android.util.AnimeManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.DateUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.ParamUtil;

public class OthersNotificationsActivity extends BaseFragmentActivity {

	private PullToRefreshListView lvNotification;
	private ArrayAdapter<OthersNotificationData> adapter;
	private ImageView ivLoadAnime;
	private NotificationsJsonData json = null;
	private AppData appData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_notification);

		appData = (AppData)getApplication();

		Button btnBack = (Button)findViewById(R.id.others_notifications_back_button);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickBackButton();
			}
		});

		//list view setting
        lvNotification = (PullToRefreshListView)findViewById(R.id.others_notifications_listview);
        lvNotification.setOnItemClickListener(new  AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//start detial activity
				appData.setNotification(adapter.getItem(position-1));
				Intent intent = new Intent(OthersNotificationsActivity.this,OthersNotificationsDetailActivity.class);
		        intent.setAction(Intent.ACTION_VIEW);
				startActivity(intent);

			}
		});
        lvNotification.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				setConnection();
			}
		});
        CommonUtils.setPullToRefreshViewTextColor(appContext, lvNotification);

        adapter = new OthersNotificationAdaper(appContext, R.layout.other_notifications_row);

		ivLoadAnime = (ImageView)findViewById(R.id.others_notifications_hourglass_anime_imageview);
		ivLoadAnime.setVisibility(View.VISIBLE);
		ivLoadAnime.setImageResource(R.anim.hourglass_small);
		AnimationDrawable frameAnimation = (AnimationDrawable) ivLoadAnime.getDrawable();
		frameAnimation.start();

		setConnection();
	}

    private void setConnection(){
		if (CommonUtils.isConnected(appContext)) {
	    	SharedPreferences pref = getSharedPreferences("CameranPrefs", Activity.MODE_PRIVATE);
	    	String lastActivityId = pref.getString("CameranPrefsLastActivityId", null);

	    	CommonApiTask task = new CommonApiTask(OthersNotificationsActivity.this, "https://api.photoalbum.example/v1/news/notifications");
			task.setShowErrorDialog(false);
			task.setParams(ParamUtil.getNewsNotifications(appContext, lastActivityId));
			task.setOnSuccessTask(new CommonApiTask.OnSuccessTask() {
				@Override
				public void onSuccess(String result) {
					onSuccessNotifications(result);
				}
			});
			task.setOnFailedTask(new CommonApiTask.OnFailedTask(){
				public void onFailed(String result) {
					setNotificationViewNotConnection() ;
				}
			});
			task.setOnCommonTask(new CommonApiTask.OnCommonTask(){
				public void onCommon(String result) {
					lvNotification.onRefreshComplete();
					}
				});
			task.execute();
    	}
		else{
			lvNotification.onRefreshComplete();
			setNotificationViewNotConnection() ;
		}

    }

    private void setNotificationViewNotConnection(){
    	SharedPreferences pref = getSharedPreferences("CameranPrefs", Activity.MODE_PRIVATE);
    	String lastJson = pref.getString("CameranPrefsNotificationJson", null);
    	setNotificationView(lastJson) ;
    }

    /**
     * click the back button
     */
    protected void clickBackButton() {
		saveNotivficationBadge();

		setResult(Activity.RESULT_OK);
		finish();
	}

    /**
     * set new badge number
     */
    protected void saveNotivficationBadge(){
    	if (json!=null) {
    		int numbers = 0;
        	SharedPreferences pref = getSharedPreferences("CameranPrefs", Activity.MODE_PRIVATE);
        	String ids = pref.getString("CameranPrefsNotificationActivitiesIds", "");
        	String[] id = ids.split(",");

        	for (NotificationsJsonData.News oneNews : json.news) {
        		numbers++;
        		if (!ids.equals("") && Arrays.asList(id).contains(oneNews.id)) {
    				numbers--;
        		}
        	}

    		List<DbNotificationActivities> list = DaoNotificationActivities.getAllNotificationActivities(appContext);
    		numbers += list.size();
        	pref.edit().putInt("CameranPrefsNotificationNumbersIds", numbers).commit();
    	}
    }

    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			clickBackButton();
			ret = true;
			break;
		}

		return ret;
	}

    /** ****************************************
     * api callback functions
     ******************************************/
    public void onSuccessNotifications(String result) {
    	setNotificationView(result);
    }

    private void setNotificationView(String result) {
    	if (ivLoadAnime.getVisibility() == View.VISIBLE) {
			//for animation
			AnimeManager.feedin(lvNotification, 200, lvNotification.getWidth());
			AnimeManager.feedout(ivLoadAnime, 200, ivLoadAnime.getWidth());
			ivLoadAnime.setVisibility(View.GONE);
    	}
    	Gson gson = new Gson();
		json = gson.fromJson(result, NotificationsJsonData.class);
		if (json!=null && json.status.equals("1")) {
	    	SharedPreferences pref = getSharedPreferences("CameranPrefs", Activity.MODE_PRIVATE);
	    	pref.edit().putString("CameranPrefsNotificationJson", result).commit();
	    	pref.edit().putString("CameranPrefsLastActivityId", json.lastActivityId).commit();

	    	Map<String, OthersNotificationData> jsonListMap = new HashMap<String, OthersNotificationData>();
			for (NotificationsJsonData.News oneNews : json.news) {
				OthersNotificationData data = new OthersNotificationData();
				data.notificationNews = oneNews;
				jsonListMap.put(oneNews.datetime, data);
			}
			for (NotificationsJsonData.Activities oneActivities : json.activities) {
				DaoNotificationActivities.insertNotificationActivities(appContext, oneActivities.id,oneActivities.newsType,oneActivities.newsDesc,oneActivities.newsDetail,
						oneActivities.shareId,oneActivities.albumId,oneActivities.photoId,oneActivities.skinId,oneActivities.datetime,oneActivities.createDatetime);
			}
    		List<DbNotificationActivities> list = DaoNotificationActivities.getAllNotificationActivities(appContext);
    		for(DbNotificationActivities notification : list) {
    			OthersNotificationData data = new OthersNotificationData();
    			NotificationsJsonData.Activities oneActivities = new NotificationsJsonData.Activities(notification.id,notification.newsType,notification.newsDesc,notification.newsDetail,
    					notification.shareId,notification.albumId,notification.photoId,notification.skinId,notification.datetime,notification.createDatetime);
    			data.notificationActivities = oneActivities;
    			jsonListMap.put(notification.datetime, data);
    		}
			Object[] key = jsonListMap.keySet().toArray();
			Arrays.sort(key, Collections.reverseOrder());
	        adapter.clear();

			for(Object object : key){
				String datetime = String.valueOf(object);
				OthersNotificationData data = jsonListMap.get(datetime);
		        adapter.add(data);
			}
			lvNotification.setAdapter(adapter);
		}
    }

	public class OthersNotificationData {
		NotificationsJsonData.News notificationNews = null;
		NotificationsJsonData.Activities notificationActivities = null;
	}

	private class OthersNotificationAdaper extends ArrayAdapter<OthersNotificationData> {

		private int layoutId;
		private LayoutInflater inflater;
		private ArrayList<OthersNotificationData> list = new ArrayList<OthersNotificationData>();

		public OthersNotificationAdaper(Context context, int layoutId) {
			super(context, layoutId);
			this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutId = layoutId;
		}

		/**
		 * override the getView function
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(layoutId, parent, false);
			}

			OthersNotificationData notification = list.get(position);

			ImageView ivNewIcon = (ImageView) view.findViewById(R.id.other_notification_row_newicon_imageview);
			TextView tvDateTime = (TextView) view.findViewById(R.id.other_notification_row_time_textview);
			TextView tvDesc = (TextView) view.findViewById(R.id.other_notification_desc_textview);

			String datetime;
			String newsDesc;
			if (notification.notificationNews != null) {
				datetime = notification.notificationNews.datetime;
				newsDesc = notification.notificationNews.newsDesc;

				SharedPreferences pref = getSharedPreferences("CameranPrefs", Activity.MODE_PRIVATE);
				String ids = pref.getString("CameranPrefsNotificationActivitiesIds", "");
				if (!ids.equals("")) {
					String[] id = ids.split(",");
					if (Arrays.asList(id).contains(notification.notificationNews.id)) {
						ivNewIcon.setVisibility(View.GONE);
					} else {
						ivNewIcon.setVisibility(View.VISIBLE);
					}
				}
			} else {
				datetime = notification.notificationActivities.datetime;
				newsDesc = notification.notificationActivities.newsDesc;
				DbNotificationActivities noti = DaoNotificationActivities.getNotificationActivities(appContext, notification.notificationActivities.id);
				if (noti == null) {
					ivNewIcon.setVisibility(View.GONE);
				} else {
					ivNewIcon.setVisibility(View.VISIBLE);
				}
			}

			String[] dt = CommonUtils.UTCTimeToLocal(datetime).split(" ");
			tvDateTime.setText(DateUtil.getTimeBefore(appContext, dt[0], dt[1]));

			tvDesc.setText(newsDesc);

			return view;
		}

		@Override
		public void add(OthersNotificationData object) {
			super.add(object);
			list.add(object);
		}

		/**
		 * get item of the number
		 */
		@Override
		public OthersNotificationData getItem(int position) {
			return list.get(position);
		}
	}
}
