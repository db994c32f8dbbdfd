/*
 * Loads the referrer query once, caches it in a static map, and returns that same map on later
 * calls. getReferrer reads the volatile field without a lock and enters the synchronized
 * initQueryMap only while it is still null.
 */
package calvizo.core.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * Referrer utility.
 * </pre>
 * <p>
 * Loads the referrer string saved in the default preferences under the key
 * "referrerString", URL-decodes it and parses it into a query map.
 * </p>
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class ReferrerUtil {

    private volatile static HashMap<String, String> sQueryMap = null;

    protected ReferrerUtil() {
    }

    public static Map<String, String> getReferrer(Context context) {
        if (sQueryMap != null) {
            return sQueryMap;
        }
        initQueryMap(context);
        return sQueryMap;
    }

    private static synchronized void initQueryMap(Context context) {
        // Checked again under the lock, since another thread may have filled the map after the
        // unlocked check.
        if (sQueryMap != null) {
            return;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String referrerString = pref.getString("referrerString", null);

        if (referrerString != null) {
            try {
                referrerString = URLDecoder.decode(referrerString, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                referrerString = null;
            }
        }
        // The map is built locally and published only when complete, so readers never see a partly
        // filled map. With no stored string it stays empty.
        HashMap<String, String> queryMap = new HashMap<String, String>();
        if (StringUtil.isNotEmpty(referrerString)) {
            String[] params = referrerString.split("&");
            for (String param : params) {
                String[] pair = param.split("=");
                // Only parts that split into exactly two pieces are kept: "a=1&b&c=2=3" yields
                // only a→1. A repeated key keeps its last value.
                if (pair.length == 2) {
                    queryMap.put(pair[0], pair[1]);
                }
            }
        }

        sQueryMap = queryMap;
    }

}
