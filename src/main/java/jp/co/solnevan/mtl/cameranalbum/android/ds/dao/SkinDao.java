/*
 * Persists per-skin state in the SQLite table skin. It stores download, decompression, unlock and
 * new-badge flags as 1 or 0, plus JSON API properties, resource properties, a last-update string
 * and a sort rank. insertUpdate merges incoming data with the stored row, which it reads first
 * through getSkinData, and deletes cached thumbnail or preview images whose source changed. Every
 * query that returns full rows converts them through getData, and each single-flag update method
 * changes one column of one skin row. All methods take the database from the shared DBOpenHelper
 * and need no call order.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ds.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;

import jp.co.solnevan.mtl.cameranalbum.android.api.SkinApiData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.db.DBOpenHelper;
import jp.co.solnevan.mtl.cameranalbum.android.ds.entity.SkinDbData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.FileUtil;

public class SkinDao {

    /**
     * Inserts a new row or merges into the existing row with the same skin_id. Returns false on a
     * failed insert or a failed image deletion. An update that matches no row still returns true,
     * because only -1 counts as failure.
     */
    public static boolean insertUpdate(Context context, SkinDbData skinDbData) {
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
        ContentValues cv = new ContentValues();

        SkinDbData dbData = getSkinData(context, skinDbData.getSkinId());
        long result;
        if (dbData == null) {
            // データがない場合はInsert
            cv.put("skin_id", skinDbData.getSkinId());
            // The insert path writes every column from the argument, storing booleans as 1 or 0.
            cv.put("isMarkedAsNew", skinDbData.isMakerdAsNew() ? 1 : 0);
            cv.put("needsDownload", skinDbData.isNeedsDownload() ? 1 : 0);
            cv.put("needsUnlock", skinDbData.isNeedsUnlock() ? 1 : 0);
            cv.put("needsDecomp", skinDbData.isNeedsDecomp() ? 1 : 0);
            cv.put("resourceProperties", skinDbData.getResourceProperties());
            cv.put("apiProperties", skinDbData.getApiProperties());
            cv.put("newBadgeVersion", skinDbData.getNewBadgeVersion());
            cv.put("skinLastUpdate", skinDbData.getSkinLastUpdate());
            cv.put("sortRank", skinDbData.getSortRank());
            result = db.insert("skin", null, cv);
        } else {
            // データがある場合はUpdate
            // LastUpdateが古い場合は再ダウンロード・再解凍させる
            if (dbData.getSkinLastUpdate() == null
                    || dbData.getSkinLastUpdate().compareTo(skinDbData.getSkinLastUpdate()) < 0) {
                    // The stored update string is compared to the new one as text, for example
                    // stored "A" against new "B" compares below zero. A null or smaller stored
                    // value flags the skin for both download and decompression.
                    cv.put("needsDownload", 1);
                    cv.put("needsDecomp", 1);
            }
            // needsUnlock is only ever cleared here, never set back to 1, so a refresh through
            // this method cannot relock a skin.
            if (!skinDbData.isNeedsUnlock()) {
                // ロックが外れた場合のみ反映する
                cv.put("needsUnlock", 0);
            }

            // isMarkedAsNew, resourceProperties and newBadgeVersion are left untouched on update,
            // so their local values survive a refresh. The two download flags change only when the
            // check above sets them.
            cv.put("apiProperties", skinDbData.getApiProperties());
            cv.put("skinLastUpdate", skinDbData.getSkinLastUpdate());
            cv.put("sortRank", skinDbData.getSortRank());

            Gson gson = new Gson();
            // Both JSON strings are parsed with Gson; if either parses to null, both image
            // comparisons below are skipped.
            SkinApiData.SkinApiInfoData dbApiInfoData = gson.fromJson(dbData.getApiProperties(), SkinApiData.SkinApiInfoData.class);
            SkinApiData.SkinApiInfoData newApiInfoData = gson.fromJson(skinDbData.getApiProperties(), SkinApiData.SkinApiInfoData.class);

            // サムネイル・プレビューが変わっていたら古い画像ファイルを削除する
            if (dbApiInfoData != null && newApiInfoData != null
                    && !dbApiInfoData.getThumbnail().equals(newApiInfoData.getThumbnail())) {
                // The cached file path is the app path plus ".skin_", the skin id and
                // "/thumbnail.png". If deletion fails, the method returns false before the row is
                // updated. The stored thumbnail value therefore still differs, and the next call
                // compares and tries again.
                boolean isDelete = FileUtil.deleteFile(CommonUtils.concat(
                        FileUtil.getSDCardAppPath(context), ".skin_",
                        skinDbData.getSkinId(), "/", "thumbnail.png"));
                if (!isDelete) {
                    return false;
                }
            }

            if (dbApiInfoData != null && newApiInfoData != null
                    && !dbApiInfoData.getPreview().equals(newApiInfoData.getPreview())) {
                // Same rule for preview.png. A failed deletion here also returns before the
                // update, even if the thumbnail was already deleted.
                boolean isDelete = FileUtil.deleteFile(CommonUtils.concat(
                        FileUtil.getSDCardAppPath(context), ".skin_",
                        skinDbData.getSkinId(), "/", "preview.png"));
                if (!isDelete) {
                    return false;
                }
            }

            result = db.update(
                    "skin",
                    cv,
                    CommonUtils.concat("skin_id", " = ?"),
                    new String[]{skinDbData.getSkinId()});
        }

        // insert returns -1 on error while update returns a row count, so only a failed insert
        // maps to false.
        return (result != -1) ? true : false;
    }

    /**
     * skinName is matched against skin_id. Returns true when at least one row was removed and
     * false for an unknown id.
     */
    public static boolean delete(Context context, String skinName) {
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();
        int result = db.delete("skin", CommonUtils.concat("skin_id", " = ?"), new String[] { skinName });

        return (result != 0) ? true : false;
    }

    /**
     * Returns all skins ordered by sortRank ascending, skipping those whose API lock value is 2.
     * Rows with no API properties, or with an empty lock, are kept.
     */
    public static ArrayList<SkinDbData> getSkinDataList(Context context) {

        ArrayList<SkinDbData> skinDbDataList = new ArrayList<SkinDbData>();
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getReadableDatabase();


            Cursor cursor = null;
            try {
                cursor = db.query("skin", null, null, null, null, null, "sortRank");

                Gson gson = new Gson();
                while (cursor.moveToNext()) {
                    SkinDbData tempData = getData(cursor);

                    // API情報のロック状態を確認する
                    if(tempData.getApiProperties()==null){
                        skinDbDataList.add(tempData);
                    } else {
                        SkinApiData.SkinApiInfoData apiInfoData = gson.fromJson(tempData.getApiProperties(), SkinApiData.SkinApiInfoData.class);
                        String isLock = apiInfoData.getLock();

                        if (TextUtils.isEmpty(isLock)) {
                            skinDbDataList.add(tempData);
                        } else {

                            // The lock string is parsed as an integer, so a non-numeric value
                            // throws NumberFormatException out of this method. For example, "2" is
                            // skipped and "1" is kept.
                            if (Integer.valueOf(isLock) == 2) {
                                // 製品ロック状態なのでなにもしない
                            } else {
                                skinDbDataList.add(tempData);
                            }
                        }

                    }

                }
            } finally {
                if (cursor != null) cursor.close();
            }


        return skinDbDataList;
    }


    /**
     * Returns the first row for the id, or null when none exists; insertUpdate relies on that null
     * to choose the insert path.
     */
    public static SkinDbData getSkinData(Context context, String skinName) {

        SQLiteDatabase db = DBOpenHelper.getInstance(context).getReadableDatabase();

        SkinDbData skinDbData = null;

            Cursor cursor = null;
            try {
                cursor = db.query("skin", null, CommonUtils.concat("skin_id", " = ?"),
                        new String[] { skinName }, null, null, "sortRank");

                if (cursor.moveToFirst()) {
                    skinDbData = getData(cursor);
                }
            } finally {
                if (cursor != null) cursor.close();
            }

        return skinDbData;
    }



    /**
     * Collects the ids of skins whose needsDownload is 1. A set is returned, so each id appears
     * once, and it is empty when no skin is flagged.
     */
    public static HashSet<String> getNeedsDownloadSkinNameList(Context context) {
        HashSet<String> downloadSkinSet = new HashSet<String>();
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getReadableDatabase();

            Cursor cursor = null;
            try {
                cursor = db.query(
                        "skin",
                        new String[] { "skin_id" },
                        CommonUtils.concat("needsDownload", " = ?"),
                        new String[] { "1" },
                        null,
                        null,
                        null);

                while (cursor.moveToNext()) {
                    // Only skin_id is projected, so the column is read directly instead of through
                    // getData, which needs every column.
                    downloadSkinSet.add(cursor.getString(cursor.getColumnIndex("skin_id")));
                }
            } finally {
                if (cursor != null) cursor.close();
            }

        return downloadSkinSet;
    }

    /**
     * Counts all skin rows with COUNT(*) as the only result column, and returns 0 if the cursor
     * has no row.
     */
    public static int getRowCnt(Context context) {
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getReadableDatabase();
            Cursor cursor = null;
            int rowCnt = 0;
            try {
                cursor = db.query("skin", new String[] { "COUNT(*)" }, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    rowCnt = cursor.getInt(0);
                }
            } finally {
                if (cursor != null) cursor.close();
            }

        return rowCnt;
    }


    /**
     * Returns skins that have needsDecomp set to 1 and no stored API properties, with no ORDER BY
     * applied.
     */
    public static ArrayList<SkinDbData> getDecompressedLocalSkins(Context context) {
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getReadableDatabase();

        ArrayList<SkinDbData> skinDbDataList = new ArrayList<SkinDbData>();

            Cursor cursor = null;
            try {
                cursor = db.query(
                        "skin",
                        null,
                        CommonUtils.concat("needsDecomp", " = ? AND ", "apiProperties", " IS NULL"),
                        new String[] { "1" },
                        null,
                        null,
                        null);

                while (cursor.moveToNext()) {
                    skinDbDataList.add(getData(cursor));
                }
            } finally {
                if (cursor != null) cursor.close();
            }

        return skinDbDataList;
    }



    /**
     * Maps the current cursor row to a SkinDbData. The cursor must be on a row and include every
     * column, which holds for each caller here because all query with a null projection. A flag is
     * true only when its int is exactly 1.
     */
    private static SkinDbData getData(Cursor cursor){
        SkinDbData skinDbData = new SkinDbData();
        skinDbData.setSkinId(cursor.getString(cursor.getColumnIndex("skin_id")));
        skinDbData.setMakerdAsNew(cursor.getInt(cursor.getColumnIndex("isMarkedAsNew")) == 1 ? true : false);
        skinDbData.setNeedsDownload(cursor.getInt(cursor.getColumnIndex("needsDownload")) == 1 ? true : false);
        skinDbData.setNeedsUnlock(cursor.getInt(cursor.getColumnIndex("needsUnlock")) == 1 ? true : false);
        skinDbData.setNeedsDecomp(cursor.getInt(cursor.getColumnIndex("needsDecomp")) == 1 ? true : false);
        skinDbData.setResourceProperties(cursor.getString(cursor.getColumnIndex("resourceProperties")));
        skinDbData.setApiProperties(cursor.getString(cursor.getColumnIndex("apiProperties")));
        skinDbData.setNewBadgeVersion(cursor.getString(cursor.getColumnIndex("newBadgeVersion")));
        skinDbData.setSkinLastUpdate(cursor.getString(cursor.getColumnIndex("skinLastUpdate")));
        skinDbData.setSortRank(cursor.getInt(cursor.getColumnIndex("sortRank")));

        return skinDbData;
    }

    /**
     * needsDownloadフラグを更新する
     */
    public static boolean updateNeedsDownload(Context context, String skinName, boolean needsDownload) {
        // Sets needsDownload for one skin. Returns true only when exactly one row changed, so an
        // unknown skin gives false.
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();

        boolean isSuccess = false;
        ContentValues cv = new ContentValues();
        cv.put("needsDownload", needsDownload ? 1 : 0);
        int result = db.update("skin", cv,
                CommonUtils.concat("skin_id", " = ?"),
                new String[] { skinName });

        if (result == 1) {
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * needsDecompフラグを更新する
     */
    public static boolean updateNeedsDecomp(Context context, String skinName, boolean needsDecomp) {
        // Same one-row success rule as updateNeedsDownload, applied to needsDecomp.
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();

        boolean isSuccess = false;
        ContentValues cv = new ContentValues();
        cv.put("needsDecomp", needsDecomp ? 1 : 0);
        int result = db.update("skin", cv,
                CommonUtils.concat("skin_id", " = ?"),
                new String[] { skinName });

        if (result == 1) {
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * resourcePropertiesを更新する
     */
    public static boolean updateProperties(Context context, String skinName, String properties) {
        // Replaces resourceProperties for one skin; success means exactly one row was updated.
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();

        boolean isSuccess = false;
        ContentValues cv = new ContentValues();
        cv.put("resourceProperties", properties);
        int result = db.update("skin", cv,
                CommonUtils.concat("skin_id", " = ?"),
                new String[] { skinName });

        if (result == 1) {
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * 新着マークの有無を更新する
     */
    public static boolean updateMarkAsNew(Context context, String skinName, boolean isMarkedAsNew) {
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();

        boolean isSuccess = false;
        ContentValues cv = new ContentValues();
        cv.put("isMarkedAsNew", isMarkedAsNew ? 1 : 0);
        int result = db.update("skin", cv,
                CommonUtils.concat("skin_id", " = ?"),
                new String[] { skinName });

        if (result == 1) {
            isSuccess = true;
        }

        return isSuccess;
    }

    public static boolean updateUnlock(Context context, String skinName, boolean needsUnlock) {
        // Same one-row rule. Unlike insertUpdate, this method can set needsUnlock back to 1.
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getWritableDatabase();

        boolean isSuccess = false;
        ContentValues cv = new ContentValues();
        cv.put("needsUnlock", needsUnlock ? 1 : 0);
        int result = db.update("skin", cv,
                CommonUtils.concat("skin_id", " = ?"),
                new String[] { skinName });

        if (result == 1) {
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * 新着マークが付いているスキンを取得する
     */
    public static ArrayList<SkinDbData> getMarkAsNewSkinList(Context context) {
        // Returns skins with isMarkedAsNew equal to 1 and a non-null newBadgeVersion. Unlike
        // getSkinDataList, it applies no lock filter and no ordering.
        SQLiteDatabase db = DBOpenHelper.getInstance(context).getReadableDatabase();

        ArrayList<SkinDbData> skinDbDataList = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = db.query("skin", null,
                    CommonUtils.concat("isMarkedAsNew", " = 1 AND ", "newBadgeVersion", " IS NOT NULL"), null, null, null, null);

            while (cursor.moveToNext()) {
                skinDbDataList.add(getData(cursor));

            }
        } finally {
            if (cursor != null) cursor.close();
        }

        return skinDbDataList;
    }


}
