/*
 * Encodes and decodes Base64 with NO_WRAP, so output has no line breaks; decode throws
 * IllegalArgumentException on malformed input.
 */
package calvizo.core.util;

import android.annotation.TargetApi;
import android.util.Base64;

/**
 * <pre>
 * Base64 utility (改行なし).
 * </pre>
 */
@TargetApi(8)
public class Base64Util {

    protected Base64Util() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.NO_WRAP);
    }

}
