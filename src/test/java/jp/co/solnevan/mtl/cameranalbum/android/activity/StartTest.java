package jp.co.solnevan.mtl.cameranalbum.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;

@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void firstStartScansAndOpensHome() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onWindowFocusChanged(true);
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            try { Thread.sleep(50); } catch (InterruptedException e) { }
        }
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        home.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        Intent tutorial = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
    }
}
