/*
 * Plain data holder for one notification row, all fields strings, built by
 * DaoNotificationActivities from cursor values.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ds;

public class DbNotificationActivities {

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

    /**
     * Parameter order matches the column order that DaoNotificationActivities reads. album_id,
     * photo_id and skin_id fill albumId, photoId and skinId.
     */
    public DbNotificationActivities(String id
    		,String newsType
    		,String newsDesc
    		,String newsDetail
    		,String shareId
    		,String album_id
    		,String photo_id
    		,String skin_id
    		,String datetime
    		,String createDatetime){
        this.id=id;
        this.newsType=newsType;
        this.newsDesc=newsDesc;
        this.newsDetail=newsDetail;
        this.shareId=shareId;
        this.albumId=album_id;
        this.photoId=photo_id;
        this.skinId=skin_id;
        this.datetime=datetime;
        this.createDatetime=createDatetime;
    }

}
