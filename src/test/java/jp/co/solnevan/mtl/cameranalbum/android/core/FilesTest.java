/*
 * Checks ImageManager, CommonUtils, AppData and DiskLruCache on real files written in the test
 * under the album and trash folders. The copy test registers a media store provider that records
 * deletes, then follows one photo into a locked album, into the trash and out to an open album.
 * Along the way it checks file names, DB rows, the media store deletes and the comment carried
 * with the photo. The other tests cover adopting unknown locked photos, time zone and folder-name
 * helpers, and the memory, disk and LRU thumbnail caches.
 */
package jp.co.solnevan.mtl.cameranalbum.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.diskcache.DiskLruCache;

/** ImageManager's file rules, CommonUtils' time and folder names, the thumbnail caches, on files made here. */
@RunWith(AppTestRunner.class)
public class FilesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes an 8 x 6 JPEG at the path, creating parent folders first. It is package-visible and
     * static so other tests can make files with it.
     */
    static File jpeg(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    private String cid() {
        // The SD card id that the DAO calls are keyed by.
        return SharedPreferencesHelper.getSdCardCID(context);
    }

    /** The device's media store: takes the deletes, lists nothing. */
    static class MediaStoreDeletes extends ContentProvider {
        final List<String> deleted = new ArrayList<String>();
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        public int delete(Uri uri, String s, String[] args) {
            // Records the first selection argument of each delete, the file's path in the copy
            // test's check.
            deleted.add(args[0]);
            return 1;
        }
    }

    @Test
    public void copyLockTrashAndBack() throws Exception {
        MediaStoreDeletes media = new MediaStoreDeletes();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        String album = Const.ALBUM_FOLDER_PATH + "/FilesTest";
        String src = jpeg(album + "/Src/a.jpg").getPath();
        // a.jpg already exists, so the free name gets _1 before the extension.
        assertEquals(album + "/Src/a_1.jpg", ImageManager.createExistsFileName(src));
        assertEquals("a_1.jpg", ImageManager.creatCopyFileName(src));
        // An upper-case MP4 extension is still recognised as video.
        assertEquals(DbImageFile.TYPE_VIDEO, ImageManager.getFileType(context, "/x/b.MP4"));

        // into a locked album: a name the gallery does not show, the second copy a new name
        String locked = ImageManager.copyFile(context, src, album + "/Lock", 1, false, false);
        // The locked copy keeps the plain name and adds the security suffix after the extension.
        assertEquals(album + "/Lock/a.jpg_cameran_security_image", locked);
        // A second copy to the same album gets _1 before the extension and the suffix after it.
        assertEquals(album + "/Lock/a_1.jpg_cameran_security_image",
                ImageManager.copyFile(context, src, album + "/Lock", 1, false, false));
        // The suffix does not stop the file being recognised as an image.
        assertEquals(DbImageFile.TYPE_IMAGE, ImageManager.getFileType(context, locked));
        // A comment on the locked copy, used to check that it follows the photo to the open album.
        DaoImageFile.updateImageComment(context, locked, cid(), "kept", "1");

        // to the trash (the locked name kept) and back to an open album (the plain name again)
        String trashed = ImageManager.copyFile(context, locked, Const.TRASH_FOLDER_PATH, 2, true, false);
        // The delete removes the file and its DB row, and asks the media store to forget the path.
        assertTrue(ImageManager.delete(context, new File(locked)));
        assertFalse(new File(locked).exists());
        assertNull(DaoImageFile.getImage(context, locked, cid()));
        assertEquals(Const.TRASH_FOLDER_PATH + "/a.jpg_cameran_security_image", trashed);
        String back = ImageManager.copyFile(context, trashed, album + "/Open", 0, false, false);
        // Out of the trash to an open album, the suffix is dropped.
        assertEquals(album + "/Open/a.jpg", back);
        assertTrue(ImageManager.delete(context, new File(trashed)));
        // Same length as the source, so the bytes went through every copy.
        assertEquals(new File(src).length(), new File(back).length());
        assertEquals(1, ImageManager.searchFolderImageDb(context, album + "/Open").size());
        // The media store saw two deletes, the locked copy first and then the trashed one.
        assertEquals(Arrays.asList(locked, trashed), media.deleted);
        // The comment followed the photo through the trash to its new path.
        assertEquals("kept", DaoImageFile.getImage(context, back, cid()).fileComment);

        // the date a photo is given is the one read from it again
        ImageManager.setImageInfo(context, back, "2013:05:01 12:30:00", 1000L);
        DbImageFile info = ImageManager.getImageInfo(context, back, DbImageFile.TYPE_IMAGE);
        // The date set is read back from the file, with the 8 x 6 size from jpeg.
        assertEquals("2013:05:01 12:30:00 8x6", info.fileDate + " " + info.fileTime + " " + info.fileWidth + "x" + info.fileHeight);
    }

    @Test
    public void securityFolder() throws Exception {
        String hidden = Const.ALBUM_FOLDER_PATH + "/Hidden";
        // A locked photo on disk that the DB does not know.
        String file = jpeg(hidden + "/b.jpg_cameran_security_image").getPath();
        // a locked photo the DB does not know: reported by folder, or taken in with a new locked album
        assertEquals(1, ImageManager.scanSecurityImage(context, null, hidden, false).get(hidden).size());
        // With false, nothing is taken in and the call reports false.
        assertFalse(ImageManager.searchSecurityImage(context, hidden, false));
        assertTrue(ImageManager.searchSecurityImage(context, hidden, true));
        // The new album has type 1, the same value used above for copies into a locked album.
        assertEquals(1, DaoAddedAlbum.getAlbum(context, cid(), hidden).albumType);
        assertNotNull(DaoImageFile.getImage(context, file, cid()));
        // Once the photo is in the DB, a second search finds nothing new.
        assertFalse(ImageManager.searchSecurityImage(context, hidden, true));
    }

    @Test
    public void timesAndFolderNames() throws Exception {
        // The default time zone is JVM-wide, so it is saved here and restored in the finally
        // block.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            String utc = CommonUtils.LocalTimeToUTC(2014, 1, 2, 3, 4, 5);
            // Tokyo is nine hours ahead of UTC: 03:04:05 local less nine hours is 18:04:05 on the
            // previous day.
            assertEquals("2014-01-01 18:04:05", utc);
            // Back to local time, in the colon-separated form.
            assertEquals("2014:01:02 03:04:05", CommonUtils.UTCTimeToLocal(utc));
            // The epoch value is 18:04:05 UTC on that day, so a UTC string one second later gives
            // 1000 ms.
            assertEquals(1000, CommonUtils.getTimeMillis("2014-01-01 18:04:06", 1388599445000L));
            // A string that cannot be parsed comes back unchanged.
            assertEquals("bad", CommonUtils.UTCTimeToLocal("bad"));
        } finally {
            TimeZone.setDefault(zone);
        }
        // Leading spaces and dots go, as do '/', ':', '?' and '*'; the space inside is kept, so "
        // ..a/b: c?* " gives "ab c".
        assertEquals("ab c", CommonUtils.toAlbumFolderName(" ..a/b: c?* "));
        // The "(2)" suffix is removed.
        assertEquals("Trip", CommonUtils.getCoordinatedFolderName("Trip(2)"));
        String path = Const.ALBUM_FOLDER_PATH + "/Names";
        new File(path).mkdirs();
        DaoAddedAlbum.insertAlbum(context, cid(), path + "(1)", "Names", 0, null, null, 1, 0, 0, "1");
        // "Names" exists on disk and "Names(1)" is in the DB, so the first free path is
        // "Names(2)".
        assertEquals(path + "(2)", CommonUtils.getNoExistsPath(context, path));
    }

    @Test
    public void thumbnailCaches() throws Exception {
        // The test application is the app's AppData, which holds the thumbnail caches.
        AppData app = (AppData) context;
        File photo = jpeg(Const.ALBUM_FOLDER_PATH + "/Cache/c.jpg");
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        app.setAlbumThumbnailImage(context, photo.getPath(), bmp);
        // The memory cache gives back the very same Bitmap instance.
        assertTrue(bmp == app.getAlbumThumbnailImage(context, photo.getPath()));
        // a new start: the memory cache is empty, the disk cache has it; the old cache folder goes
        File old = jpeg(CommonUtils.getDiskCacheThumbnailPath(context) + "/x");
        // Clearing removes the old cache folder and the memory cache, but the disk cache still has
        // the thumbnail.
        app.clearAlbumThumbnailCache(context);
        assertFalse(old.getParentFile().exists());
        assertEquals(4, app.getAlbumThumbnailImage(context, photo.getPath()).getWidth());
        // a changed file is a new key
        photo.setLastModified(photo.lastModified() - 10000);
        assertNull(app.getAlbumThumbnailImage(context, photo.getPath()));

        // the oldest used go first past the item limit
        File dir = new File(context.getCacheDir(), "lru");
        // At most 2 items and 1 << 20 = 1048576 bytes.
        DiskLruCache cache = DiskLruCache.openCache(context, dir, 2, 1 << 20);
        cache.put("k1", bmp);
        cache.put("k2", bmp);
        // Reading k1 makes it recent, so k2 is the oldest when k3 arrives.
        cache.get("k1");
        cache.put("k3", bmp);
        assertTrue(cache.containsKey("k1") && cache.containsKey("k3"));
        assertFalse(cache.containsKey("k2"));
        // One file on disk for each of the two items kept.
        assertEquals(2, dir.list().length);
    }
}
