/*
 * Null-tolerant checks for empty and blank strings.
 */
package calvizo.core.util;

import android.annotation.TargetApi;

/**
 * <pre>
 * String utility.
 * </pre>
 */
@TargetApi(4)
public class StringUtil {

    protected StringUtil() {
    }

    /**
     * null または空文字かどうか。
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * null、空文字、または空白のみかどうか。
     */
    public static boolean isBlank(String str) {
        // trim strips characters up to U+0020, so spaces, tabs and newlines count as blank; other
        // Unicode space characters do not.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

}
