/*
 * Stores and reads the folders added to the camera album screen, as rows of one SQLite table that
 * are matched in practice by the pair of SD card id and folder path. Every method gets the
 * writable database from the DBOpenHelper singleton and then runs one parameterised query, insert,
 * update or delete, or a loop of them. Readers turn rows into DbAddedAlbum objects and close their
 * cursor in a finally block. Each updater also writes lastupdate, either the current time in
 * milliseconds as text or a value the caller passes in. The batch updaters join a transaction that
 * the calling thread already holds, or open and commit their own.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ds;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import jp.co.solnevan.mtl.cameranalbum.android.ds.db.DBOpenHelper;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;

/**
 * Holds no instance state; every member is static, so callers share only the database behind
 * DBOpenHelper, and calls from different threads are serialised only as far as SQLiteDatabase
 * itself does so.
 */
public class DaoAddedAlbum
{
    static final String DATABASE_NAME = "cameran_album.db";

    static final int DATABASE_VERSION = 1;

    public static final String TABLE_NAME = "album";

    /**
     * _id is the AUTOINCREMENT primary key. The column names below are used both in the CREATE and
     * ALTER statements and in every selection, insert and update in this class.
     */
    public static final String COL_ID = "_id";

    /**
     * Scopes every lookup here. Together with folderPath it forms the pair that all single-album
     * reads and updates match on, but the schema declares no unique constraint on that pair, so
     * several rows can share it.
     */
    public static final String COL_SDCARDCID = "sdCardCid";

    public static final String COL_FOLDERPATH = "folderPath";

    public static final String COL_FOLDERNAME = "folderName";

    public static final String COL_PHOTONUM = "photoNum";

    public static final String COL_SKINID = "skinId";

    public static final String COL_THUMBNAILPATH = "thumbnailPath";

    /**
     * The schema default is 1, but both insert methods always supply a value, so the default
     * applies only to rows written elsewhere.
     */
    public static final String COL_TAG_COLOR = "tagColor";

    public static final String COL_SORTINDEX = "sortIndex";

    /**
     * A NOT NULL integer. The three-argument getAllAlbum filters on it and updateAlbumProperty
     * rewrites it.
     */
    public static final String COL_ALBUMTYPE = "albumType";

    /**
     * Declared as TEXT NOT NULL. The writers here store the decimal string of
     * System.currentTimeMillis() or whatever text the caller hands in, so comparing values as text
     * is not the same as comparing them as numbers.
     */
    public static final String COL_LASTUPDATE = "lastupdate";

    /**
     * Neither insert method puts this column, so new rows get the schema default 0 until
     * updateAlbumListMode changes it. DbAddedAlbum as built here does not carry it, and only
     * getAlbumListMode reads it.
     */
    public static final String COL_LISTMODE = "listMode";

    //@formatter:off
    public static final String CREATE_ADDED_ALBUM_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COL_SDCARDCID + " TEXT,"
            + COL_FOLDERPATH + " TEXT NOT NULL,"
            + COL_FOLDERNAME + " TEXT NOT NULL,"
            + COL_PHOTONUM + " INTEGER NOT NULL,"
            + COL_TAG_COLOR + " INTEGER DEFAULT 1,"
            + COL_SKINID + " TEXT,"
            + COL_THUMBNAILPATH + " TEXT,"
            + COL_SORTINDEX + " INTEGER NOT NULL,"
            + COL_LISTMODE + " INTEGER DEFAULT 0,"
            + COL_ALBUMTYPE + " INTEGER NOT NULL,"
            + COL_LASTUPDATE + " TEXT NOT NULL" + ");";

    /**
     *  アルバムリストのタイプカラムを追加
     */
    public static final String ALTER_ALBMUM_LIST_MODE = "alter table " + TABLE_NAME + " add "
            + COL_LISTMODE + " INTEGER DEFAULT 0" ;
    //@formatter:on

    /**
     * 全てのアルバムを削除する
     * 
     * @param context コンテキスト
     * @return 1件以上削除できた場合true
     */
    public static boolean deleteAllAlbum(Context context)
    {
        // Passes no where clause, so rows for every SD card are removed. The result is false when
        // the table was already empty.
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
        int rows = db.delete(TABLE_NAME, null, null);
        return rows > 0;
    }

