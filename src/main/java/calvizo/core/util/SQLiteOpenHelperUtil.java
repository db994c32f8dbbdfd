package calvizo.core.util;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <pre>
 * SQLiteOpenHelper utility.
 * </pre>
 * <p>Upgrades tables while keeping the data of columns that exist in both the old and the new version.</p>
 *
 * <ul>
 * <li>Tables in the delete list are dropped.</li>
 * <li>A table that does not exist yet is created by {@link SQLiteOpenHelper#onCreate}.</li>
 * <li>An existing table is recreated with the new specification and the data of the
 * common columns is copied from the old table.</li>
 * </ul>
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class SQLiteOpenHelperUtil {

    protected SQLiteOpenHelperUtil() {
    }

    /**
     * Upgrade tables.
     * @param helper helper
     * @param db sqlite db
     * @param newVersionTableNameList new version table name list
     * @param deleteTableNameList delete target table name list
     */
    public static void upgrade(SQLiteOpenHelper helper, SQLiteDatabase db, List<String> newVersionTableNameList,
            List<String> deleteTableNameList) {

        // Table names are put into SQL unquoted and must be plain identifiers. Drops run before
        // any onCreate call below.
        if (deleteTableNameList != null) {
            for (String tableName : deleteTableNameList) {
                if (isExistTable(db, tableName)) {
                    db.execSQL("DROP TABLE " + tableName);
                }
            }
        }

        for (String tableName : newVersionTableNameList) {

            // onCreate runs while other tables already exist, and once for each table handled
            // here. It must create only tables that are absent.
            if (!isExistTable(db, tableName)) {
                // If table doesn't exist in this version in DB, it create a new table.
                helper.onCreate(db);
                continue;
            }

            // table exists.

            // Get old version column.
            ArrayList<String> oldColumnList = getColumns(db, tableName);
            // Rename exist table -> temp table.
            db.execSQL("ALTER TABLE " + tableName + " RENAME TO temp_" + tableName);

            // Create table (New version table(empty).)
            helper.onCreate(db);

            // Get New version column.
            ArrayList<String> currentVersionColumnList = getColumns(db, tableName);

            // Get the columns names to merge
            oldColumnList.retainAll(currentVersionColumnList);

            // copy old -> new version table
            String cols = join(oldColumnList, ",");
            db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", tableName, cols, cols, tableName));

            // Drop temp table (exist old version data.)
            db.execSQL("DROP TABLE temp_" + tableName);
        }

    }

    /**
     * Check the table exist.
     * @param db SQLiteDatabase
     * @param tableName table name
     * @return if table exits, true
     */
    private static boolean isExistTable(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(
                    "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                    new String[] {tableName});
            // COUNT(*) always returns exactly one row, so this move always succeeds.
            cursor.moveToNext();
            if (cursor.getInt(0) == 1) {
                // Table exists
                return true;
            } else {
                // Table doesn't exist
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Get the column names
     * @param db SQLiteDatabase
     * @param tableName table name
     * @return the column list.
     */
    private static ArrayList<String> getColumns(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        try {
            // Only the column names are used. They come from the statement, so an empty table
            // works too.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 1", null);
            return new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Join - return string builded by list.
     * @param list list
     * @param delim delimiter
     * @return joined value
     */
    private static String join(ArrayList<String> list, String delim) {
        StringBuilder buf = new StringBuilder(255);
        int num = list.size();
        for (int i = 0; i < num; i++) {
            if (i != 0) {
                buf.append(delim);
            }
            buf.append(list.get(i));
        }
        return buf.toString();
    }
}
