package jp.co.solnevan.mtl.cameranalbum.android.activity.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.HomeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.SplashActivity;

/** Starts the app (as StartTest) up to home's others tab, with the stand-in server, and helps to walk its screens. */
final class OthersTab {

    /**
     * Static helpers only.
     */
    private OthersTab() {
    }

    /** Splash, then home with the others tab shown. */
    static HomeActivity start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onWindowFocusChanged(true);
        // Home is taken as whatever the splash starts first, with any activity class accepted.
        Intent home = next(null);
        HomeActivity activity = (HomeActivity) open(home);
        activity.onWindowFocusChanged(true);
        idle();
        activity.onFragmentChanged(activity.findViewById(R.id.activity_home_footter_others_item));
        idle();
        // Empties the queue of started activities, so later calls to next() only see what the test
        // itself caused.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the tutorial home opens at the first start
        }
        return activity;
    }

    /** Waits for the next activity started (by any activity). */
    static Intent next(Class<?> expected) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept in the one-slot
        // array; a lambda cannot assign a local variable.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Passing null accepts any started activity.
        if (expected != null) {
            assertEquals(expected.getName(), next[0].getComponent().getClassName());
        }
        return next[0];
    }

    /** Clicks the view on its screen, the screen in front (BaseFragmentActivity takes one tap per focus). */
    static void tap(View view) {
        // Focus is given again before each click because a screen takes only one tap per focus.
        if (view.getContext() instanceof Activity) {
            ((Activity) view.getContext()).onWindowFocusChanged(true);
        }
        view.performClick();
        idle();
    }

    /** Clicks the view and opens the screen it starts. */
    static Activity click(View view, Class<? extends Activity> expected) {
        tap(view);
        return open(next(expected));
    }

    static Activity open(Intent intent) {
        try {
            // Only explicit intents work, since the activity class is read from the intent's
            // component. setup() runs the activity up to resumed and visible.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            activity.onWindowFocusChanged(true);
            return activity;
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded fails the test.
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    static void waitUntil(BooleanSupplier condition) {
        // The condition is checked before any idling, so a condition that already holds costs no
        // wait.
        boolean done = condition.getAsBoolean();
        // At most 400 rounds of 25 ms, about 10 s of sleep, for background threads to finish.
        for (int i = 0; i < 400 && !done; i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            done = condition.getAsBoolean();
        }
        assertTrue(done);
    }

    /** The first view of the class under the root. */
    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, checking the root first; returns null if nothing under the root matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