    /**
     * 指定されたアルバムを削除する
     * 
     * @param context コンテキスト
     * @param sdCardCid SDカードユニークID
     * @param folderPath フォルダパス
     * @return 1件以上削除できた場合true
     */
    public static boolean deleteAlbum(Context context, String sdCardCid, String folderPath)
    {
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
        // Removes every row that matches the path and card pair, duplicates included. The argument
        // array follows the placeholder order: folder path first, then card id.
        int rows = db.delete(TABLE_NAME, COL_FOLDERPATH + " = ? " + " AND "
                + COL_SDCARDCID + " = ?", new String[] {
                folderPath, sdCardCid
        });

        return rows > 0;
    }

    /**
     * レコード件数取得
     * 
     * @param context コンテキスト
     * @param sdCardCid SDカードユニークID
     * @return レコード件数
     */
    public static int getRecordCount(Context context, String sdCardCid)
    {
        // Stays 0 only if the cursor has no first row; an aggregate query normally yields one row
        // even when nothing matches, and that row then holds 0.
        int count = 0;
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();

        Cursor c = null;
        try
        {
            // count(_id) counts every row for the card, duplicate folder paths included, so the
            // result can exceed the size of the list that getAllAlbum returns for the same card.
            String COUNT = "count(" + DaoAddedAlbum.COL_ID + ")";
            String SELECTION = CommonUtils.concat(DaoAddedAlbum.COL_SDCARDCID, " = ?");
            c = db.query(DaoAddedAlbum.TABLE_NAME, new String[] {
                COUNT
            }, SELECTION, new String[] {
                sdCardCid
            }, null, null, null);

            if (c.moveToFirst())
            {
                count = c.getInt(0);
            }
        }
        finally
        {
            // SQLiteDatabase#close呼ぶ前にはかならずClose(鉄則)
            if (c != null)
            {
                c.close();
            }
        }
        return count;
    }

    /**
     * カメラアルバム画面で追加された全てのアルバムを取得する
     * 
     * @param context コンテキスト
     * @param sdCardCid SDカードユニークID
     * @return List<DbAddedAlbum>
     */
    public static List<DbAddedAlbum> getAllAlbum(Context context, String sdCardCid)
    {
        // Built fresh on each call and returned to the caller; it is empty, not null, when the
        // card has no rows.
        List<DbAddedAlbum> list = new ArrayList<DbAddedAlbum>();
        // Remembers the folder paths already emitted, so that only the first row seen for each
        // path becomes a DbAddedAlbum.
        HashSet<String> pathSet = new HashSet<String>();
        String[] ARG_ARRAY = new String[] {
            sdCardCid
        };

        String selection;
        String order;
        selection = COL_SDCARDCID + " = ?";
        // Ascending sortIndex fixes the list order and also decides which duplicate survives the
        // path check below: the copy with the lowest sortIndex wins.
        order = COL_SORTINDEX + " ASC";

        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
        // The query runs before the try, so if it throws there is no cursor to close; once it
        // returns, the finally block closes the cursor on every path.
        Cursor c = db.query(TABLE_NAME, null, selection, ARG_ARRAY, null, null, order);
        try
        {
            if (c.moveToFirst())
            {
                // Column positions are looked up once before the loop, not once per row. A column
                // missing from the result would give -1 here and fail on the first getter.
                int colId = c.getColumnIndex(COL_ID);
                int colSdcardcid = c.getColumnIndex(COL_SDCARDCID);
                int colFolderpath = c.getColumnIndex(COL_FOLDERPATH);
                int colFoldername = c.getColumnIndex(COL_FOLDERNAME);
                int colPhotonum = c.getColumnIndex(COL_PHOTONUM);
                int colSkinid = c.getColumnIndex(COL_SKINID);
                int colThumbnailpath = c.getColumnIndex(COL_THUMBNAILPATH);
                int colTagcolor = c.getColumnIndex(COL_TAG_COLOR);
                int colSortindex = c.getColumnIndex(COL_SORTINDEX);
                int colAlbumtype = c.getColumnIndex(COL_ALBUMTYPE);
                int colLastupdate = c.getColumnIndex(COL_LASTUPDATE);

                // Rows arrive sorted by sortIndex. For rows (0,/a), (1,/b), (2,/a), the set
                // accepts /a and /b and rejects the second /a, so the list has two elements and
                // keeps the /a row with index 0.
                do
                {
                    // 同じフォルダパスは最初の1件だけ追加する
                    if (pathSet.add(c.getString(colFolderpath)))
                    {
                        // The constructor arguments follow the column order of the table minus
                        // listMode, which is not read here.
                        DbAddedAlbum rs = new DbAddedAlbum(
                                c.getInt(colId),
                                c.getString(colSdcardcid),
                                c.getString(colFolderpath),
                                c.getString(colFoldername),
                                c.getInt(colPhotonum),
                                c.getString(colSkinid),
                                c.getString(colThumbnailpath),
                                c.getInt(colTagcolor),
                                c.getInt(colSortindex),
                                c.getInt(colAlbumtype),
                                c.getString(colLastupdate));

                        list.add(rs);
                    }
                } while (c.moveToNext());
            }
        }
        finally
        {
            // SQLiteDatabase#close呼ぶ前にはかならずClose(鉄則)
            if (c != null)
            {
                c.close();
            }
        }

        return list;
    }

