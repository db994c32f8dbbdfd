package jp.co.solnevan.mtl.cameranalbum.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;

/** Test helpers: open a screen, wait for the app's background work and dialogs, put an album on the device. */
final class Screens {

    private Screens() {
    }

    /** Starts the activity as Android does, up to its window getting the focus. */
    static <T extends Activity> T open(Class<T> activity, Intent intent) {
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        // setup() runs create through resume. Window focus is given here by hand, so screens that
        // wait for it see it as on a device.
        started.onWindowFocusChanged(true);
        return started;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // The main looper runs its posted work, and the sleep gives background threads time to
        // post their results. An interrupt is ignored.
        try { Thread.sleep(30); } catch (InterruptedException e) { }
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            // 300 rounds of at least 30 ms each means a timeout comes after 9 s at the least.
            if (i == 300) {
                throw new AssertionError("timed out");
            }
            idle();
        }
    }

    /** The top dialog ("dialog" tag) if it shows the view id, else null. */
    static Dialog dialog(FragmentActivity activity, int id) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        Dialog d = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
        // A showing dialog without the view id also gives null. Waiting on a button id therefore
        // waits for that kind of dialog, since all of them share the "dialog" tag.
        return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
    }

    static Dialog waitDialog(final FragmentActivity activity, final int id) {
        waitFor(() -> dialog(activity, id) != null);
        return dialog(activity, id);
    }

    static void click(FragmentActivity activity, int id) {
        // Idling after the click lets the work the button starts run before the caller checks
        // anything.
        waitDialog(activity, id).findViewById(id).performClick();
        idle();
    }

    /** A my-album of n 1000x500 photos p1.jpg.. with their DB rows; its cover is the last one. */
    static String album(Context context, String name, int n) throws Exception {
        File folder = new File(Const.ALBUM_FOLDER_PATH, name);
        // The result of mkdirs is not checked. An existing folder is reused, and files of the same
        // name are written over.
        folder.mkdirs();
        for (int i = 1; i <= n; i++) {
            Bitmap bmp = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
            new Canvas(bmp).drawColor(Color.BLUE);
            File file = new File(folder, "p" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // The day is "0" + i, so it only stays two digits for n up to 9.
            DaoImageFile.insertImage(context, file.getPath(), "", 0, "c" + i, 1000, 500, "2020:01:0" + i, "10:00:00",
                    null, null, null, null, null, "0");
        }
        // The photo count is n, and the cover is the last photo written.
        DaoAddedAlbum.insertAlbum(context, "", folder.getPath(), name, n, null, folder + "/p" + n + ".jpg", 1, 0, 0, "0");
        return folder.getPath();
    }
}
