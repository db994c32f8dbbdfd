/*
 * Walks the app through up to four screens, starting from the launch intent. For each screen it
 * gives window focus and then waits for the activity that screen starts, so the next screen is
 * built from the app's own intent. Before moving on, it prints the visible text of the screen.
 */
package jp.co.solnevan.mtl.cameranalbum.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.co.solnevan.mtl.cameranalbum.android.activity.SplashActivity;
import jp.co.solnevan.mtl.standin.StandInServer;

/**
 * Starts the app as Android does (AppData, then the launcher SplashActivity, then each screen it
 * opens) under Robolectric, with the stand-in server running and a few photos on the device, and prints
 * what each screen shows.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(AppTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = TestDevice.startServer();
        try {
            // Three photos under DCIM/Camera give the gallery screens something to list.
            TestDevice.putPhotos("DCIM/Camera", 3);
            Activity activity = Robolectric.buildActivity(SplashActivity.class,
                    RuntimeEnvironment.getApplication().getPackageManager()
                            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()))
                    .setup().get();
            // Four screens at most, so a screen that keeps starting others cannot loop forever.
            for (int screens = 0; activity != null && screens < 4; screens++) {
                activity.onWindowFocusChanged(true);
                // Waits up to 10 s; null means the screen started nothing, which ends the walk.
                Intent next = TestDevice.nextActivity();
                print(activity);
                activity = next == null ? null
                        : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                                .asSubclass(Activity.class), next).setup().get();
            }
        } finally {
            // The server is stopped even if a screen fails to start.
            TestDevice.stopServer(server);
        }
    }

    private static void print(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        System.out.println("== " + activity.getClass().getSimpleName() + ":" + text);
    }

    /**
     * Collects text depth-first, skipping hidden views together with their children. A screen with
     * a visible "Home" title and "OK" button adds " [Home] [OK]".
     */
    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