    /**
     * カメラアルバム画面で追加された指定アルバムタイプの全てのアルバムを取得する
     * 
     * @param context コンテキスト
     * @param sdCardCid SDカードユニークID
     * @param property アルバムタイプ
     * @return List<DbAddedAlbum>
     */
    public static List<DbAddedAlbum> getAllAlbum(Context context, String sdCardCid,
            String property)
    {
        List<DbAddedAlbum> list = new ArrayList<DbAddedAlbum>();
        HashSet<String> pathSet = new HashSet<String>();
        // property is bound as a string against the INTEGER albumType column. SQLite applies the
        // column's numeric affinity to the bound text, so "2" matches a stored 2.
        String[] ARG_ARRAY = new String[] {
                sdCardCid, property
        };
        String selection;
        String order;
        // Both conditions must hold, so only rows of the given type on the given card are
        // considered before any duplicates are removed.
        selection = COL_SDCARDCID + " = ? AND " + COL_ALBUMTYPE + " = ?";
        order = COL_SORTINDEX + " ASC";

        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
        Cursor c = db.query(TABLE_NAME, null, selection, ARG_ARRAY, null, null, order);
        try
        {
            if (c.moveToFirst())
            {
                int colId = c.getColumnIndex(COL_ID);
                int colSdcardcid = c.getColumnIndex(COL_SDCARDCID);
                int colFolderpath = c.getColumnIndex(COL_FOLDERPATH);
                int colFoldername = c.getColumnIndex(COL_FOLDERNAME);
                int colPhotonum = c.getColumnIndex(COL_PHOTONUM);
                int colSkinid = c.getColumnIndex(COL_SKINID);
                int colThumbnailpath = c.getColumnIndex(COL_THUMBNAILPATH);
                int colTagcolor = c.getColumnIndex(COL_TAG_COLOR);
                int colSortindex = c.getColumnIndex(COL_SORTINDEX);
                int colAlbumtype = c.getColumnIndex(COL_ALBUMTYPE);
                int colLastupdate = c.getColumnIndex(COL_LASTUPDATE);

                // Duplicates are removed only among rows of the requested type. A path whose
                // lower-sortIndex copy has another type still appears here through a copy that
                // does match.
                do
                {
                    // 同じフォルダパスは最初の1件だけ追加する
                    if (pathSet.add(c.getString(colFolderpath)))
                    {
                        DbAddedAlbum rs = new DbAddedAlbum(
                                c.getInt(colId),
                                c.getString(colSdcardcid),
                                c.getString(colFolderpath),
                                c.getString(colFoldername),
                                c.getInt(colPhotonum),
                                c.getString(colSkinid),
                                c.getString(colThumbnailpath),
                                c.getInt(colTagcolor),
                                c.getInt(colSortindex),
                                c.getInt(colAlbumtype),
                                c.getString(colLastupdate));

                        list.add(rs);
                    }
                } while (c.moveToNext());
            }
        }
        finally
        {
            // SQLiteDatabase#close呼ぶ前にはかならずClose(鉄則)
            if (c != null)
            {
                c.close();
            }
        }

        return list;
    }

