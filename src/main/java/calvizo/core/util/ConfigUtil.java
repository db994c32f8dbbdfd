/*
 * Holds one static debug flag, false until setDebug stores either a given value or
 * ApplicationUtil.isDebuggable for the Context.
 */
package calvizo.core.util;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(4)
public class ConfigUtil {

    private static boolean sIsDebug = false;

    protected ConfigUtil() {

    }

    public static boolean isDebug() {
        return sIsDebug;
    }

    public static void setDebug(boolean value) {
        sIsDebug = value;
    }

    public static void setDebug(Context context) {
        sIsDebug = ApplicationUtil.isDebuggable(context);
    }

}
