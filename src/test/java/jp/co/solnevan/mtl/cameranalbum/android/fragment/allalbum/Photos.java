package jp.co.solnevan.mtl.cameranalbum.android.fragment.allalbum;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowInstrumentation;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.HomeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.SplashActivity;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;

/** Test helper: photos on the device, the app's start, waits and the all-photos list's cells. */
final class Photos {

    /** Writes a small JPEG into the album folder with the given date (yyyy-MM-dd HH:mm). */
    static File put(String album, String name, String date) throws Exception {
        // The album name may contain "../" to write outside the album folder, as TrashTest does
        // for the trash.
        File folder = new File(Const.ALBUM_FOLDER_PATH, album);
        folder.mkdirs();
        File file = new File(folder, name);
        // An 8x8 image keeps the files small; only the file and its date matter to the tests.
        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The date is stored as the file's modification time, parsed in the default time zone to
        // the minute.
        file.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(date).getTime());
        return file;
    }

    /** Starts the app (splash scan) and returns the home screen. */
    static HomeActivity startHome() {
        // 端末は通常タッチモード
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Window focus starts the splash scan; the home screen comes only after it.
        splash.onWindowFocusChanged(true);
        Intent next = null;
        // Up to 200 idles, at least 4 s, wait for the splash to start its next screen. If none
        // starts, next stays null and building home fails.
        for (int i = 0; i < 200 && next == null; i++) {
            idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        home.onWindowFocusChanged(true);
        // The loop below pops every start home queued, such as a first-run tutorial, so later
        // getNextStartedActivity calls see only new starts.
        idle();
        // 初回のチュートリアルは開かずにおく
        while (shadowOf(home).getNextStartedActivityForResult() != null || shadowOf(home).getNextStartedActivity() != null) {
        }
        return home;
    }

    /** Opens the screen that this one started last, as Android would. */
    static Activity next(Activity from) throws Exception {
        // The idle comes first so that a start posted to the looper has been queued.
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The intent must name an explicit component; the activity is built from its class name.
        Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        next.onWindowFocusChanged(true);
        idle();
        return next;
    }

    /** The button (id) in the cell whose text view (textId) holds text. */
    static View cell(ViewGroup root, int textId, String text, int id) {
        // The first match wins, in top-to-bottom order, and matching is by contains.
        for (View v : cells(root, textId)) {
            if (((TextView) v).getText().toString().contains(text)) {
                // The button is looked up in the text view's direct parent only.
                return ((View) v.getParent()).findViewById(id);
            }
        }
        throw new AssertionError("no cell " + text);
    }

    /** Home: the all-photos tab through its footer; waits until its list is loaded. */
    static ListView allPhotos(HomeActivity home) {
        home.findViewById(R.id.activity_home_footter_allalbum_item).performClick();
        ListView list = (ListView) home.getSupportFragmentManager()
                .findFragmentById(R.id.activity_home_allalbum_fragment).getView()
                .findViewById(R.id.album_folder_image_listview);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Home → all photos → menu → select photos */
    static Activity selectPhotos(HomeActivity home) throws Exception {
        allPhotos(home);
        menu(home, R.id.common_navigation_bar_menu_imagebutton, R.id.allalbum_popup_selectphotos_button);
        return next(home);
    }

    static ListView list(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.album_folder_image_listview);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** The last shown dialog fragment under the tag "dialog", of this class (waits for it). */
    static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> type) {
        // The fragment under tag "dialog" must be of this class and have a showing dialog. An
        // older dialog of another class keeps the wait going.
        waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag("dialog");
            return type.isInstance(f) && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing();
        });
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    /** Opens the title bar's menu (or drop-down) and taps an item of it. */
    static void menu(Activity activity, int bar, int item) {
        activity.findViewById(bar).performClick();
        idle();
        // The item is looked up in the most recent popup window only.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // The sleep gives work off the main looper time to run. Each idle takes at least 20
            // ms, so waitFor's 500 rounds take at least 10 s.
            Thread.sleep(20);
        } catch (InterruptedException e) {
        }
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
        }
        // Checking once more after the loop makes a timeout fail the test instead of passing
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    /** The visible views with this id in the list's rows, top to bottom. */
    static List<View> cells(ViewGroup list, int id) {
        // The idle lets pending layout run, so the rows being walked are current.
        idle();
        List<View> found = new ArrayList<View>();
        collect(list, id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        // A view that isn't VISIBLE is skipped with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Depth-first, parent-before-children order keeps the rows top to bottom.
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }
}
