/*
 * Checks PassCodeActivity in the modes it is opened with: setting, changing and clearing a code
 * from the others tab, locking albums again after time in the background, and a reset asked for by
 * the server. The stored code is read straight from the app's CameranPrefs file, and the default
 * NONE in those reads stands for no code stored. A passcode screen is always built afresh from the
 * intent the app started, and each typed string counts as one entry.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.TestDevice;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.standin.StandInServer;

@RunWith(AppTestRunner.class)
public class PassCodeTest {

    private StandInServer server;
    private Context context = RuntimeEnvironment.getApplication();
    /**
     * The same file the app keeps its passcode in, so assertions see exactly what the activity
     * wrote.
     */
    private SharedPreferences pref = context.getSharedPreferences("CameranPrefs", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        server = TestDevice.startServer();
    }

    @After
    public void tearDown() {
        TestDevice.stopServer(server);
    }

    /** Opens the passcode screen the app asked for and types the codes into it. */
    private PassCodeActivity enter(Intent intent, String... codes) {
        // A new activity is built on each call, so a retry starts from a fresh screen with the
        // same extras: after the mismatch the test simply enters both codes again.
        return type(Robolectric.buildActivity(PassCodeActivity.class, intent).setup().get(), codes);
    }

    private PassCodeActivity type(PassCodeActivity passcode, String... codes) {
        // Each string replaces the whole field; the test relies on the activity reacting to each
        // change, so "1234", "1235" is one entry followed by its confirmation.
        for (String code : codes) {
            ((EditText) passcode.findViewById(R.id.passcode_edittext)).setText(code);
        }
        return passcode;
    }

    private String message(Activity passcode) {
        return ((TextView) passcode.findViewById(R.id.passcode_message_textview)).getText().toString();
    }

    private Intent fromOthersTab(HomeActivity home) {
        home.findViewById(R.id.activity_home_footter_others_item).performClick();
        home.findViewById(R.id.other_security_imagebutton).performClick();
        // Returns the intent the security button started, so the callers can check its mode extra
        // and open the screen from it.
        return TestDevice.nextActivity(PassCodeActivity.class);
    }

    @Test
    public void othersTabSetsChangesAndClearsThePasscode() {
        HomeActivity home = TestDevice.startHome().get();
        Intent intent = fromOthersTab(home);
        // The test expects mode 0 while no code is stored, and mode 3 once one is.
        assertEquals(0, intent.getIntExtra("E_PASSCODE_MODE", -1));
        PassCodeActivity passcode = enter(intent, "1234", "1235");
        assertEquals(context.getString(R.string.passcode_mismatch), message(passcode));
        passcode = enter(intent, "1234", "1234");
        assertTrue(passcode.isFinishing());
        assertEquals("1234", pref.getString("CameranPrefsPassCode", "NONE"));

        intent = fromOthersTab(home);
        assertEquals(3, intent.getIntExtra("E_PASSCODE_MODE", -1));
        // A wrong current code leaves the wrong-passcode message; the correct one followed by the
        // new code twice replaces it.
        passcode = enter(intent, "0000");
        assertEquals(context.getString(R.string.passcode_wrong), message(passcode));
        enter(intent, "1234", "5678", "5678");
        assertEquals("5678", pref.getString("CameranPrefsPassCode", "NONE"));

        passcode = enter(fromOthersTab(home), "5678");
        // The off button needs the current code entered first; afterwards the stored value is gone
        // and reads back as the default.
        passcode.findViewById(R.id.passcode_off_button).performClick();
        assertTrue(passcode.isFinishing());
        assertEquals("NONE", pref.getString("CameranPrefsPassCode", "NONE"));
    }

    @Test
    public void lockedAlbumsAskForThePasscodeAgainAfterTheBackground() {
        // commit rather than apply, so the code is on disk before home starts and reads it.
        pref.edit().putString("CameranPrefsPassCode", "1234").commit();
        ActivityController<HomeActivity> controller = TestDevice.startHome();
        HomeActivity home = controller.get();
        home.getSupportFragmentManager().findFragmentById(R.id.activity_home_myalbum_fragment).getView()
                .findViewById(R.id.common_navigation_bar_menu_imagebutton).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.list_popup_security_button).performClick();
        ShadowActivity.IntentForResult started;
        // Skips the other activities home started until the passcode screen; if it never appears,
        // started becomes null and the loop throws.
        do {
            started = shadowOf(home).getNextStartedActivityForResult();
        } while (!started.intent.getComponent().getClassName().equals(PassCodeActivity.class.getName()));
        assertEquals(2, started.intent.getIntExtra("E_PASSCODE_MODE", -1));
        PassCodeActivity passcode = enter(started.intent, "0000");
        assertFalse(passcode.isFinishing());
        type(passcode, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(passcode).getResultCode());
        // The result goes back to home by hand, after which the test expects timeout mode 1.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(1, AppData.getTimeOutMode());

        // five minutes in the background: the lock comes back, and back does not pass it
        controller.pause();
        ((AppData) context).setLastTimeout(System.currentTimeMillis() - 6 * 60 * 1000);
        // The last timeout is set 360000 ms (six minutes) back, past the five minutes the lock
        // allows, before the resume.
        controller.resume();
        // Runs main-looper work delayed by up to 300 ms, which the lock screen is expected to need
        // before it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent lock = TestDevice.nextActivity(PassCodeActivity.class);
        assertEquals(2, lock.getIntExtra("E_PASSCODE_MODE", -1));
        passcode = enter(lock);
        // Back must not dismiss the lock; only the right code finishes it.
        passcode.onBackPressed();
        assertFalse(passcode.isFinishing());
        type(passcode, "1234");
        assertTrue(passcode.isFinishing());
        assertEquals(1, AppData.getTimeOutMode());
    }

    @Test
    public void serverResetOpensANewPasscodeOnlyForTheMatchingRequest() {
        pref.edit().putString("CameranPrefsPassCode", "1234").commit();
        // The local and the server request codes match, so home is expected to open a reset screen
        // as soon as it starts.
        SharedPreferencesHelper.setPasscodeRequestCode(context, "r1");
        SharedPreferencesHelper.setServerPasscodeRequestCode(context, "r1");
        TestDevice.startHome();
        Intent reset = TestDevice.nextActivity(PassCodeActivity.class);
        enter(reset, "4321", "4321");
        assertEquals("4321", pref.getString("CameranPrefsPassCode", "NONE"));
        // After the new code is set, the server request code is cleared to an empty string.
        assertEquals("", SharedPreferencesHelper.getServerPasscodeRequestCode(context));

        // The server code r2 now differs from the local r1, so the same reset intent must close at
        // once and leave 4321 stored.
        SharedPreferencesHelper.setServerPasscodeRequestCode(context, "r2");
        assertTrue(enter(reset).isFinishing());
        assertEquals("4321", pref.getString("CameranPrefsPassCode", "NONE"));
    }
}
