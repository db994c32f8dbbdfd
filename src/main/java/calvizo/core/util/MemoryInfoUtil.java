package calvizo.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * <pre>
 * Memory info utility.
 * </pre>
 */
public class MemoryInfoUtil {

    /**
     * Set only by init(). init() must run before any method that reads system memory.
     */
    private static ActivityManager activityManager;

    private static ActivityManager.MemoryInfo sMemoryInfo;

    private static long sSystemTotalSize = 0;

    private MemoryInfoUtil() {
    }

    public static void init(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        sMemoryInfo = new ActivityManager.MemoryInfo();
    }

    private static void refreshMemoryInfo() {
        // This is only a warning in debug builds. The next line still calls activityManager, so
        // skipping init() fails there.
        if (ConfigUtil.isDebug() && (activityManager == null)) {
            Log.w("r2core", "Not initialized.");
        }
        activityManager.getMemoryInfo(sMemoryInfo);
    }

    /**
     * Get system total size from {@code /proc/meminfo}(bytes)
     * @return total memory
     */
    public static long getSystemTotal() {
        // Read from /proc/meminfo once and cached. Returns 0 while it cannot be read.
        return calcSystemTotal();
    }

    /**
     * Get system free memory(bytes)
     * @return free memory
     */
    public static long getSystemFree() {
        refreshMemoryInfo();
        return sMemoryInfo.availMem;
    }

    public static long getSystemUsed() {
        // Mixes the kernel total with ActivityManager's available memory. Both are in bytes.
        return calcSystemTotal() - getSystemFree();
    }

    /**
     * Get app max memory size. Over limitation => OutOfMemory.
     * @return the maximum memory the app can use
     */
    public static long getAppMax() {
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * Get app total memory size.
     * @return app total memory size
     */
    public static long getAppTotal() {
        return Runtime.getRuntime().totalMemory();
    }

    /**
     * Get app free memory size:
     * free (C) equals total (B) minus Used (A).
     * @return app free memory size
     */
    public static long getAppFree() {
        return Runtime.getRuntime().freeMemory();
    }

    /**
     * Get used app memory(bytes):<br>
     * used (A) equals total (B) minus free (C),
     * @return used app memory size
     */
    public static long getAppUsed() {
        return getAppTotal() - getAppFree();
    }

    /**
     * Free until it will be OutOfMemory:<br>
     * max (D) minus used (A),
     * @return app free memory
     */
    public static long getAppFreeToOutOfMemory() {
        // Example: max (D) 64 MB, total (B) 40 MB, free (C) 10 MB gives used (A) 30 MB, so 34 MB
        // remain before OutOfMemory.
        return getAppMax() - getAppUsed();
    }

    /**
     * Remains to max (D) equals max (D) minus total (B),
     * @return remains app memory that can be used to max memory(bytes)
     */
    public static long getAppRemainsToMax() {
        // With the same numbers, 64 - 40 = 24 MB is still left for the heap to grow.
        return getAppMax() - getAppTotal();
    }

    public static boolean isCloseToAppOutOfMemory() {
        // Threshold is 50%.
        if (ConfigUtil.isDebug()) {
            Log.w("r2core", "getAppTotal() / getAppMax() : " + ((float) getAppTotal()) / getAppMax());
            Log.w("r2core", "getAppUsed() / getAppMax() : " + ((float) getAppUsed()) / getAppMax());
        }
        // The float cast avoids integer division, which would always give 0. Example: 33 MB used
        // of 64 MB max is about 0.52, so this returns true.
        return (float) getAppUsed() / getAppMax() > 0.5f;
    }

    /**
     * Return whether the system considers itself to be in low memory state.
     * @return true if the system is in low memory state
     */
    public static boolean isSystemLowMemory() {
        refreshMemoryInfo();
        return sMemoryInfo.lowMemory;
    }

    /**
     * How many make low memory(bytes)
     * @return how many memory bytes the system make low memory
     */
    public static long getSystemThreshold() {
        refreshMemoryInfo();
        return sMemoryInfo.threshold;
    }

    /**
     * Remaining until get System free memory to be low memory(bytes)
     * @return System free(Bytes) - System threshold(min free memory){Bytes}
     */
    public static long getRemainsToSystemThreshold() {
        // Negative when free memory is already below the threshold.
        return getSystemFree() - getSystemThreshold();
    }

    /**
     * Calculate system total from {@code /proc/meminfo}.
     */
    protected static synchronized long calcSystemTotal() {
        // 0 means not read yet or a failed read. Only a positive value is cached, so failures are
        // retried.
        if (sSystemTotalSize > 0) {
            return sSystemTotalSize;
        }
        BufferedReader br = null;
        try {
            // The method is synchronized, so only one process runs at a time and the cached value
            // is written once.
            InputStreamReader isr = new InputStreamReader(Runtime.getRuntime().exec("cat /proc/meminfo")
                    .getInputStream());
            br = new BufferedReader(isr, 1024);
            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains("MemTotal:")) {
                    // Strips every non-digit. "MemTotal:  2048000 kB" becomes 2048000, times 1024
                    // gives 2097152000 bytes.
                    sSystemTotalSize = Long.parseLong(line.replaceAll("\\D+", "")) * 1024; // MemTotal x 1024[bytes]
                    break;
                }
            }
        } catch (IOException ignore) {
        } finally {
            IOUtil.closeQuietly(br);
        }
        return sSystemTotalSize;
    }
}
