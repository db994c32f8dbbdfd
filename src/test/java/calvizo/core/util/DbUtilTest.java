/*
 * Runs against in-memory SQLite databases made with a null path, so nothing touches disk. The
 * first test checks that the bind helpers turn a null into SQL NULL and that closeQuietly closes
 * statements, cursors and databases. The second checks that the upgrade helper rebuilds the listed
 * tables to the schema in the helper's onCreate, keeps existing rows, and drops the tables listed
 * for removal.
 */
package calvizo.core.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;

/** DbUtil, SQLiteOpenHelperUtil */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class DbUtilTest {

	@Test
	public void bindsValuesOrNullAndCloses() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE t (s TEXT, l INTEGER, d REAL)");
		SQLiteStatement st = db.compileStatement("INSERT INTO t VALUES (?, ?, ?)");
		DbUtil.bindString(st, 1, "a");
		DbUtil.bindLong(st, 2, 7);
		DbUtil.bindDouble(st, 3, 1.5);
		st.executeInsert();
		// Passing null binds NULL instead of throwing, so the second row reads back NULL in all
		// three columns at 426.
		DbUtil.bindString(st, 1, null);
		DbUtil.bindLong(st, 2, null);
		DbUtil.bindDouble(st, 3, null);
		st.executeInsert();
		DbUtil.closeQuietly(st);
		Cursor c = db.rawQuery("SELECT s, l, d FROM t", null);
		c.moveToNext();
		assertEquals("a", c.getString(0));
		assertEquals(7, c.getLong(1));
		assertEquals(1.5, c.getDouble(2), 0);
		c.moveToNext();
		assertTrue(c.isNull(0) && c.isNull(1) && c.isNull(2));
		DbUtil.closeQuietly(c);
		assertTrue(c.isClosed());
		DbUtil.closeQuietly(db);
		assertFalse(db.isOpen());
	}

	@Test
	public void upgradeKeepsDataAddsColumnsAndDropsListedTables() {
		// The null name makes the helper in-memory. onCreate defines the target schema, with an
		// extra memo column and a new album table. onUpgrade is empty, so all migration work comes
		// from SQLiteOpenHelperUtil.upgrade.
		SQLiteOpenHelper helper = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), null, null, 2) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE IF NOT EXISTS photo (id INTEGER, name TEXT, memo TEXT)");
				db.execSQL("CREATE TABLE IF NOT EXISTS album (id INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		SQLiteDatabase db = SQLiteDatabase.create(null);
		// The old photo table lacks memo, and trash exists only to be dropped.
		db.execSQL("CREATE TABLE photo (id INTEGER, name TEXT)");
		db.execSQL("INSERT INTO photo VALUES (1, 'a')");
		db.execSQL("CREATE TABLE trash (id INTEGER)");
		SQLiteOpenHelperUtil.upgrade(helper, db, Arrays.asList("photo", "album"), Arrays.asList("trash"));
		Cursor c = db.rawQuery("SELECT * FROM photo", null);
		// The columns now follow onCreate's order. The old row keeps name "a" and gets NULL for
		// the added memo.
		assertEquals(Arrays.asList("id", "name", "memo"), Arrays.asList(c.getColumnNames()));
		c.moveToNext();
		assertEquals("a", c.getString(1));
		assertTrue(c.isNull(2));
		c.close();
		// group_concat returns only "album". So album was created, trash was dropped, and no
		// temp_photo table is left behind.
		assertEquals("album", DatabaseUtils.stringForQuery(db,
				"SELECT group_concat(name) FROM sqlite_master WHERE type='table' AND name IN ('album', 'trash', 'temp_photo')", null));
	}
}
