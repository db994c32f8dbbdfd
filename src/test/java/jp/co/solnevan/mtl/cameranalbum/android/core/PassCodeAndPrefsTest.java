package jp.co.solnevan.mtl.cameranalbum.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.PassCodeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;

/** The passcode's rules as PassCodeActivity keeps them, and the app's preferences read back. */
@RunWith(AppTestRunner.class)
public class PassCodeAndPrefsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private PassCodeActivity open(int mode) {
        Intent intent = new Intent(context, PassCodeActivity.class).putExtra("E_PASSCODE_MODE", mode);
        return Robolectric.buildActivity(PassCodeActivity.class, intent).setup().get();
    }

    private static String type(Activity activity, String code) {
        ((EditText) activity.findViewById(R.id.passcode_edittext)).setText(code);
        return ((TextView) activity.findViewById(R.id.passcode_message_textview)).getText().toString();
    }

    private String saved() {
        return context.getSharedPreferences("CameranPrefs", Context.MODE_PRIVATE).getString("CameranPrefsPassCode", "NONE");
    }

    @Test
    public void setAskChangePasscode() {
        PassCodeActivity set = open(0);
        assertEquals(context.getString(R.string.passcode_enter_again), type(set, "1234"));
        assertEquals(context.getString(R.string.passcode_mismatch), type(set, "9999"));
        type(set, "1234");
        type(set, "1234");
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertEquals("1234", saved());

        PassCodeActivity ask = open(2);
        assertEquals(context.getString(R.string.passcode_wrong), type(ask, "0000"));
        assertFalse(ask.isFinishing());
        type(ask, "1234");
        assertTrue(ask.isFinishing());

        PassCodeActivity change = open(3);
        assertEquals(context.getString(R.string.passcode_wrong), type(change, "5678"));
        assertEquals(context.getString(R.string.passcode_enter_new), type(change, "1234"));
        type(change, "5678");
        type(change, "5678");
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals("5678", saved());
        context.getSharedPreferences("CameranPrefs", Context.MODE_PRIVATE).edit().remove("CameranPrefsPassCode").commit();
    }

    @Test
    public void preferencesReadBack() {
        SharedPreferencesHelper.setCurrentSkin(context, "marine");
        SharedPreferencesHelper.setAllAlbumListMode(context, 2);
        SharedPreferencesHelper.setRateAppLaunchCount(context, 7L);
        SharedPreferencesHelper.setShowTutorial(context, false);
        SharedPreferencesHelper.setRegistrationId(context, "reg");
        SharedPreferencesHelper.setPasscodeRequestCode(context, "rc");
        assertEquals("marine", SharedPreferencesHelper.getCurrentSkin(context));
        assertEquals(2, SharedPreferencesHelper.getAllAlbumListMode(context));
        assertEquals(7L, SharedPreferencesHelper.getRateAppLaunchCount(context));
        assertFalse(SharedPreferencesHelper.getShowTutorial(context));
        assertEquals("reg", SharedPreferencesHelper.getRegistrationId(context));
        assertEquals("rc", SharedPreferencesHelper.getPasscodeRequestCode(context));
        assertTrue(SharedPreferencesHelper.remove(context, "CameranPrefsShareSkin"));
        assertEquals("default1", SharedPreferencesHelper.getCurrentSkin(context));
        // as a new install has them, for the tests after this one
        SharedPreferencesHelper.setShowTutorial(context, true);
        SharedPreferencesHelper.setPasscodeRequestCode(context, "");
        SharedPreferencesHelper.setAllAlbumListMode(context, 0);
        SharedPreferencesHelper.setRateAppLaunchCount(context, 0);
        SharedPreferencesHelper.setRegistrationId(context, null);
    }
}
