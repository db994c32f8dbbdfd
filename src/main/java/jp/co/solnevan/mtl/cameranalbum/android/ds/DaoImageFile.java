/*
 * Stores and reads photo and video records in the SQLite table "image", where each row is keyed in
 * practice by file path plus card id. Every method is static and obtains its database from
 * DBOpenHelper for the given Context, so callers hold no state between calls. The string constants
 * give the table schema, its two indexes and one ALTER statement, and the insert, update, query
 * and delete methods all build their column maps and WHERE clauses from the same COL_ names. Bulk
 * insert, bulk path rename and the date repair run their writes inside one transaction, while the
 * single-row methods write directly.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ds;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.solnevan.mtl.cameranalbum.android.ds.db.DBOpenHelper;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.util.DateUtil;

public class DaoImageFile {
	static final String DATABASE_NAME = "cameran_album.db";

	static final int DATABASE_VERSION = 1;

	/***
	 * テーブル名称
	 ***/
	public static final String TABLE_NAME = "image";

	/***
	 * テーブルのID
	 ***/
	public static final String COL_ID = "_id";

	/***
	 * ファイルのパス
	 ***/
	public static final String COL_FILEPATH = "filePath";

	/***
	 * sdCardIdを保持
	 ***/
	public static final String COL_SDCARDCID = "sdCardCid";

	/***
	 * 画像か動画か
	 ***/
	public static final String COL_FILETYPE = "fileType";

	/***
	 * ファイルのコメント
	 ***/
	public static final String COL_FILECOMMENT = "fileComment";

	/***
	 * ファイルの横のサイズ
	 ***/
	public static final String COL_FILEWIDTH = "fileWidth";

	/***
	 * ファイルの縦のサイズ
	 ***/
	public static final String COL_FILEHEIGHT = "fileHeight";

	/***
	 * 動画の再生時間
	 ***/
	public static final String COL_DURATION = "duration";

	/***
	 * ファイルを作成した日付
	 ***/
	public static final String COL_FILEDATE = "fileDate";

	/***
	 * ファイルを作成した時間
	 ***/
	public static final String COL_FILETIME = "fileTime";

	/***
	 * ファイルを作成した位置の緯度
	 ***/
	public static final String COL_FILELAT = "fileLat";

	/***
	 * ファイルを作成した位置の経度
	 ***/
	public static final String COL_FILELNG = "fileLng";

	/***
	 * ファイルを作成した場所
	 ***/
	public static final String COL_LOCATION = "location";

	/***
	 * ファイルを作成した場所のCD
	 ***/
	public static final String COL_LOCATION_CD = "locationCd";

	/***
	 * ファイルを作成した時の天気
	 ***/
	public static final String COL_WEATHER = "weather";

	/***
	 * 更新日
	 ***/
	public static final String COL_LASTUPDATE = "lastupdate";

	/***
	 * テーブル作成SQL
	 ***/
	public static final String CREATE_IMAGE_FILE_TABLE =
			"CREATE TABLE " + TABLE_NAME
					+ " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ COL_SDCARDCID + " TEXT,"
					+ COL_FILEPATH + " TEXT"
					+ " NOT NULL," + COL_FILETYPE + " INTEGER"
					+ " NOT NULL," + COL_FILECOMMENT + " TEXT,"
					+ COL_FILEWIDTH + " INTEGER,"
					+ COL_FILEHEIGHT + " INTEGER,"
					+ COL_DURATION + " REAL,"
					+ COL_FILEDATE + " TEXT,"
					+ COL_FILETIME + " TEXT,"
					+ COL_FILELAT + " TEXT,"
					+ COL_FILELNG + " TEXT,"
					+ COL_LOCATION + " TEXT,"
					+ COL_LOCATION_CD + " TEXT,"
					+ COL_WEATHER + " TEXT,"
					+ COL_LASTUPDATE + " TEXT"
					+ " NOT NULL"
					+ ");";

	/***
	 * テーブル作成SQL(インデックスを作る)
	 ***/
	public static final String CREATE_IMAGE_FILE_INDEX =
			"CREATE INDEX idx_filePath ON " + TABLE_NAME + " (" + COL_FILEPATH + ")";

	/**
	 * Secondary index on fileDate; like idx_filePath it helps only exact or prefix comparisons,
	 * not LIKE patterns that begin with "%".
	 */
	public static final String CREATE_IMAGE_FILE_FILEDATE_INDEX =
			"CREATE INDEX idx_fileDate ON " + TABLE_NAME + " (" + COL_FILEDATE + ")";

	/**データベースバージョンアップ用SQL
	 *duration をAdd
	 */
	public static final String ADD_COLUMN_DURATION_IMAGE = "ALTER TABLE " + TABLE_NAME
				+ " ADD " + COL_DURATION + " REAL";

	/**
	 *
	 * @param context
	 * @param imagefiles
	 */
	public static void insertImages(Context context,
			List<DbImageFile> imagefiles) {
		// Inserts every item of the list as a new row; filePath is not declared unique, so
		// inserting a path that is already stored adds a second row instead of replacing the
		// first.
		SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
		// イメージの情報を登録
		try {
			// All inserts share one transaction: if insertOrThrow throws for any item,
			// setTransactionSuccessful is never reached and endTransaction rolls back the rows
			// already inserted in this call.
			db.beginTransaction();
			// An empty list still opens and commits a transaction but writes nothing.
			for (DbImageFile item : imagefiles) {
				// 登録情報の設定
				ContentValues values = new ContentValues();
				// Columns are written from the item's fields as they are; a null filePath or
				// lastUpdate breaks the NOT NULL constraints and makes insertOrThrow throw.
				values.put(COL_SDCARDCID, item.sdCardCid);
				values.put(COL_FILEPATH, item.filePath);
				values.put(COL_FILETYPE, item.fileType);
				values.put(COL_FILECOMMENT, item.fileComment);
				values.put(COL_FILEWIDTH, item.fileWidth);
				values.put(COL_FILEHEIGHT, item.fileHeight);
				values.put(COL_DURATION, item.duration);
				values.put(COL_FILEDATE, item.fileDate);
				values.put(COL_FILETIME, item.fileTime);
				values.put(COL_FILELAT, item.fileLat);
				values.put(COL_FILELNG, item.fileLng);
				values.put(COL_LOCATION, item.location);
				values.put(COL_LOCATION_CD, item.locationCd);
				values.put(COL_WEATHER, item.weather);
				values.put(COL_LASTUPDATE, item.lastUpdate);
				// 登録
				db.insertOrThrow(TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			// Runs on both success and exception so the transaction is always closed; it commits
			// only if setTransactionSuccessful was called first.
			db.endTransaction();
		}
	}

	/**
	 *
	 * @param context
	 * @param sdCardCid
	 * @param mapFileName Map<旧ファイルパス, 新ファイルパス>
	 * @return
	 */
	public static boolean updateImagePaths(Context context, String sdCardCid,
			Map<String, String> mapFileName) {
		// Renames stored paths on one card: each map key is an old path and its value the new
		// path, and rows match on both path and sdCardCid.
		SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
		boolean ret = false;
		// Records whether a caller already holds the database lock (for example inside its own
		// transaction); in that case this method neither begins, marks nor ends a transaction and
		// leaves the commit to the caller.
		boolean bTransaction = false;
		try {
			bTransaction = db.isDbLockedByCurrentThread();
			if (!bTransaction) {
				db.beginTransaction();
			}
			// One timestamp in epoch milliseconds is taken before the loop, so every renamed row
			// gets the same lastupdate value.
			String updateDate = String.valueOf(System.currentTimeMillis());
			// Entries are applied in the map's iteration order; if one entry's new path equals
			// another entry's old path, the final rows depend on that order.
			for (Map.Entry<String, String> item : mapFileName.entrySet()) {
				// 登録情報の設定
				ContentValues values = new ContentValues();
				values.put(COL_FILEPATH, item.getValue());
				values.put(COL_LASTUPDATE, updateDate);

				// A row whose sdCardCid is NULL never matches "= ?", so such rows are never
				// renamed here.
				String strWhere = COL_FILEPATH + " = ? "
						+ " AND " + COL_SDCARDCID + " = ? ";
				// 登録
				db.update(TABLE_NAME, values, strWhere,
						new String[] { item.getKey(), sdCardCid });
			}
			if (!bTransaction) {
				db.setTransactionSuccessful();
			}
			// Becomes true once the loop finishes without an exception; the number of rows each
			// update changed is not checked, so a map with no matching paths still returns true.
			ret = true;
		} finally {
			// Ends the transaction only if this method began it, keeping an outer caller's
			// transaction open.
			if (!bTransaction) {
				db.endTransaction();
			}
		}
		return ret;
	}

	/**
	 *
	 * @param context
	 * @param dbImageFile
	 */
	public static void insertImage(Context context,
			DbImageFile dbImageFile) {
		// 登録情報の設定
		ContentValues values = new ContentValues();
		// Writes one row from the object's fields outside any transaction; a null filePath or
		// lastUpdate makes insertOrThrow throw because of the NOT NULL columns.
		values.put(COL_SDCARDCID, dbImageFile.sdCardCid);
		values.put(COL_FILEPATH, dbImageFile.filePath);
		values.put(COL_FILETYPE, dbImageFile.fileType);
		values.put(COL_FILECOMMENT, dbImageFile.fileComment);
		values.put(COL_FILEWIDTH, dbImageFile.fileWidth);
		values.put(COL_FILEHEIGHT, dbImageFile.fileHeight);
		values.put(COL_DURATION, dbImageFile.duration);
		values.put(COL_FILEDATE, dbImageFile.fileDate);
		values.put(COL_FILETIME, dbImageFile.fileTime);
		values.put(COL_FILELAT, dbImageFile.fileLat);
		values.put(COL_FILELNG, dbImageFile.fileLng);
		values.put(COL_LOCATION, dbImageFile.location);
		values.put(COL_LOCATION_CD, dbImageFile.locationCd);
		values.put(COL_WEATHER, dbImageFile.weather);
		values.put(COL_LASTUPDATE, dbImageFile.lastUpdate);

		SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();

		// イメージの情報を登録
		db.insertOrThrow(TABLE_NAME, null, values);
	}

	/**
	 *
	 * @param context
	 * @param filePath
	 * @param sdCardCid
	 * @param fileType
	 * @param fileComment
	 * @param fileWidth
	 * @param fileHeight
	 * @param fileDate
	 * @param fileTime
	 * @param fileLat
	 * @param fileLng
	 * @param location
	 * @param locationCd
	 * @param weather
	 * @param lastUpdate
	 */
	public static void insertImage(Context context, String filePath,
				String sdCardCid, int fileType, String fileComment, int fileWidth, int fileHeight,
				String fileDate, String fileTime, String fileLat, String fileLng,
				String location, String locationCd, String weather, String lastUpdate) {
		// Form without a duration: it passes 0.0, so rows inserted through it always store a
		// duration of 0.
		insertImage(context, filePath, sdCardCid,
				fileType, fileComment, fileWidth, fileHeight, 0.0,
				fileDate, fileTime, fileLat, fileLng, location, locationCd, weather, lastUpdate);
	}

	/**
	 * Field-by-field insert that stores each argument in its column; the int fileType always
	 * satisfies the NOT NULL rule, but null filePath or lastUpdate values make the insert throw.
	 */
	public static void insertImage(Context context, String filePath, String sdCardCid,
			int fileType, String fileComment, int fileWidth, int fileHeight, double duration,
			String fileDate, String fileTime, String fileLat, String fileLng,
			String location, String locationCd, String weather, String lastUpdate) {
        // 登録情報の設定
		ContentValues values = new ContentValues();
		values.put(COL_SDCARDCID, sdCardCid);
		values.put(COL_FILEPATH, filePath);
		values.put(COL_FILETYPE, fileType);
		values.put(COL_FILECOMMENT, fileComment);
		values.put(COL_FILEWIDTH, fileWidth);
		values.put(COL_FILEHEIGHT, fileHeight);
		values.put(COL_DURATION, duration);
		values.put(COL_FILEDATE, fileDate);
		values.put(COL_FILETIME, fileTime);
		values.put(COL_FILELAT, fileLat);
		values.put(COL_FILELNG, fileLng);
		values.put(COL_LOCATION, location);
		values.put(COL_LOCATION_CD, locationCd);
		values.put(COL_WEATHER, weather);
		values.put(COL_LASTUPDATE, lastUpdate);

		// イメージの情報を登録
		SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
		db.insertOrThrow(TABLE_NAME, null, values);
	}


	/**
	 *
	 * @param context
	 * @param filePath
	 * @param sdCardCid
	 * @return
	 */
	public static boolean deleteImage(Context context, String filePath, String sdCardCid) {
		// Deletes the rows whose path and card id both equal the arguments and returns true only
		// if at least one row went; a path not stored on that card returns false.
		boolean deleted = false;

		// 削除条件の設定
		String whereClause = COL_FILEPATH + " = ? "
								+ " AND " + COL_SDCARDCID + " = ? ";
		// 削除
		SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
		if (db.delete(TABLE_NAME, whereClause, new String[] { filePath, sdCardCid }) > 0) {
			deleted = true;
		}
		return deleted;
	}

	/**
	 *
	 * @param context
	 * @param filePath
	 * @param sdCardCid
	 * @return
	 */
	public static boolean deleteWebviewImage(Context context, String filePath, String sdCardCid) {
		// Like deleteImage, but the path is matched as a prefix through LIKE, so more than one row
		// can be removed.
		boolean deleted = false;

		// 削除条件の設定
		String whereClause = COL_FILEPATH + " like ? "
				+ " AND " + COL_SDCARDCID + " = ? ";
		// 削除
		SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
		// The "%" appended after filePath makes the match a prefix match: for "/a/b" rows with
		// paths "/a/b", "/a/b.jpg" and "/a/bc/x.jpg" on this card are all deleted.
		if (db.delete(TABLE_NAME, whereClause, new String[] { filePath + "%", sdCardCid }) > 0) {
			deleted = true;
		}
		return deleted;
	}

	/**
	 *
	 * @param context
	 * @param sdCardCid
	 * @return
	 */
	public static List<DbImageFile> getAllImage(Context context, String sdCardCid) {
		// Reads every row whose sdCardCid equals the argument; the query has no ORDER BY, so the
		// list order is whatever SQLite returns.
		String strWhere = COL_SDCARDCID + " = ?";
		String where[] = { sdCardCid };
		List<DbImageFile> imageList = new ArrayList<DbImageFile>();
		SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, strWhere, where, null, null, null);
		try {
			// With no matching rows the loop is skipped and an empty list is returned, never null.
			if (cursor.moveToFirst()) {
				// Column indexes are looked up once before the loop and reused for every row.
				int idIdx = cursor.getColumnIndex(COL_ID);
				int filepathIdx = cursor.getColumnIndex(COL_FILEPATH);
				int sdcardcidIdx = cursor.getColumnIndex(COL_SDCARDCID);
				int filetypeIdx = cursor.getColumnIndex(COL_FILETYPE);
				int filecommentIdx = cursor.getColumnIndex(COL_FILECOMMENT);
				int filewidthIdx = cursor.getColumnIndex(COL_FILEWIDTH);
				int fileheightIdx = cursor.getColumnIndex(COL_FILEHEIGHT);
				int filedurationIdx = cursor.getColumnIndex(COL_DURATION);
				int filedateIdx = cursor.getColumnIndex(COL_FILEDATE);
				int filetimeIdx = cursor.getColumnIndex(COL_FILETIME);
				int filelatIdx = cursor.getColumnIndex(COL_FILELAT);
				int filelngIdx = cursor.getColumnIndex(COL_FILELNG);
				int locationIdx = cursor.getColumnIndex(COL_LOCATION);
				int locationcdIdx = cursor.getColumnIndex(COL_LOCATION_CD);
				int weatherIdx = cursor.getColumnIndex(COL_WEATHER);
				int lastupdateIdx = cursor.getColumnIndex(COL_LASTUPDATE);

				// The row's fields are passed to the DbImageFile constructor in the order id,
				// path, card id, type, comment, width, height, duration, date, time, lat, lng,
				// location, location code, weather, lastupdate.
				do {
					// 行データの生成
					DbImageFile image = new DbImageFile(
							cursor.getInt(idIdx),
							cursor.getString(filepathIdx),
							cursor.getString(sdcardcidIdx),
							cursor.getInt(filetypeIdx),
							cursor.getString(filecommentIdx),
							cursor.getInt(filewidthIdx),
							cursor.getInt(fileheightIdx),
							cursor.getDouble(filedurationIdx),
							cursor.getString(filedateIdx),
							cursor.getString(filetimeIdx),
							cursor.getString(filelatIdx),
							cursor.getString(filelngIdx),
							cursor.getString(locationIdx),
							cursor.getString(locationcdIdx),
							cursor.getString(weatherIdx),
							cursor.getString(lastupdateIdx));
					imageList.add(image);
				} while (cursor.moveToNext());
			}
		} finally {
			// The cursor is closed whether the loop ends normally or throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return imageList;
	}

	/**
	 * フォルダ直下の画像のパスを1件取得
	 *
	 * @param context
	 *
	 * @param sdCardCid
	 *
	 * @param folderpath
	 *
	 */
	public static String getFolderImageThumbnailPath(Context context, String sdCardCid, String folderpath) {
		// Finds one file that sits directly inside the folder: the path must contain "folder/" but
		// must not contain "folder/" followed later by another "/".
		String strWhere = COL_SDCARDCID + " = ? "
				+ "AND " + COL_FILEPATH + " like ? AND " + COL_FILEPATH + " not like ? ";
		// For folderpath "/DCIM/100", "/DCIM/100/a.jpg" matches the first pattern and not the
		// second, so it qualifies; "/DCIM/100/sub/b.jpg" matches both and is excluded.
		String where[] = { sdCardCid, "%" + folderpath + "/%", "%" + folderpath + "/%/%" };
		SQLiteDatabase db = DBOpenHelper.getInstance(context).getReadableDatabase();
		// The limit "1" returns at most one row, and with no ORDER BY which qualifying file comes
		// back is left to SQLite.
		Cursor c = db.query(TABLE_NAME, new String[] { COL_FILEPATH }, strWhere, where, null, null, null, "1");

		// Stays null when no file lies directly in the folder on this card.
		String imagePath = null;
		try {
			if (c.moveToFirst()) {
				imagePath = c.getString(0);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return imagePath;
	}

	/**
	 * 撮影日の年が5桁になっている場合、DBを修正
	 *
	 * @param context
	 */
	public static void correctImageDateTime(Context context) {
		// Repairs rows whose date has a five-digit year: each is parsed, its time value divided by
		// 1000, and the date and time columns rewritten.
		SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
		String strWhere = COL_FILEDATE + " like ?";
		// Each "_" matches one character, so the pattern matches a date whose sixth character is
		// ":": "12345:01:02" matches, while "2023:01:02" does not because its sixth character is
		// "0".
		String[] where = { "_____:%" };

		// The rows are read before the transaction begins; the updates below run between
		// beginTransaction and endTransaction on this thread.
		Cursor c = db.query(TABLE_NAME, null, strWhere, where, null, null, null);
		if (c == null) {
			return;
		}
		// The five-letter year pattern lets the stored five-digit year be parsed; the output
		// formats below use a four-digit year.
		String dateTimeFormat = "yyyyy:MM:dd HH:mm:ss";
		// The query is not filtered by card, but each update below is, so only rows carrying this
		// stored card id are rewritten.
		String sdCardCID = SharedPreferencesHelper.getSdCardCID(context);
		try {
			db.beginTransaction();

			int filePathIdx = c.getColumnIndex(COL_FILEPATH);
			int fileDateIdx = c.getColumnIndex(COL_FILEDATE);
			int fileTimeIdx = c.getColumnIndex(COL_FILETIME);

			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy:MM:dd",
					Locale.US);
			SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss",
					Locale.US);
			// A fresh cursor is positioned before the first row, so moveToNext starts with the
			// first row and visits every matched row.
			while (c.moveToNext()) {
				String filePath = c.getString(filePathIdx);
				String fileDate = c.getString(fileDateIdx);
				String fileTime = c.getString(fileTimeIdx);

				// Joins date and time with one space to fit the "yyyyy:MM:dd HH:mm:ss" pattern.
				String tempDate = TextUtils.concat(fileDate, " ", fileTime).toString();

				// 変換（1000倍で保存された時刻を元に戻す）
				Date date = DateUtil.toDate(tempDate, dateTimeFormat);
				// Divides the parsed epoch milliseconds by 1000, turning a time that was stored
				// 1000 times too large back into the real moment.
				date.setTime(date.getTime() / 1000L);

				// The corrected moment is written out as "yyyy:MM:dd" and "HH:mm:ss" with
				// Locale.US, so the digits and separators do not depend on the device locale.
				fileDate = sdfDate.format(date);
				fileTime = sdfTime.format(date);

				// 更新
				updateImageDateTime(context, filePath, sdCardCID, fileDate,
						fileTime, String.valueOf(System.currentTimeMillis()));
			}
			// Reached only if every row was converted without an exception; otherwise
			// endTransaction in the finally block rolls back.
			db.setTransactionSuccessful();
		} finally {
			if (c != null) {
				c.close();
			}
			// The cursor is closed before the transaction ends.
			db.endTransaction();
		}

	}

	/**
	 *
	 * @param context
	 * @param sdCardCid
	 * @param folderpath
	 * @return
	 */
	public static List<DbImageFile> getFolderImage(Context context, String sdCardCid, String folderpath) {
		// Returns files anywhere under the folder, at any depth, since only "folder/" has to occur
		// somewhere in the path.
		String strWhere = COL_SDCARDCID + " = ? "
				+ "AND " + COL_FILEPATH + " like ?";
		// The leading "%" also matches paths where "folder/" appears after other directories, such
		// as "/x/DCIM/100/a.jpg" for folderpath "/DCIM/100".
		String where[] = { sdCardCid, "%" + folderpath + "/%" };
		List<DbImageFile> imageList = new ArrayList<DbImageFile>();
		// Collects the paths already added so that each path appears at most once in the result.
		HashSet<String> imagePath = new HashSet<String>();
		SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, strWhere, where, null, null, null);

		try {
			if (cursor.moveToFirst()) {
				int idIdx = cursor.getColumnIndex(COL_ID);
				int filepathIdx = cursor.getColumnIndex(COL_FILEPATH);
				int sdcardcidIdx = cursor.getColumnIndex(COL_SDCARDCID);
				int filetypeIdx = cursor.getColumnIndex(COL_FILETYPE);
				int filecommentIdx = cursor.getColumnIndex(COL_FILECOMMENT);
				int filewidthIdx = cursor.getColumnIndex(COL_FILEWIDTH);
				int fileheightIdx = cursor.getColumnIndex(COL_FILEHEIGHT);
				int filedurationIdx = cursor.getColumnIndex(COL_DURATION);
				int filedateIdx = cursor.getColumnIndex(COL_FILEDATE);
				int filetimeIdx = cursor.getColumnIndex(COL_FILETIME);
				int filelatIdx = cursor.getColumnIndex(COL_FILELAT);
				int filelngIdx = cursor.getColumnIndex(COL_FILELNG);
				int locationIdx = cursor.getColumnIndex(COL_LOCATION);
				int locationcdIdx = cursor.getColumnIndex(COL_LOCATION_CD);
				int weatherIdx = cursor.getColumnIndex(COL_WEATHER);
				int lastupdateIdx = cursor.getColumnIndex(COL_LASTUPDATE);

				do {
					// Set.add returns false for a path that is already present, so only the first
					// row read for each path is kept and later duplicates are skipped.
					boolean isAdd = imagePath.add(cursor.getString(filepathIdx));
					if (isAdd) {
						// 行データの生成
						DbImageFile image = new DbImageFile(
								cursor.getInt(idIdx),
								cursor.getString(filepathIdx),
								cursor.getString(sdcardcidIdx),
								cursor.getInt(filetypeIdx),
								cursor.getString(filecommentIdx),
								cursor.getInt(filewidthIdx),
								cursor.getInt(fileheightIdx),
								cursor.getDouble(filedurationIdx),
								cursor.getString(filedateIdx),
								cursor.getString(filetimeIdx),
								cursor.getString(filelatIdx),
								cursor.getString(filelngIdx),
								cursor.getString(locationIdx),
								cursor.getString(locationcdIdx),
								cursor.getString(weatherIdx),
								cursor.getString(lastupdateIdx));
						imageList.add(image);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Empty list, never null, when nothing under the folder is stored for this card.
		return imageList;
	}

	/**
	 *
	 * @param context
	 * @param filePath
	 * @param sdCardCid
	 * @return
	 */
	public static DbImageFile getImage(Context context, String filePath, String sdCardCid) {
		// Looks up a row by exact path and card id and returns the first one read, or null when
		// none matches.
		String strWhere = COL_FILEPATH + " = ? AND " + COL_SDCARDCID + " = ?";
		String where[] = { filePath, sdCardCid };
		SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();

		Cursor c = db.query(TABLE_NAME, null, strWhere, where, null, null, null);
		try {
			// If several rows share the path and card id, only the first one read is returned.
			if (c.moveToFirst()) {
				// 行データの生成
				DbImageFile image = new DbImageFile(
						c.getInt(c.getColumnIndex(COL_ID)),
						c.getString(c.getColumnIndex(COL_FILEPATH)),
						c.getString(c.getColumnIndex(COL_SDCARDCID)),
						c.getInt(c.getColumnIndex(COL_FILETYPE)),
						c.getString(c.getColumnIndex(COL_FILECOMMENT)),
						c.getInt(c.getColumnIndex(COL_FILEWIDTH)),
						c.getInt(c.getColumnIndex(COL_FILEHEIGHT)),
						c.getDouble(c.getColumnIndex(COL_DURATION)),
						c.getString(c.getColumnIndex(COL_FILEDATE)),
						c.getString(c.getColumnIndex(COL_FILETIME)),
						c.getString(c.getColumnIndex(COL_FILELAT)),
						c.getString(c.getColumnIndex(COL_FILELNG)),
						c.getString(c.getColumnIndex(COL_LOCATION)),
						c.getString(c.getColumnIndex(COL_LOCATION_CD)),
						c.getString(c.getColumnIndex(COL_WEATHER)),
						c.getString(c.getColumnIndex(COL_LASTUPDATE)));
				return image;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * 画像のパス及び名前を変更
	 *
	 * @param context
	 * @param oldFilePath
	 * @param sdCardCid
	 * @param newFilePath
	 * @param updateDate
	 */
	public static void updateImagePath(Context context, String oldFilePath, String sdCardCid, String newFilePath,
					String updateDate) {
		// 更新情報の設定
		ContentValues values = new ContentValues();
		// Changes the path of every row on the card whose path equals oldFilePath; the caller
		// supplies the lastupdate value.
		values.put(COL_FILEPATH, newFilePath);
		values.put(COL_LASTUPDATE, updateDate);

		String strWhere = COL_FILEPATH + " = ? "
				+ " AND " + COL_SDCARDCID + " = ? ";
		// 更新
		SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
		// No error is raised and nothing changes when no row matches.
		db.update(TABLE_NAME, values, strWhere, new String[] { oldFilePath, sdCardCid });
	}

	/**
	 * 画像のコメント更新
	 *
	 * @param context
	 * @param filePath
	 * @param sdCardCid
	 * @param fileComment
	 * @param updateDate
	 */
	public static void updateImageComment(Context context, String filePath, String sdCardCid, String fileComment,
					String updateDate) {
		// 更新情報の設定
		ContentValues values = new ContentValues();
		// Overwrites only the comment and lastupdate; the other columns stay as they were.
		values.put(COL_FILECOMMENT, fileComment);
		values.put(COL_LASTUPDATE, updateDate);

		String strWhere = COL_FILEPATH + " = ? "
				+ " AND " + COL_SDCARDCID + " = ? ";
		// 更新
		SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
		db.update(TABLE_NAME, values, strWhere, new String[] { filePath, sdCardCid });
	}

	/**
	 * 画像の撮影日・時間を修正
	 *
	 * @param context
	 * @param filePath
	 * @param sdCardCid
	 * @param fileDate
	 * @param fileTime
	 * @param updateDate
	 */
	public static void updateImageDateTime(Context context, String filePath, String sdCardCid,
			String fileDate, String fileTime, String updateDate) {
		// 更新情報の設定
		ContentValues values = new ContentValues();
		// Writes the date and time strings exactly as given; correctImageDateTime calls this
		// method for each row it repairs.
		values.put(COL_FILEDATE, fileDate);
		values.put(COL_FILETIME, fileTime);
		values.put(COL_LASTUPDATE, updateDate);

		String strWhere = COL_FILEPATH + " = ? "
				+ " AND " + COL_SDCARDCID + " = ? ";
		// 更新
		SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
		db.update(TABLE_NAME, values, strWhere, new String[] { filePath, sdCardCid });
	}

	/**
	 * 画像の位置(緯度、経度)を更新
	 *
	 * @param context
	 * @param filePath
	 * @param fileLat
	 * @param fileLng
	 * @param updateDate
	 */
	public static void updateImageLatLng(Context context, String filePath, String sdCardCid,
					String fileLat, String fileLng, String updateDate) {
		// 更新情報の設定
		ContentValues values = new ContentValues();
		// Latitude and longitude are stored as text, in whatever form the caller passes.
		values.put(COL_FILELAT, fileLat);
		values.put(COL_FILELNG, fileLng);
		values.put(COL_LASTUPDATE, updateDate);

		String strWhere = COL_FILEPATH + " = ? "
				+ " AND " + COL_SDCARDCID + " = ? ";
		// 更新
		SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
		db.update(TABLE_NAME, values, strWhere, new String[] { filePath, sdCardCid });
	}

	/**
	 * 画像の天気を更新
	 *
	 * @param context
	 * @param filePath
	 * @param weather
	 * @param updateDate
	 */
	public static void updateImageWeather(Context context, String filePath, String sdCardCid,
					String weather, String updateDate) {
		// 更新情報の設定
		ContentValues values = new ContentValues();
		// Replaces the stored weather value and the update time of the matching rows.
		values.put(COL_WEATHER, weather);
		values.put(COL_LASTUPDATE, updateDate);

		String strWhere = COL_FILEPATH + " = ? "
				+ " AND " + COL_SDCARDCID + " = ? ";
		// 更新
		SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
		db.update(TABLE_NAME, values, strWhere, new String[] { filePath, sdCardCid });
	}

	/**
	 * 画像の位置情報更新
	 *
	 * @param context
	 * @param filePath
	 * @param location
	 * @param updateDate
	 */
	public static void updateImageLocation(Context context, String filePath, String sdCardCid,
					String location, String updateDate) {
		// 更新情報の設定
		ContentValues values = new ContentValues();
		// Replaces the stored location text and the update time of the matching rows.
		values.put(COL_LOCATION, location);
		values.put(COL_LASTUPDATE, updateDate);

		String strWhere = COL_FILEPATH + " = ? "
				+ " AND " + COL_SDCARDCID + " = ? ";
		// 更新
		SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
		db.update(TABLE_NAME, values, strWhere, new String[] { filePath, sdCardCid });
	}

	/**
	 * 画像の位置情報(コード)を更新
	 *
	 * @param context
	 * @param filePath
	 * @param locationCd
	 * @param updateDate
	 */
	public static void updateImageLocationCd(Context context, String filePath, String sdCardCid,
					String locationCd, String updateDate) {
		// 更新情報の設定
		ContentValues values = new ContentValues();
		// Replaces the stored location code and the update time of the matching rows.
		values.put(COL_LOCATION_CD, locationCd);
		values.put(COL_LASTUPDATE, updateDate);

		String strWhere = COL_FILEPATH + " = ? "
				+ " AND " + COL_SDCARDCID + " = ? ";
		// 更新
		SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
		db.update(TABLE_NAME, values, strWhere, new String[] { filePath, sdCardCid });
	}

	/**
	 * すべてのデータを削除
	 *
	 * @param context
	 * @return
	 */
	public static boolean deleteAllImage(Context context) {
		// Removes every row of every card; true only if delete reports more than zero rows, so an
		// empty table gives false.
		boolean deleted = false;

		// 削除
		SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
		// A null WHERE clause and null arguments apply the delete to the whole table.
		if (db.delete(TABLE_NAME, null, null) > 0) {
			deleted = true;
		}
		return deleted;
	}
}
