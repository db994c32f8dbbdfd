/*
 * Creates and migrates the app's SQLite database: a skin table built from the column constants,
 * plus album, image and notification_activities tables with two indexes on image. getInstance
 * hands out one shared helper. The SQLiteOpenHelper base calls onCreate when the database file is
 * new and onUpgrade when the stored version is below DATABASE_VERSION, so the two methods must end
 * in the same schema.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ds.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * データーベースヘルパークラス
 *
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "cameran_album.db";
	/**
	 * Raising this makes the platform call onUpgrade on existing databases, so each new schema
	 * step needs a guarded block there and the same change in onCreate.
	 */
	public static final int DATABASE_VERSION = 4;

	public static final String SKIN_TABLE_NAME = "skin";

	// データベースに持つカラムの定義
	public static final String SKIN_COL_SKIN_ID = "skin_id";
	public static final String SKIN_COL_IS_MARKED_AS_NEW = "isMarkedAsNew";
	public static final String SKIN_COL_NEEDS_DOWNLOAD = "needsDownload";
	public static final String SKIN_COL_NEEDS_UNLOCK = "needsUnlock";
	public static final String SKIN_COL_NEEDS_DECOMP = "needsDecomp";
	public static final String SKIN_COL_RESOURCE_PROPERTIES = "resourceProperties";
	public static final String SKIN_COL_API_PROPERTIES = "apiProperties";
	public static final String SKIN_COL_NEW_BADGE_VERSION = "newBadgeVersion";
	public static final String SKIN_COL_SKIN_LAST_UPDATE = "skinLastUpdate";
	public static final String SKIN_COL_SORT_RANK = "sortRank";

	/**
	 * Only skin_id comes from its constant; the other column names are literal text and must be
	 * kept matching the constants above by hand. The four flags default to 1, and sortRank has no
	 * default, so every insert must supply it.
	 */
	public static final String CREATE_SKIN_TABLE = "CREATE TABLE " + SKIN_TABLE_NAME + " ( " + SKIN_COL_SKIN_ID
			+ " TEXT PRIMARY KEY " + ",isMarkedAsNew INTEGER NOT NULL DEFAULT 1 " + ",needsDownload INTEGER NOT NULL DEFAULT 1 "
			+ ",needsUnlock INTEGER NOT NULL DEFAULT 1 " + ",needsDecomp INTEGER NOT NULL DEFAULT 1 "
			+ ",resourceProperties TEXT" + ",apiProperties TEXT " + ",newBadgeVersion TEXT "
			+ ",skinLastUpdate TEXT " + ",sortRank INTEGER  NOT NULL"
			+ ")";

	private static DBOpenHelper helper = null;

	/**
	 * The helper is created on the first call and that call's Context is kept; Contexts passed on
	 * later calls are ignored.
	 */
	public static DBOpenHelper getInstance(Context athContext) {
		if (helper == null) {
			helper = new DBOpenHelper(athContext);
		}

		return helper;
	}
	
	public DBOpenHelper(Context athContext) {
		super(athContext, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase athDb) {
		// スキンテーブルを作成する sqlを実行する
		athDb.execSQL(CREATE_SKIN_TABLE);
		
		// album and image are created in their current shape, with listMode and duration already
		// present, which onUpgrade adds only to older databases.
		athDb.execSQL("CREATE TABLE album (_id INTEGER PRIMARY KEY AUTOINCREMENT,sdCardCid TEXT,folderPath TEXT NOT NULL,folderName TEXT NOT NULL,photoNum INTEGER NOT NULL,tagColor INTEGER DEFAULT 1,skinId TEXT,thumbnailPath TEXT,sortIndex INTEGER NOT NULL,listMode INTEGER DEFAULT 0,albumType INTEGER NOT NULL,lastupdate TEXT NOT NULL);");
		athDb.execSQL("CREATE TABLE image (_id INTEGER PRIMARY KEY AUTOINCREMENT,sdCardCid TEXT,filePath TEXT NOT NULL,fileType INTEGER NOT NULL,fileComment TEXT,fileWidth INTEGER,fileHeight INTEGER,duration REAL,fileDate TEXT,fileTime TEXT,fileLat TEXT,fileLng TEXT,location TEXT,locationCd TEXT,weather TEXT,lastupdate TEXT NOT NULL);");
		athDb.execSQL( "CREATE INDEX idx_filePath ON image (filePath)");
		athDb.execSQL( "CREATE INDEX idx_fileDate ON image (fileDate)");
		
		athDb.execSQL("CREATE TABLE notification_activities (_id TEXT PRIMARY KEY,newsType TEXT,newsDesc TEXT,newsDetail TEXT,shareId TEXT,albumId TEXT,photoId TEXT,skinId TEXT,datetime TEXT,createDatetime TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase athDb, int athOldVersion, int athNewVersion) {
        if (athOldVersion < athNewVersion){
            // The steps run in ascending order and add up: a version 2 database skips this block,
            // then gains listMode, idx_fileDate and the duration column, reaching version 4.
            if (athOldVersion < 2){
                athDb.execSQL( "CREATE INDEX idx_filePath ON image (filePath)");
            }
            if (athOldVersion < 3){
                athDb.execSQL( "alter table album add listMode INTEGER DEFAULT 0");
            }
            if(athOldVersion < 4) {
                athDb.execSQL( "CREATE INDEX idx_fileDate ON image (fileDate)");
                athDb.execSQL( "ALTER TABLE image ADD duration REAL");
            }
        }
	}

}
