/*
 * Supplies two identifiers and caches each in a static volatile field once it is obtained. getId
 * passes a prefixed telephony device ID, or else the secure ANDROID_ID on models not excluded by
 * isValidAndroidId, to DigestUtil with MD5. getUUID returns a random UUID that is stored once in
 * the default shared preferences and reused after that.
 */
package calvizo.core.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

import calvizo.core.exception.R2SystemException;

/**
 * <pre>
 * Get ID.
 * </pre>
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class IdUtil {

    private static volatile String deviceId;

    private static final String UUID_KEY = "calvizo.core.UUID";

    private static volatile String sUuid;

    protected IdUtil() {
    }

    /**
     * Get device ID.
     * @param context Context
     * @return device ID(IMEI or ANDROID_ID, MD5 hashed), or null if not available
     */
    @Deprecated
    public static String getId(Context context) {
        // Only a non-null result is cached, so when no ID or digest is obtained, each call repeats
        // the lookup.
        if (deviceId != null) {
            return deviceId;
        }
        String s = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String imei = tm.getDeviceId();
            if (imei != null) {
                s = "IMEI:" + imei;
            }
        }
        // ANDROID_ID is the fallback, used only when no telephony ID was found.
        if ((s == null) && isValidAndroidId()) {
            s = "ANDROID_ID:" + Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (StringUtil.isNotBlank(s)) {
            try {
                // If the digest fails, deviceId stays null and null is returned.
                deviceId = DigestUtil.digest(s, "MD5");
            } catch (R2SystemException e) {
                // NOP
            }
        }
        return deviceId;
    }

    private static boolean isValidAndroidId() {
        // ANDROID_ID is not used on these device models
        return !(Build.DEVICE.toLowerCase().contains("droid2")
                || Build.DEVICE.toUpperCase().startsWith("GT-I9000"));
    }

    public static String getUUID(Context context) {
        if (sUuid != null) {
            return sUuid;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference is read again under the lock, so two concurrent first callers get the
        // same stored UUID rather than each writing a new one.
        synchronized (sp) {
            sUuid = sp.getString(UUID_KEY, null);
            if (sUuid == null) {
                sUuid = UUID.randomUUID().toString();
                sp.edit().putString(UUID_KEY, sUuid).commit();
            }
            return sUuid;
        }
    }
}
