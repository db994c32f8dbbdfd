package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.co.solnevan.mtl.cameranalbum.android.activity.SplashActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumFolderData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;
import jp.co.solnevan.mtl.cameranalbum.android.util.GpsManager;

/** An album made through the app's DAOs and files, and the detail screen opened on it as the album grid does. */
class DetailFixture {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** First start as the launcher runs it (default skins, scan), until it opens its next screen. */
    static void startApp() throws Exception {
        // setup() alone does not report window focus, so it is given by hand.
        Robolectric.buildActivity(SplashActivity.class).setup().get().onWindowFocusChanged(true);
        // The result is ignored: if nothing has started after 100 tries (about 5 s), startApp
        // returns anyway.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
    }

    /** Album "name" holding one JPEG (or a file of the given name) per entry of files, dated 2014:05:0n 10:00:00 at Tokyo. */
    static List<String> makeAlbum(String name, String... files) throws Exception {
        Context c = context();
        String cid = SharedPreferencesHelper.getSdCardCID(c);
        File folder = new File(Const.ALBUM_FOLDER_PATH, name);
        folder.mkdirs();
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < files.length; i++) {
            File f = new File(folder, files[i]);
            // 40x30 matches the width and height given to insertImage.
            Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            // The red channel is 50 * i, so files 0 to 5 get different pixels: 0, 50, 100, 150,
            // 200, 250.
            bmp.eraseColor(Color.rgb(50 * i, 100, 150));
            FileOutputStream out = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // A name ending in .mp4 is stored with type 1, else 0; the file is still a JPEG. The
            // date is only a two-digit day up to nine files: i = 0 gives 2014:05:01, i = 9 gives
            // 2014:05:010.
            DaoImageFile.insertImage(c, f.getPath(), cid, files[i].endsWith(".mp4") ? 1 : 0, "comment " + i, 40, 30,
                    "2014:05:0" + (i + 1), "10:00:00", GpsManager.convertDEG2DMS(35.68), GpsManager.convertDEG2DMS(139.76),
                    null, null, null, "0");
            paths.add(f.getPath());
        }
        // The photo count is files.length and the cover is the first path; with no files
        // paths.get(0) throws IndexOutOfBoundsException.
        DaoAddedAlbum.insertAlbum(c, cid, folder.getPath(), name, files.length, null, paths.get(0), 0, 0, 0, "0");
        return paths;
    }

    /** The detail screen opened with the Intent AlbumFolderAdapter sends for a tap on a photo of an album (mode 0). */
    static AlbumDetailActivity openDetail(List<String> paths, String selected) {
        // LinkedHashMap keeps the paths in the given order; each path maps to a one-entry list.
        Map<String, ArrayList<AlbumFolderData>> map = new LinkedHashMap<String, ArrayList<AlbumFolderData>>();
        for (String path : paths) {
            map.put(path, new ArrayList<AlbumFolderData>(Arrays.asList(new AlbumFolderData(null, path))));
        }
        ((AppData) context()).setThumbnailMap(map);
        Intent intent = new Intent(context(), AlbumDetailActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("E_IMAGE_PATH", selected);
        intent.putExtra("E_DETAIL_MODE", 0);
        // Focus is given by hand after setup(), then queued work is run.
        AlbumDetailActivity a = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        a.onWindowFocusChanged(true);
        idle();
        return a;
    }

    /** Taps the view on the detail screen and starts the screen it asks a result of. */
    static <T extends Activity> T openFor(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        idle();
        // The started screen is built from the Intent the detail screen sent, so its extras are
        // kept.
        Intent next = nextStarted(from, type);
        T a = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return a;
    }

    /** The latest screen of the type the activity started (the list also holds the ones started before). */
    static Intent nextStarted(Activity from, Class<?> type) {
        // Drains the queue of started screens, dropping the ones of other types; if none matches,
        // next becomes null and getComponent() throws NullPointerException.
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (!type.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /** The dialog the screen shows last. */
    static Object dialog(FragmentActivity a) {
        // Dialogs are looked up by the tag "dialog".
        return a.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** Answers the dialog the screen shows with the button of the given id. */
    static void clickDialog(FragmentActivity a, int buttonId) {
        idle();
        ((DialogFragment) dialog(a)).getDialog().findViewById(buttonId).performClick();
        idle();
    }

    /** Hands the finished screen's result back to the detail screen, which then has the focus again. */
    static void returnTo(Activity detail, Activity finished) {
        // The finished screen's own Intent is passed back as the request, with its result code and
        // data.
        assertTrue(finished.isFinishing());
        shadowOf(detail).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        // Focus is given back by hand, as after a real return.
        detail.onWindowFocusChanged(true);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background tasks run on real threads). */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // 100 tries of 50 ms is about 5 s; on timeout this returns false instead of throwing,
        // unlike MyAlbumUi.waitFor.
        for (int i = 0; i < 100; i++) {
            idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
