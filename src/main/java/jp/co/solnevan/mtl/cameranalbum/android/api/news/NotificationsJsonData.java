/*
 * Maps the news and notification lookup: news items are plain field holders, while activity
 * entries extend DbNotificationActivities.
 */
package jp.co.solnevan.mtl.cameranalbum.android.api.news;

import jp.co.solnevan.mtl.cameranalbum.android.api.CommonJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbNotificationActivities;

/**
 * ニュース/通知の照会
 */
public class NotificationsJsonData extends CommonJsonData {
	public String lastActivityId;
	public News[] news;
	public Activities[] activities;

	/**
	 * ニュース
	 */
	public static class News {
		public String id;
		public String newsType;
		public String newsDesc;
		public String newsDetail;
		public String newsUrl;
		public String skinId;
		public String datetime;
	}

	/**
	 * アクティビティ（DBに保存する項目と同じ）
	 */
	public static class Activities extends DbNotificationActivities {

		/**
		 * Forwards every value unchanged to DbNotificationActivities, so an activity carries
		 * exactly the columns that class defines.
		 */
		public Activities(String id, String newsType, String newsDesc, String newsDetail, String shareId,
				String albumId, String photoId, String skinId, String datetime, String createDatetime) {
			super(id, newsType, newsDesc, newsDetail, shareId, albumId, photoId, skinId, datetime, createDatetime);
		}
	}
}
