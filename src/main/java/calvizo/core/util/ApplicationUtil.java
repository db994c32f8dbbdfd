/*
 * Static helpers that read the app's debuggable flag and whether an active network connection
 * exists.
 */
package calvizo.core.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * <pre>
 * Application utility.
 * </pre>
 */
@TargetApi(4)
public class ApplicationUtil {

    protected ApplicationUtil() {
    }

    /**
     * デバッグ可能（android:debuggable）なビルドかどうか。
     */
    public static boolean isDebuggable(Context context) {
        // Tests the FLAG_DEBUGGABLE bit in the application flags bitmask.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * ネットワークに接続しているかどうか。
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both yield false instead of an
        // exception.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

}
