/*
 * Shows a short-duration Toast from either a string resource ID or a literal string.
 */
package calvizo.core.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.Toast;

/**
 * <pre>
 * Toast utility.
 * </pre>
 */
@TargetApi(4)
public class ToastUtil {

    protected ToastUtil() {
    }

    /**
     * resId must name a string resource; the int overload of makeText looks the text up.
     */
    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

}
