/*
 * Stores and reads notification entries in one SQLite table whose columns are all TEXT, with _id
 * as the primary key. Every method gets the database from the shared DBOpenHelper instance and
 * works on its own, so no call order is needed. Reads turn each cursor row into a
 * DbNotificationActivities, passing columns in that constructor's order. Writes go through
 * ContentValues keyed by the same column constants.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ds;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.cameranalbum.android.ds.db.DBOpenHelper;

public class DaoNotificationActivities {

	public static final String TABLE_NAME                      = "notification_activities";
    /**
     * These column constants are used by the CREATE statement, both queries and the insert, so
     * renaming one changes the schema and every access together.
     */
    public static final String COL_ID						   = "_id";
    public static final String COL_NEWS_TYPE				   = "newsType";
    public static final String COL_NEWS_DESC				   = "newsDesc";
    public static final String COL_NEWS_DETAIL				   = "newsDetail";
    public static final String COL_SHARE_ID                    = "shareId";
    public static final String COL_ALBUM_ID                    = "albumId";
    public static final String COL_PHOTO_ID                    = "photoId";
    public static final String COL_SKIN_ID                     = "skinId";
    public static final String COL_DATETIME                    = "datetime";
    public static final String COL_CREATE_DATETIME				= "createDatetime";


    static final String DATABASE_NAME                       = "cameran_album.db";
    static final int DATABASE_VERSION                       = 1;

    /**
     * Because _id is the primary key, a second row with the same id cannot be stored. Every
     * column, including both date fields, has TEXT type, so any ordering on them would compare
     * strings.
     */
    public static final String CREATE_NOTIFICATION_ACTIVITIES_TABLE =
           "CREATE TABLE "+TABLE_NAME+" ("+
           COL_ID		            + " TEXT PRIMARY KEY,"+
           COL_NEWS_TYPE		    + " TEXT,"+
           COL_NEWS_DESC		    + " TEXT,"+
           COL_NEWS_DETAIL		    + " TEXT,"+
           COL_SHARE_ID	            + " TEXT,"+
           COL_ALBUM_ID	            + " TEXT,"+
           COL_PHOTO_ID	            + " TEXT,"+
           COL_SKIN_ID	            + " TEXT,"+
           COL_DATETIME             + " TEXT,"+
           COL_CREATE_DATETIME		+ " TEXT" +
           ");";

    /**
     * 通知一覧を取得
     */
    public static List<DbNotificationActivities> getAllNotificationActivities(Context context) {
    	// Returns every row with no WHERE or ORDER BY, so the order is whatever SQLite yields. An
    	// empty table gives an empty list, not null.
    	List<DbNotificationActivities> list = new ArrayList<DbNotificationActivities>();

    	DBOpenHelper helper = DBOpenHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
        try {
            // moveToFirst returns false on an empty result, which skips the loop entirely.
            // Otherwise the do-while reads the current row before advancing, so the first row is
            // not skipped.
            if (c.moveToFirst()) {
                do {
                	DbNotificationActivities data = new DbNotificationActivities(
                			 c.getString(c.getColumnIndex(COL_ID))
                			,c.getString(c.getColumnIndex(COL_NEWS_TYPE))
                			,c.getString(c.getColumnIndex(COL_NEWS_DESC))
                			,c.getString(c.getColumnIndex(COL_NEWS_DETAIL))
                			,c.getString(c.getColumnIndex(COL_SHARE_ID))
                			,c.getString(c.getColumnIndex(COL_ALBUM_ID))
                			,c.getString(c.getColumnIndex(COL_PHOTO_ID))
                			,c.getString(c.getColumnIndex(COL_SKIN_ID))
                			,c.getString(c.getColumnIndex(COL_DATETIME))
                			,c.getString(c.getColumnIndex(COL_CREATE_DATETIME))
                	);
                    list.add(data);
                } while(c.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even when a column lookup throws.
            if (c != null) c.close();
        }

    	return list;
    }

    /**
     * 指定した通知を取得
     * @return 該当がなければnull
     */
    public static DbNotificationActivities getNotificationActivities(Context context, String id){
        // The id is bound as an argument and matched as a value. Since _id is the primary key, at
        // most one row matches, and only the first row is read.
        String selectStr = COL_ID+" = ?";
        String[] selectArg = {id};

        DBOpenHelper helper = DBOpenHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        DbNotificationActivities data = null;
        Cursor c = db.query(TABLE_NAME, null, selectStr, selectArg, null, null, null);
        try {
            if (c.moveToFirst()) {
            	data = new DbNotificationActivities(
               			 c.getString(c.getColumnIndex(COL_ID))
            			,c.getString(c.getColumnIndex(COL_NEWS_TYPE))
            			,c.getString(c.getColumnIndex(COL_NEWS_DESC))
            			,c.getString(c.getColumnIndex(COL_NEWS_DETAIL))
            			,c.getString(c.getColumnIndex(COL_SHARE_ID))
            			,c.getString(c.getColumnIndex(COL_ALBUM_ID))
            			,c.getString(c.getColumnIndex(COL_PHOTO_ID))
            			,c.getString(c.getColumnIndex(COL_SKIN_ID))
            			,c.getString(c.getColumnIndex(COL_DATETIME))
            			,c.getString(c.getColumnIndex(COL_CREATE_DATETIME))
                );
            }
        } finally {
            if (c != null) c.close();
        }

        return data;
    }

    /**
     * 指定した通知を削除
     * @return 1件以上削除した場合true
     */
    public static boolean deleteNotificationActivities(Context context, String id){
        DBOpenHelper helper = DBOpenHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        // At most one row can match the primary key, so true means that notification existed and
        // was removed. An unknown id gives false.
        int delCount = db.delete(TABLE_NAME, COL_ID+" = ? ", new String[]{id});
        return delCount>0;
    }

    /**
     * 通知をすべて削除
     * @return 1件以上削除した場合true
     */
    public static boolean deleteAllNotificationActivities(Context context){
        DBOpenHelper helper = DBOpenHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        // A null where clause targets every row; on an already empty table the count is 0 and the
        // result false.
        int delCount = db.delete(TABLE_NAME, null, null);
        return delCount>0;
    }

    /**
     * お知らせを追加
     */
    public static void insertNotificationActivities(Context context, String id, String newsType, String newsDesc, String newsDetail, String shareId, String album_id, String photo_id, String skin_id, String datetime, String createDatetime){
    	// Builds one row from the arguments, one value per column constant.
    	ContentValues values = new ContentValues();
        values.put(COL_ID, id);
        values.put(COL_NEWS_TYPE, newsType);
        values.put(COL_NEWS_DESC, newsDesc);
        values.put(COL_NEWS_DETAIL, newsDetail);
        values.put(COL_SHARE_ID, shareId);
        values.put(COL_ALBUM_ID, album_id);
        values.put(COL_PHOTO_ID, photo_id);
        values.put(COL_SKIN_ID, skin_id);
        values.put(COL_DATETIME, datetime);
        values.put(COL_CREATE_DATETIME, createDatetime);

        DBOpenHelper helper = DBOpenHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        // insertOrThrow raises SQLException instead of returning -1, for example when a row with
        // the same _id already exists, so callers must handle or avoid duplicate ids.
        db.insertOrThrow(TABLE_NAME, null, values);
    }

}