    /**
     * カメラアルバム画面で追加された指定アルバムを取得する
     * 
     * @param context コンテキスト
     * @param sdCardCid SDカードユニークID
     * @param folderPath フォルダパス
     * @return DbAddedAlbum 見つからない場合null
     */
    public static DbAddedAlbum getAlbum(Context context, String sdCardCid, String folderPath)
    {
        // Stays null when no row matches, which is the documented "not found" result.
        DbAddedAlbum rs = null;
        String[] ARG_ARRAY = new String[] {
                folderPath, sdCardCid
        };
        String selection;
        selection = COL_FOLDERPATH + " = ? AND " + COL_SDCARDCID + " = ?";
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
        Cursor c = null;
        try
        {
            // No ORDER BY is given, so when several rows share the pair, which one moveToFirst
            // lands on is not fixed by this query.
            c = db.query(TABLE_NAME, null, selection, ARG_ARRAY, null, null, null);
            if (c.moveToFirst())
            {
                // Looks up each column index per getter call; only the first row is read, so the
                // extra lookups happen once.
                rs = new DbAddedAlbum(
                        c.getInt(c.getColumnIndex(COL_ID)),
                        c.getString(c.getColumnIndex(COL_SDCARDCID)),
                        c.getString(c.getColumnIndex(COL_FOLDERPATH)),
                        c.getString(c.getColumnIndex(COL_FOLDERNAME)),
                        c.getInt(c.getColumnIndex(COL_PHOTONUM)),
                        c.getString(c.getColumnIndex(COL_SKINID)),
                        c.getString(c.getColumnIndex(COL_THUMBNAILPATH)),
                        c.getInt(c.getColumnIndex(COL_TAG_COLOR)),
                        c.getInt(c.getColumnIndex(COL_SORTINDEX)),
                        c.getInt(c.getColumnIndex(COL_ALBUMTYPE)),
                        c.getString(c.getColumnIndex(COL_LASTUPDATE)));
            }
        }
        finally
        {
            // SQLiteDatabase#close呼ぶ前にはかならずClose(鉄則)
            if (c != null)
            {
                c.close();
            }
        }

        return rs;
    }

    /**
     * カメラアルバム画面に追加する
     * 
     * @param context コンテキスト
     * @param sdCardCid SDカードユニークID
     * @param folderPath フォルダパス
     * @param folderName フォルダ名
     * @param photoNum 写真件数
     * @param skinId スキンID
     * @param thumbnailPath サムネイルパス
     * @param tagColor タグ色
     * @param sortIndex 並び順インデックス
     * @param albumType アルバムタイプ
     * @param lastUpdate 最終更新日
     */
    public static void insertAlbum(Context context, String sdCardCid, String folderPath,
            String folderName, int photoNum, String skinId, String thumbnailPath, int tagColor,
            int sortIndex, int albumType, String lastUpdate)
    {
        // Does not check for an existing row with the same path and card, so calling it twice
        // stores two rows that getAllAlbum later collapses to one. listMode is left to its default
        // 0.
        ContentValues cv = new ContentValues();
        cv.put(COL_SDCARDCID, sdCardCid);
        cv.put(COL_FOLDERPATH, folderPath);
        cv.put(COL_FOLDERNAME, folderName);
        cv.put(COL_PHOTONUM, photoNum);
        cv.put(COL_SKINID, skinId);
        cv.put(COL_THUMBNAILPATH, thumbnailPath);
        cv.put(COL_TAG_COLOR, tagColor);
        cv.put(COL_SORTINDEX, sortIndex);
        cv.put(COL_ALBUMTYPE, albumType);
        cv.put(COL_LASTUPDATE, lastUpdate);
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
        // insertOrThrow throws an SQLException, for example when a null folderPath or folderName
        // breaks a NOT NULL column, instead of returning -1 as insert would.
        db.insertOrThrow(TABLE_NAME, null, cv);
    }

