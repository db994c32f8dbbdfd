/*
 * Exercises the album, photo and notification DAOs against the app database under Robolectric.
 * Each test inserts rows, then reads them back through lookups, lists and counts, changes them
 * with updates and path renames, and removes them with deletes. Album and photo calls are keyed by
 * an SD card id, and one photo test briefly switches the stored id so that a date correction sees
 * its rows. The checks show which queries group rows by folder and which count every record.
 */
package jp.co.solnevan.mtl.cameranalbum.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoNotificationActivities;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;

/** The album, photo and notification tables on the app's own DBOpenHelper. */
@RunWith(AppTestRunner.class)
public class DataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void albums() {
        // The second argument is the SD card id; the queries for "c" below never see the "other"
        // row.
        DaoAddedAlbum.insertAlbum(context, "c", "/a/Lock", "Lock", 2, null, null, 1, 1, 1, "1");
        DaoAddedAlbum.insertAlbum(context, "c", "/a/Pub", "Pub", 3, "picnic", null, 1, 0, 0, "1");
        // A second row for the same folder path, so lists and counts can be told apart.
        DaoAddedAlbum.insertAlbum(context, "c", "/a/Pub", "Twice", 3, null, null, 1, 2, 0, "1");
        DaoAddedAlbum.insertAlbum(context, "other", "/a/Else", "Else", 1, null, null, 1, 0, 0, "1");

        List<DbAddedAlbum> all = DaoAddedAlbum.getAllAlbum(context, "c");
        assertEquals(2, all.size());    // one a folder, by sort index
        assertEquals("Pub", all.get(0).folderName);
        // The three-argument form with "1" puts Lock first, where the two-argument form put Pub
        // first.
        assertEquals("Lock", DaoAddedAlbum.getAllAlbum(context, "c", "1").get(0).folderName);
        // The count includes both rows for "/a/Pub", unlike getAllAlbum's list.
        assertEquals(3, DaoAddedAlbum.getRecordCount(context, "c"));
        // The lookup by path gives the Pub row, the one inserted with skin "picnic".
        assertEquals("picnic", DaoAddedAlbum.getAlbum(context, "c", "/a/Pub").skinId);

        DaoAddedAlbum.updateAlbumPhotoNum(context, "c", "/a/Lock", 5);
        DaoAddedAlbum.updateAlbumListMode(context, "c", "/a/Lock", DbAddedAlbum.LIST_MODE_MONTH);
        assertEquals(5, DaoAddedAlbum.getAlbumPhotoNum(context, "c", "/a/Lock"));
        assertEquals(DbAddedAlbum.LIST_MODE_MONTH, DaoAddedAlbum.getAlbumListMode(context, "c", "/a/Lock"));
        // Renames the path in place: the old path no longer finds a row, and the photo count moves
        // with it.
        DaoAddedAlbum.updateAlbumPaths(context, "c", Collections.singletonMap("/a/Lock", "/a/Locked"));
        assertNull(DaoAddedAlbum.getAlbum(context, "c", "/a/Lock"));
        assertEquals(5, DaoAddedAlbum.getAlbum(context, "c", "/a/Locked").photoNum);
        // Delete reports success, leaving only the Pub folder in the list.
        assertTrue(DaoAddedAlbum.deleteAlbum(context, "c", "/a/Locked"));
        assertEquals(1, DaoAddedAlbum.getAllAlbum(context, "c").size());
    }

    @Test
    public void photos() throws Exception {
        // a date saved 1000 times too late (five-digit year) is put right
        SimpleDateFormat late = new SimpleDateFormat("yyyyy:MM:dd HH:mm:ss", Locale.US);
        // Parses the date to milliseconds, multiplies by 1000 and formats with a five-digit year,
        // then splits it into date and time at the space.
        String[] wrong = late.format(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US)
                .parse("2013:05:01 12:30:00").getTime() * 1000L).split(" ");
        // correctImageDateTime works on the stored SD card id, so "c" is set for the call and the
        // old id is put back afterwards.
        String cid = SharedPreferencesHelper.getSdCardCID(context);
        SharedPreferencesHelper.setSdCardCId(context, "c");
        DaoImageFile.insertImage(context, "/a/Pub/1.jpg", "c", 0, "hi", 4, 3, wrong[0], wrong[1],
                null, null, null, null, null, "1");
        DaoImageFile.insertImage(context, "/a/Pub/sub/2.jpg", "c", 0, null, 4, 3, "2014:01:01", "00:00:00",
                null, null, null, null, null, "1");
        DaoImageFile.correctImageDateTime(context);
        SharedPreferencesHelper.setSdCardCId(context, cid);
        DbImageFile image = DaoImageFile.getImage(context, "/a/Pub/1.jpg", "c");
        // The corrected date and time are back to the original ones, and the comment is untouched.
        assertEquals("2013:05:01 12:30:00 hi", image.fileDate + " " + image.fileTime + " " + image.fileComment);

        // the folder's thumbnail is one of its own photos, not of a sub-folder
        assertEquals("/a/Pub/1.jpg", DaoImageFile.getFolderImageThumbnailPath(context, "c", "/a/Pub"));
        // A folder with no photos has no thumbnail.
        assertNull(DaoImageFile.getFolderImageThumbnailPath(context, "c", "/a/Else"));
        // Unlike the thumbnail, the folder's image list includes the photo in the sub-folder.
        assertEquals(2, DaoImageFile.getFolderImage(context, "c", "/a/Pub").size());

        // Rename by path map; the comment update and the lookup use only the new path.
        DaoImageFile.updateImagePaths(context, "c", Collections.singletonMap("/a/Pub/1.jpg", "/a/New/1.jpg"));
        DaoImageFile.updateImageComment(context, "/a/New/1.jpg", "c", "moved", "2");
        assertEquals("moved", DaoImageFile.getImage(context, "/a/New/1.jpg", "c").fileComment);
        assertTrue(DaoImageFile.deleteImage(context, "/a/New/1.jpg", "c"));
        // One photo is left after the delete: the one in the sub-folder.
        assertEquals(1, DaoImageFile.getAllImage(context, "c").size());
    }

    @Test
    public void notifications() {
        DaoNotificationActivities.insertNotificationActivities(context, "n1", "1", "desc", "detail", "s1", null, null,
                null, "2014-01-01T00:00:00Z", "c1");
        DaoNotificationActivities.insertNotificationActivities(context, "n2", "2", "d2", null, null, null, null,
                "picnic", null, "c2");
        // Lookup is by the first id given to the insert.
        assertEquals("detail", DaoNotificationActivities.getNotificationActivities(context, "n1").newsDetail);
        assertTrue(DaoNotificationActivities.deleteNotificationActivities(context, "n1"));
        assertNull(DaoNotificationActivities.getNotificationActivities(context, "n1"));
        // Deleting n1 leaves n2 and its skin id.
        assertEquals("picnic", DaoNotificationActivities.getNotificationActivities(context, "n2").skinId);
        assertTrue(DaoNotificationActivities.deleteAllNotificationActivities(context));
        // After deleting them all, the list is empty rather than null.
        assertEquals(0, DaoNotificationActivities.getAllNotificationActivities(context).size());
    }
}
