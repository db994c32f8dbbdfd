package jp.co.solnevan.mtl.cameranalbum.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import jp.co.solnevan.mtl.cameranalbum.android.activity.HomeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.SplashActivity;
import jp.co.solnevan.mtl.standin.StandInServer;

/** The device as the tests set it up: photos on it, and waiting for what the app does on its threads. */
public class TestDevice {

    /** Starts the stand-in server, the app's calls going to it. */
    public static StandInServer startServer() throws Exception {
        // Port 0 takes any free port, so the URL is read back from the server.
        StandInServer server = StandInServer.start(0);
        System.setProperty("cameranalbum.server", server.getBaseUrl());
        return server;
    }

    public static void stopServer(StandInServer server) {
        server.stop();
        // Clearing the property keeps a later test from reaching a stopped server.
        System.clearProperty("cameranalbum.server");
    }

    /** Writes small JPEGs to folder (under external storage) and lists them in the media store. */
    public static List<String> putPhotos(String folder, int count) throws IOException {
        // A provider from an earlier call is reused, so photos from several calls add up.
        ContentProvider provider = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        MediaProvider media = provider instanceof MediaProvider ? (MediaProvider) provider : new MediaProvider();
        if (media != provider) {
            // Registered under the media store authority so the app's image queries reach it.
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        }
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            File file = new File(Environment.getExternalStorageDirectory(), folder + "/photo" + i + ".jpg");
            writeJpeg(file);
            paths.add(file.getPath());
        }
        // The copy-on-write list lets a query on another thread read while photos are added.
        media.photos.addAll(paths);
        return paths;
    }

    /** The media store's images: rows of _id and _data, by id or by "_data = ?". */
    static class MediaProvider extends ContentProvider {
        final List<String> photos = new CopyOnWriteArrayList<String>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            boolean images = uri.getPathSegments().contains("images");
            for (int id = 0; images && id < photos.size(); id++) {
                String path = photos.get(id);
                // Only the first argument is matched against the path; the selection text is not
                // read. A numeric last segment must equal the id.
                if ((args != null && !args[0].equals(path))
                        || (uri.getLastPathSegment().matches("\\d+") && ContentUris.parseId(uri) != id)) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // The _id column gets the id, and every other column gets the path.
                    row[i] = BaseColumns._ID.equals(projection[i]) ? (Object) id : path;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static void writeJpeg(File file) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // A 16x12 JPEG at quality 90.
        Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Runs the main looper until the condition holds (at most 10 s); returns whether it held. */
    public static boolean waitUntil(BooleanSupplier condition) {
        // 200 tries of 50 ms is about 10 s. The condition is checked after each idle, so one
        // already true returns at once.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        return false;
    }

    /** Starts the app from its launcher splash and returns the home screen it opens. */
    public static ActivityController<HomeActivity> startHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Gaining focus is what makes the splash start the home screen.
        splash.onWindowFocusChanged(true);
        return Robolectric.buildActivity(HomeActivity.class, nextActivity()).setup();
    }

    /** The next activity of the type the app starts (within 10 s), passing over others; or null. */
    public static Intent nextActivity(Class<?> type) {
        Intent next;
        // Other activities are dropped. Each call may wait up to 10 s, so null comes after the
        // queue stays empty that long.
        while ((next = nextActivity()) != null && !next.getComponent().getClassName().equals(type.getName())) {
        }
        return next;
    }

    /** The next activity the app starts (within 10 s), or null. */
    public static Intent nextActivity() {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent, so each one is returned only once.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