    /**
     * カメラアルバム画面の複数アルバムを追加する
     * 
     * @param context コンテキスト
     * @param dbAddedAlbums 追加するアルバム一覧
     */
    public static void insertAlbums(Context context, List<DbAddedAlbum> dbAddedAlbums)
    {
        // Inserts the whole list as one unit: either every album is committed or, on a constraint
        // failure, none of them are.
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
        try
        {
            // Starts its own transaction on each call. It does not first check whether the thread
            // already holds one, unlike the batch updaters below.
            db.beginTransaction();
            for (DbAddedAlbum dbAddedAlbum : dbAddedAlbums)
            {
                ContentValues cv = new ContentValues();
                cv.put(COL_SDCARDCID, dbAddedAlbum.sdCardCid);
                cv.put(COL_FOLDERPATH, dbAddedAlbum.folderPath);
                cv.put(COL_FOLDERNAME, dbAddedAlbum.folderName);
                cv.put(COL_PHOTONUM, dbAddedAlbum.photoNum);
                cv.put(COL_SKINID, dbAddedAlbum.skinId);
                cv.put(COL_THUMBNAILPATH, dbAddedAlbum.thumbnailPath);
                cv.put(COL_TAG_COLOR, dbAddedAlbum.tagColor);
                cv.put(COL_SORTINDEX, dbAddedAlbum.sortIndex);
                cv.put(COL_ALBUMTYPE, dbAddedAlbum.albumType);
                cv.put(COL_LASTUPDATE, dbAddedAlbum.lastUpdate);
                // Any null among the NOT NULL text fields of an element throws here and jumps
                // straight to the catch, skipping setTransactionSuccessful.
                db.insertOrThrow(TABLE_NAME, null, cv);
            }
            // Reached only after every element was inserted; an empty list still reaches it and
            // commits nothing.
            db.setTransactionSuccessful();
        }
        catch (SQLiteConstraintException sce)
        {
            // 制約違反時はコミットせずに終了する
        }
        finally
        {
            // Commits only if setTransactionSuccessful ran, and rolls back otherwise. After a
            // constraint failure the method returns normally with nothing saved, while other
            // SQLExceptions propagate after the rollback.
            db.endTransaction();
        }
    }

    /**
     * Moves albums to new paths on one card. Each map key is a current folderPath and its value is
     * the new one; for example {"/a":"/b"} rewrites every row at /a on that card to /b. It returns
     * true whenever it returns normally, and failures surface as exceptions.
     */
    public static boolean updateAlbumPaths(Context context, String sdCardCid,
            Map<String, String> mapFolderPath)
    {
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
        boolean isTransaction = false;
        boolean isSuccess = false;
        try
        {
            // If this thread already holds the database lock, it is taken to be inside a caller's
            // transaction. In that case this method neither begins, marks nor ends one, and leaves
            // the commit to the caller.
            isTransaction = db.isDbLockedByCurrentThread();

            if (!isTransaction)
            {
                db.beginTransaction();
            }

            // One timestamp is taken before the loop, so every row touched in this call gets the
            // same lastupdate.
            String lastupdate = String.valueOf(System.currentTimeMillis());

            // Entries are applied one by one in the map's iteration order. With chained keys such
            // as /a to /b and /b to /c, a row can move twice if /a is handled before /b.
            Iterator<Entry<String, String>> iter = mapFolderPath.entrySet().iterator();
            while (iter.hasNext())
            {
                Entry<String, String> entry = iter.next();
                ContentValues cv = new ContentValues();
                cv.put(DaoAddedAlbum.COL_FOLDERPATH, entry.getValue());
                cv.put(DaoAddedAlbum.COL_LASTUPDATE, lastupdate);
                String where = DaoAddedAlbum.COL_FOLDERPATH + " = ? "
                        + " AND " + DaoAddedAlbum.COL_SDCARDCID + " = ?";
                // A key with no matching row updates nothing and raises no error. Every duplicate
                // row for the key is rewritten.
                db.update(
                        DaoAddedAlbum.TABLE_NAME,
                        cv,
                        where,
                        new String[] {
                                entry.getKey(), sdCardCid
                        });
            }

            if (!isTransaction)
            {
                db.setTransactionSuccessful();
            }
            // Set only after the loop finishes without throwing, and before the finally block
            // runs.
            isSuccess = true;
        }
        finally
        {
            // Ends only the transaction this call began; ending it while nested inside the
            // caller's transaction would close the caller's transaction level.
            if (!isTransaction)
            {
                db.endTransaction();
            }
        }

        return isSuccess;
    }

