/*
 * Converts density-independent pixels to pixels and reports the screen size in pixels from the
 * current display metrics.
 */
package calvizo.core.util;

import android.annotation.TargetApi;
import android.content.Context;

/**
 * <pre>
 * Display utility.
 * </pre>
 */
@TargetApi(4)
public class DisplayUtil {

    protected DisplayUtil() {
    }

    /**
     * dip を px に変換する。
     */
    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; for example,
        // 15 dip at density 1.5 gives 22.5 + 0.5 = 23 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 画面の幅（px）。
     */
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 画面の高さ（px）。
     */
    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

}
