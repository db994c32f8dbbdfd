/*
 * Binds values that may be null to compiled SQLite statements, mapping null to SQL NULL, and
 * closes databases, statements and cursors while skipping null references.
 */
package calvizo.core.util;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;

@TargetApi(4)
public class DbUtil {

    protected DbUtil() {

    }

    /**
     * SQLiteProgram.bindString rejects null, so null goes through bindNull instead; index counts
     * from 1, as in SQLite.
     */
    public static void bindString(SQLiteProgram pg, int index, String value) {
        if (value == null) {
            pg.bindNull(index);
        } else {
            pg.bindString(index, value);
        }
    }

    /**
     * Any Number works here; longValue truncates fractions, so 2.9 binds as 2.
     */
    public static void bindLong(SQLiteProgram pg, int index, Number value) {
        if (value == null) {
            pg.bindNull(index);
        } else {
            pg.bindLong(index, value.longValue());
        }
    }

    public static void bindDouble(SQLiteProgram pg, int index, Number value) {
        if (value == null) {
            pg.bindNull(index);
        } else {
            pg.bindDouble(index, value.doubleValue());
        }
    }

    /**
     * The only addition is the null check; close itself is called directly.
     */
    public static void closeQuietly(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }

    public static void closeQuietly(SQLiteProgram pg) {
        if (pg != null) {
            pg.close();
        }
    }

    public static void closeQuietly(Cursor c) {
        if (c != null) {
            c.close();
        }
    }

}