    /**
     * Rewrites photoNum for each listed album, matched by its folderPath and the sdCardCid
     * parameter; each album's own sdCardCid field is not consulted. The transaction handling and
     * return value work as in updateAlbumPaths.
     */
    public static boolean updateAlbumPhotoNums(Context context, String sdCardCid,
            List<DbAddedAlbum> dbUpdatedAlbums)
    {
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
        boolean isTransaction = false;
        boolean isSuccess = false;
        try
        {
            isTransaction = db.isDbLockedByCurrentThread();

            if (!isTransaction)
            {
                db.beginTransaction();
            }

            String lastupdate = String.valueOf(System.currentTimeMillis());

            // Only photoNum and lastupdate change. The other fields in each DbAddedAlbum are
            // ignored, and an empty list commits no changes but still returns true.
            for (DbAddedAlbum album : dbUpdatedAlbums)
            {
                ContentValues cv = new ContentValues();
                cv.put(DaoAddedAlbum.COL_PHOTONUM, album.photoNum);
                cv.put(DaoAddedAlbum.COL_LASTUPDATE, lastupdate);
                String where = DaoAddedAlbum.COL_FOLDERPATH + " = ? "
                        + " AND " + DaoAddedAlbum.COL_SDCARDCID + " = ?";
                db.update(
                        DaoAddedAlbum.TABLE_NAME,
                        cv,
                        where,
                        new String[] {
                                album.folderPath, sdCardCid
                        });
            }

            if (!isTransaction)
            {
                db.setTransactionSuccessful();
            }
            isSuccess = true;
        }
        finally
        {
            if (!isTransaction)
            {
                db.endTransaction();
            }
        }

        return isSuccess;
    }

    /**
     * カメラアルバム画面のフォルダ位置変更
     * 
     * @param context コンテキスト
     * @param sdCardCid SDカードユニークID
     * @param folderPath フォルダパス
     * @param newFolderPath 新フォルダパス
     * @param lastupdate 最終更新日
     */
    public static void updateAlbumPath(Context context, String sdCardCid, String folderPath,
            String newFolderPath, String lastupdate)
    {
        // A single-row version of updateAlbumPaths that runs outside any transaction this class
        // opens. The caller supplies lastupdate, and no row is changed if the old path is absent.
        ContentValues cValues = new ContentValues();
        cValues.put(COL_FOLDERPATH, newFolderPath);
        cValues.put(COL_LASTUPDATE, lastupdate);
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
        String where = COL_FOLDERPATH + " = ? " + " AND " + COL_SDCARDCID + " = ?";
        db.update(TABLE_NAME, cValues, where, new String[] {
                folderPath, sdCardCid
        });
    }

    /**
     * Returns photoNum of the first matching row, or 0 when none matches, so a missing album and
     * an album with zero photos give the same result.
     */
    public static int getAlbumPhotoNum(Context context, String sdCardCid, String folderPath)
    {
        String[] ARG_ARRAY = new String[] {
                folderPath, sdCardCid
        };
        String selection;
        int rs = 0;
        selection = COL_FOLDERPATH + " = ? AND " + COL_SDCARDCID + " = ?";
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();

        Cursor c = null;
        try
        {
            c = db.query(TABLE_NAME, null, selection, ARG_ARRAY, null, null, null);
            if (c.moveToFirst())
            {
                // Reads only photoNum, even though the query selects every column.
                rs = c.getInt(c.getColumnIndex(COL_PHOTONUM));
            }
        }
        finally
        {
            // SQLiteDatabase#close呼ぶ前にはかならずClose(鉄則)
            if (c != null)
            {
                c.close();
            }
        }

        return rs;
    }

    /**
     * カメラアルバム画面のフォルダに存在する写真件数の更新
     * 
     * @param context コンテキスト
     * @param sdCardCid SDカードユニークID
     * @param folderPath フォルダパス
     * @param photoNum 写真件数
     */
    public static void updateAlbumPhotoNum(Context context, String sdCardCid, String folderPath,
            int photoNum)
    {
        // Sets the count for every row that matches the pair and stamps the current time.
        ContentValues cValues = new ContentValues();
        cValues.put(COL_PHOTONUM, photoNum);
        cValues.put(COL_LASTUPDATE, String.valueOf(System.currentTimeMillis()));
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
        String where = COL_FOLDERPATH + " = ? " + " AND " + COL_SDCARDCID + " = ?";
        db.update(TABLE_NAME, cValues, where, new String[] {
                folderPath, sdCardCid
        });
    }

    /**
     * カメラアルバム画面のフォルダインデックス更新
     * 
     * @param context コンテキスト
     * @param sdCardCid SDカードユニークID
     * @param folderPath フォルダパス
     * @param sortNum 並び順インデックス
     * @param lastupdate 最終更新日
     */
    public static void updateAlbumIndex(Context context, String sdCardCid, String folderPath,
            int sortNum, String lastupdate)
    {
        // Changes only this row's sortIndex. Other albums are not shifted, so two rows can end up
        // with equal indexes, and their relative order in getAllAlbum is then not fixed by the
        // ORDER BY.
        ContentValues cValues = new ContentValues();
        cValues.put(COL_SORTINDEX, sortNum);
        cValues.put(COL_LASTUPDATE, lastupdate);
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
        String where = COL_FOLDERPATH + " = ? " + " AND " + COL_SDCARDCID + " = ?";
        db.update(TABLE_NAME, cValues, where, new String[] {
                folderPath, sdCardCid
        });
    }

