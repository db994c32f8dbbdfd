package jp.co.solnevan.mtl.cameranalbum.android.api.news;

import jp.co.solnevan.mtl.cameranalbum.android.api.CommonJsonData;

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
	 * アクティビティ
	 */
	public static class Activities {
		public String id;
		public String newsType;
		public String newsDesc;
		public String newsDetail;
		public String shareId;
		public String albumId;
		public String photoId;
		public String skinId;
		public String datetime;
		public String createDatetime;

		public Activities(String id, String newsType, String newsDesc, String newsDetail, String shareId,
				String albumId, String photoId, String skinId, String datetime, String createDatetime) {
			this.id = id;
			this.newsType = newsType;
			this.newsDesc = newsDesc;
			this.newsDetail = newsDetail;
			this.shareId = shareId;
			this.albumId = albumId;
			this.photoId = photoId;
			this.skinId = skinId;
			this.datetime = datetime;
			this.createDatetime = createDatetime;
		}
	}
}
