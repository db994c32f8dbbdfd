/*
 * Caches one SimpleDateFormat per pattern while holding a lock on the map, and hands out clones so
 * callers never share the cached instance.
 */
package calvizo.core.util;

import android.annotation.TargetApi;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * 日付フォーマット用ユーティリティ
 */
@TargetApi(4)
public class DateFormatUtil {

    private static final HashMap<String, DateFormat> DF_MAP = new HashMap<String, DateFormat>();

    public DateFormat get(String format) {
        synchronized (DF_MAP) {
            DateFormat dateFormat = DF_MAP.get(format);
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat(format);
                DF_MAP.put(format, dateFormat);
            }

            // SimpleDateFormat is not thread-safe, so each caller gets its own copy.
            return (DateFormat) dateFormat.clone();
        }
    }

}