    /**
     * カメラアルバム画面のフォルダ表示属性更新
     * 
     * @param context コンテキスト
     * @param sdCardCid SDカードユニークID
     * @param folderPath フォルダパス
     * @param property アルバムタイプ
     * @param lastupdate 最終更新日
     */
    public static void updateAlbumProperty(Context context, String sdCardCid, String folderPath,
            int property, String lastupdate)
    {
        // property is stored as the integer albumType that the three-argument getAllAlbum later
        // filters on.
        ContentValues cValues = new ContentValues();
        cValues.put(COL_ALBUMTYPE, property);
        cValues.put(COL_LASTUPDATE, lastupdate);
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
        String where = COL_FOLDERPATH + " = ? " + " AND " + COL_SDCARDCID + " = ?";
        db.update(TABLE_NAME, cValues, where, new String[] {
                folderPath, sdCardCid
        });
    }

    /**
     * カメラアルバム画面のタグ色更新
     * 
     * @param context コンテキスト
     * @param sdCardCid SDカードユニークID
     * @param folderPath フォルダパス
     * @param tagColor タグ色
     */
    public static void updateAlbumTagColor(Context context, String sdCardCid, String folderPath,
            int tagColor)
    {
        // Overwrites the schema default of 1 with the given value and stamps the current time.
        ContentValues cValues = new ContentValues();
        cValues.put(COL_TAG_COLOR, tagColor);
        cValues.put(COL_LASTUPDATE, String.valueOf(System.currentTimeMillis()));
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
        String where = COL_FOLDERPATH + " = ? " + " AND " + COL_SDCARDCID + " = ?";
        db.update(TABLE_NAME, cValues, where, new String[] {
                folderPath, sdCardCid
        });
    }

    /**
     * folderPath is written back with the same value it is matched on, so in effect only
     * folderName and lastupdate change.
     */
    public static void updateAlbumName(Context context, String sdCardCid, String folderPath,
            String folderName)
    {
        ContentValues cValues = new ContentValues();
        cValues.put(COL_FOLDERPATH, folderPath);
        cValues.put(COL_FOLDERNAME, folderName);
        cValues.put(COL_LASTUPDATE, String.valueOf(System.currentTimeMillis()));
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
        String where = COL_FOLDERPATH + " = ? " + " AND " + COL_SDCARDCID + " = ?";
        db.update(TABLE_NAME, cValues, where, new String[] {
                folderPath, sdCardCid
        });
    }

    /**
     * カメラアルバム画面のスキンID更新
     * 
     * @param context コンテキスト
     * @param sdCardCid SDカードユニークID
     * @param folderPath フォルダパス
     * @param skinId スキンID
     */
    public static void updateAlbumSkinId(Context context, String sdCardCid, String folderPath,
            String skinId)
    {
        // A null skinId is stored as NULL, since the skinId column allows it.
        ContentValues cValues = new ContentValues();
        cValues.put(COL_SKINID, skinId);
        cValues.put(COL_LASTUPDATE, String.valueOf(System.currentTimeMillis()));
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
        String where = COL_FOLDERPATH + " = ? " + " AND " + COL_SDCARDCID + " = ?";
        db.update(TABLE_NAME, cValues, where, new String[] {
                folderPath, sdCardCid
        });
    }

    /**
     * カメラアルバム画面のフォルダのリストのモードを取得
     */
    public static int getAlbumListMode(Context context, String sdCardCid, String folderPath)
    {
        // Returns listMode of the first matching row, or 0 when none matches; 0 is also the schema
        // default, so a missing album and an unchanged one look alike.
        String[] ARG_ARRAY = new String[] {
                folderPath, sdCardCid
        };
        String selection;
        int rs = 0;
        selection = COL_FOLDERPATH + " = ? AND " + COL_SDCARDCID + " = ?";
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();

        Cursor c = null;
        try
        {
            c = db.query(TABLE_NAME, null, selection, ARG_ARRAY, null, null, null);
            if (c.moveToFirst())
            {
                rs = c.getInt(c.getColumnIndex(COL_LISTMODE));
            }
        }
        finally
        {
            // SQLiteDatabase#close呼ぶ前にはかならずClose(鉄則)
            if (c != null)
            {
                c.close();
            }
        }

        return rs;
    }

    /**
     * カメラアルバム画面のフォルダのリストのモードを更新
     */
    public static void updateAlbumListMode(Context context, String sdCardCid, String folderPath,
            int listMode)
    {
        // Only this path's row or rows change; listMode stays per album and per card.
        ContentValues cValues = new ContentValues();
        cValues.put(COL_LISTMODE, listMode);
        cValues.put(COL_LASTUPDATE, String.valueOf(System.currentTimeMillis()));
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
        String where = COL_FOLDERPATH + " = ? " + " AND " + COL_SDCARDCID + " = ?";
        db.update(TABLE_NAME, cValues, where, new String[] {
                folderPath, sdCardCid
        });
    }

    /**
     * Sets thumbnail paths on one card from a map of folderPath to new thumbnailPath, for example
     * {"/a":"/a/t.jpg"}. The transaction handling, the shared timestamp and the return value work
     * as in updateAlbumPaths.
     */
    public static boolean updateAlbumThumbnails(Context context, String sdCardCid,
            Map<String, String> mapThumbnailPath)
    {
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
        boolean isTransaction = false;
        boolean isSuccess = false;
        try
        {
            isTransaction = db.isDbLockedByCurrentThread();

            if (!isTransaction)
            {
                db.beginTransaction();
            }

            String lastupdate = String.valueOf(System.currentTimeMillis());

            // Keys with no matching row are skipped silently, and a null value stores NULL in the
            // nullable thumbnailPath column.
            Iterator<Entry<String, String>> iter = mapThumbnailPath.entrySet().iterator();
            while (iter.hasNext())
            {
                Entry<String, String> entry = iter.next();
                ContentValues cv = new ContentValues();
                cv.put(DaoAddedAlbum.COL_THUMBNAILPATH, entry.getValue());
                cv.put(DaoAddedAlbum.COL_LASTUPDATE, lastupdate);
                String where = DaoAddedAlbum.COL_FOLDERPATH + " = ? "
                        + " AND " + DaoAddedAlbum.COL_SDCARDCID + " = ?";
                db.update(
                        DaoAddedAlbum.TABLE_NAME,
                        cv,
                        where,
                        new String[] {
                                entry.getKey(), sdCardCid
                        });
            }

            if (!isTransaction)
            {
                db.setTransactionSuccessful();
            }
            isSuccess = true;
        }
        finally
        {
            if (!isTransaction)
            {
                db.endTransaction();
            }
        }

        return isSuccess;
    }

    /**
     * カメラアルバム画面のサムネイル更新
     * 
     * @param context コンテキスト
     * @param sdCardCid SDカードユニークID
     * @param folderPath フォルダパス
     * @param thumbnailPath サムネイルパス
     */
    public static void updateAlbumThumbnail(Context context, String sdCardCid, String folderPath,
            String thumbnailPath)
    {
        // The single-row form of updateAlbumThumbnails, run without a transaction and stamped with
        // the current time.
        ContentValues cValues = new ContentValues();
        cValues.put(COL_THUMBNAILPATH, thumbnailPath);
        cValues.put(COL_LASTUPDATE, String.valueOf(System.currentTimeMillis()));
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
        String where = COL_FOLDERPATH + " = ? " + " AND " + COL_SDCARDCID + " = ?";
        db.update(TABLE_NAME, cValues, where, new String[] {
                folderPath, sdCardCid
        });
    }

    /**
     * カメラアルバム画面のサムネイル削除
     * 
     * @param context コンテキスト
     * @param sdCardCid SDカードユニークID
     * @param folderPath フォルダパス
     */
    public static void deleteAlbumThumbnail(Context context, String sdCardCid, String folderPath)
    {
        // putNull stores SQL NULL rather than an empty string, so the album reads back with a null
        // thumbnail path. lastupdate is still refreshed.
        ContentValues cValues = new ContentValues();
        cValues.putNull(COL_THUMBNAILPATH);
        cValues.put(COL_LASTUPDATE, String.valueOf(System.currentTimeMillis()));
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
        String where = COL_FOLDERPATH + " = ? " + " AND " + COL_SDCARDCID + " = ?";
        db.update(TABLE_NAME, cValues, where, new String[] {
                folderPath, sdCardCid
        });
    }
}
