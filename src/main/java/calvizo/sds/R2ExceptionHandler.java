/*
 * Installs itself as the process-wide default uncaught exception handler and writes each crash as
 * "key:value" lines to a report file, then passes the crash on to the handler that was installed
 * before it. The next time init runs, an existing report file is parsed into POST parameters and
 * uploaded on an AsyncTask through ReportUtil. The static singleton and the static server URL
 * override are shared by every caller. Call setServerUrl before init if the pending report should
 * go to that URL.
 */
package calvizo.sds;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.HashMap;

import calvizo.core.util.ConfigUtil;
import calvizo.core.util.DialogUtil;
import calvizo.core.util.IOUtil;
import calvizo.sds.util.ReportUtil;

@SuppressWarnings("unused")
public class R2ExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Resolved with getFileStreamPath, so by default the report lives in the app's private files
     * directory.
     */
    private static final String R2EXCEPTION_TXT_FILE = "R2EXCEPTION.txt";

    private static final char PARAM_SEPARATOR = ':';

    private static final char LINE_SEPARATOR = '\n';

    /**
     * Volatile so that the double-checked locking in init sees a fully built handler.
     */
    private static volatile R2ExceptionHandler sExceptionHandler;

    /**
     * When non-null, takes precedence over the manifest meta-data and the default URL in
     * getServerUrl.
     */
    private static String sServerUrl = null;

    /**
     * The handler that was the default before this one; the crash is handed to it after the report
     * is written.
     */
    Thread.UncaughtExceptionHandler mDefaultExceptionHandler;

    Context mContext;

    File mReportFile;

    private String mVersionName;

    private int mVersionCode;

    public static interface OnSendListener {
        void onSend(Activity activity, File reportFile);
    }

    public R2ExceptionHandler(Context context, File reportFile) {
        mContext = context;
        mReportFile = reportFile;

        // The lookup can fail and leave the fields unset; printReport retries it at crash time.
        initVersionInfo(mContext);
    }

    private void initVersionInfo(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            mVersionName = packageInfo.versionName;
            mVersionCode = packageInfo.versionCode;
        }
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable e) {
        // The report is written first, on the crashing thread, because the chained handler may end
        // the process.
        printReport(thread, e);

        if (mDefaultExceptionHandler != null) {
            mDefaultExceptionHandler.uncaughtException(thread, e);
        }
    }

    public void setDefaultExceptionHandler(Thread.UncaughtExceptionHandler handler) {
        mDefaultExceptionHandler = handler;
    }

    /**
     * Overwrites the file rather than appending, so only the latest crash is kept. Version lines
     * are written only when both values are known, and a versionCode of 0 counts as unknown. The
     * header lines come first, then the "stackTrace:" line with the exception class name, then the
     * full printStackTrace output. sendReport depends on this exact order and key spelling.
     */
    protected void printReport(Thread thread, Throwable e) {
        PrintWriter writer = null;
        try {
            if (!mReportFile.getParentFile().exists()) {
                mReportFile.getParentFile().mkdirs();
            }
            writer = new PrintWriter(new FileOutputStream(mReportFile));

            // Retries the package lookup in case it failed when the constructor ran.
            if ((mVersionName == null) || (mVersionCode == 0)) {
                initVersionInfo(mContext);
            }
            if ((mVersionName != null) && (mVersionCode != 0)) {
                writer.write("versionName");
                writer.write(PARAM_SEPARATOR);
                writer.write(mVersionName);
                writer.write(LINE_SEPARATOR);
                writer.write("versionCode");
                writer.write(PARAM_SEPARATOR);
                writer.write(String.valueOf(mVersionCode));
                writer.write(LINE_SEPARATOR);
            }
            writer.write("deviceName");
            writer.write(PARAM_SEPARATOR);
            writer.write(Build.DEVICE);
            writer.write(LINE_SEPARATOR);
            writer.write("modelName");
            writer.write(PARAM_SEPARATOR);
            writer.write(Build.MODEL);
            writer.write(LINE_SEPARATOR);
            writer.write("osVersion");
            writer.write(PARAM_SEPARATOR);
            writer.write(Build.VERSION.SDK);
            writer.write(LINE_SEPARATOR);
            writer.write("date");
            writer.write(PARAM_SEPARATOR);
            // Epoch milliseconds, sent as-is as the "date" parameter.
            writer.write(String.valueOf(System.currentTimeMillis()));
            writer.write(LINE_SEPARATOR);
            writer.write("exceptionType");
            writer.write(PARAM_SEPARATOR);
            // Fixed at "0" for reports written by this handler.
            writer.write("0");
            writer.write(LINE_SEPARATOR);
            writer.write("stackTrace");
            writer.write(PARAM_SEPARATOR);
            writer.write(e.getClass().getName());
            writer.write(LINE_SEPARATOR);
            // The first printed line is the Throwable's toString, for example
            // "java.lang.IllegalStateException: msg", followed by "\tat ..." frame lines.
            e.printStackTrace(writer);
            writer.flush();

        } catch (Exception ex) {
            Log.w("r2core", ex);
        } finally {
            IOUtil.closeQuietly(writer);
        }
    }

    @Deprecated
    protected PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            PackageManager pManager = mContext.getPackageManager();
            packageInfo = pManager.getPackageInfo(mContext.getPackageName(), 0);
        } catch (Exception ex) {
        }
        return packageInfo;
    }

    /**
     * Returns null if the package lookup throws; the exception is swallowed.
     */
    protected static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            PackageManager pManager = context.getPackageManager();
            packageInfo = pManager.getPackageInfo(context.getPackageName(), 0);
        } catch (Exception ex) {
        }
        return packageInfo;
    }

    public static void init(Context context) {
        File reportFile = context.getFileStreamPath(R2EXCEPTION_TXT_FILE);
        init(context, reportFile);
    }

    public static void init(Context context, File reportFile) {
        if (sExceptionHandler == null) {
            synchronized (R2ExceptionHandler.class) {
                if (sExceptionHandler == null) {
                    try {
                        if (reportFile != null && reportFile.exists()) {
                            sendReport(context, reportFile);
                        }
                        // Uses the application context so the singleton does not keep a reference
                        // to an Activity.
                        sExceptionHandler = new R2ExceptionHandler(context.getApplicationContext(), reportFile);
                        // The current default is captured before it is replaced; reversing these
                        // two lines would make the handler chain to itself.
                        sExceptionHandler.setDefaultExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
                        Thread.setDefaultUncaughtExceptionHandler(sExceptionHandler);
                    } catch (Exception e) {
                        if (ConfigUtil.isDebug()) {
                            Log.d("r2core", "Failed to initialize R2ExceptionHanderl.", e);
                        }
                    }
                }
            }
        }
    }

    @Deprecated
    public static void init(Context context, final int titleId, final int messageId, OnSendListener sender) {
        if (sExceptionHandler == null) {
            synchronized (R2ExceptionHandler.class) {
                if (sExceptionHandler == null) {
                    final File reportFile = context.getFileStreamPath(R2EXCEPTION_TXT_FILE);
                    if (reportFile != null && reportFile.exists()) {
                        if (sender != null && (context instanceof Activity)) {
                            showDialog((Activity) context, titleId, messageId, sender, reportFile);
                        } else {
                            sendReport(context, reportFile);
                        }
                    }
                    sExceptionHandler = new R2ExceptionHandler(context.getApplicationContext(), reportFile);
                    sExceptionHandler.setDefaultExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
                    Thread.setDefaultUncaughtExceptionHandler(sExceptionHandler);
                }
            }
        }
    }

    private static void showDialog(final Activity activity, final int titleId, final int messageId, final OnSendListener sender, final File reportFile) {
        DialogUtil.createConfirmDialog(activity, titleId, messageId, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The file is deleted right after onSend returns, so the listener must finish
                // reading it synchronously.
                sender.onSend(activity, reportFile);
                if (!reportFile.delete()) {
                    Log.w("r2core", "Failed to delete " + reportFile.getAbsolutePath());
                }
            }
        }, null).show();
    }

    /**
     * Parsing runs on the calling thread, and the upload runs on a SendTask. Any exception,
     * including a missing package or an unreadable file, is swallowed and nothing is sent.
     */
    public static void sendReport(Context context, File reportFile) {
        BufferedReader br = null;
        try {
            PackageManager pManager = context.getPackageManager();
            String appIdText = context.getPackageName();
            if ((pManager != null) && (appIdText != null)) {

                String serverUrl = getServerUrl(pManager, appIdText);
                String url = serverUrl + "/report/";
                // Room for appIdText, the seven header values, errorName, errorLocation and
                // stackTrace.
                HashMap<String, String> postParams = new HashMap<String, String>(9);
                postParams.put("appIdText", appIdText);
                br = new BufferedReader(new FileReader(reportFile), 8 * 1024); // 8KB
                StringBuilder sb = new StringBuilder(255);
                boolean startFlg = false;
                boolean locationFlg = false;

                String line;
                while (br.ready()) {
                    line = br.readLine();

                    // Lines before the stack-trace marker are header lines matched by key prefix.
                    if (!startFlg) {
                        if (line.startsWith("versionName")) {
                            // The key length plus one skips the ':' separator, so "versionCode:42"
                            // yields "42".
                            postParams.put("versionName", line.substring("versionName".length() + 1));
                        } else if (line.startsWith("versionCode")) {
                            postParams.put("versionCode", line.substring("versionCode".length() + 1));
                        } else if (line.startsWith("deviceName")) {
                            postParams.put("deviceName", line.substring("deviceName".length() + 1));
                        } else if (line.startsWith("modelName")) {
                            postParams.put("modelName", line.substring("modelName".length() + 1));
                        } else if (line.startsWith("osVersion")) {
                            postParams.put("osVersion", line.substring("osVersion".length() + 1));
                        } else if (line.startsWith("date")) {
                            postParams.put("date", line.substring("date".length() + 1));
                        } else if (line.startsWith("exceptionType")) {
                            postParams.put("exceptionType", line.substring("exceptionType".length() + 1));
                        } else if (line.startsWith("stackTrace")) {
                            // For "stackTrace:java.lang.NullPointerException", errorName becomes
                            // "java.lang.NullPointerException". This marker line itself is not
                            // added to the stackTrace text.
                            postParams.put("errorName", line.substring(line.indexOf(PARAM_SEPARATOR) + 1));
                            startFlg = true;
                        } else if (line.contains("Exception:") || line.contains("Error:")) {
                            // For a file without the stackTrace key, a line such as
                            // "java.io.IOException: boom" starts the trace and yields errorName
                            // "java.io.IOException", the text before the first colon.
                            postParams.put("errorName", line.substring(0, line.indexOf(PARAM_SEPARATOR)));
                            startFlg = true;
                        }
                    } else {
                        // The first trimmed frame line, for example "at a.B.c(B.java:10)", becomes
                        // errorLocation. Every line after the marker is still appended to the
                        // stack trace.
                        if (!locationFlg && line.trim().startsWith("at ")) {
                            postParams.put("errorLocation", line.trim());
                            locationFlg = true;
                        }
                        sb.append(line).append('\n');
                    }
                }
                // Holds every line after the marker, each ending in '\n', and is empty if no
                // marker was found.
                postParams.put("stackTrace", sb.toString());

                AsyncTask<Void, Void, Void> task = new SendTask<Void, Void, Void>(url, postParams, reportFile);
                task.execute();
            }
        } catch (Exception e) {
        } finally {
            IOUtil.closeQuietly(br);
        }
    }

    /**
     * The URL comes from setServerUrl first, then the manifest meta-data key, then the built-in
     * default. NameNotFoundException reaches sendReport's catch.
     */
    private static String getServerUrl(final PackageManager pManager, final String appIdText) throws PackageManager.NameNotFoundException {
        String serverUrl;
        if (sServerUrl != null) {
            serverUrl = sServerUrl;
        } else {
            ApplicationInfo info = pManager.getApplicationInfo(appIdText, PackageManager.GET_META_DATA);
            serverUrl = (info.metaData != null) ? info.metaData.getString(R2SDSConstants.META_SDS_SERVER_URL_KEY) : null;
            if (serverUrl == null) {
                serverUrl = R2SDSConstants.DEFAULT_SERVER_URL;
            }
        }
        return serverUrl;
    }

    /**
     * Static and read at each sendReport call, so it affects pending reports only if it is set
     * before init.
     */
    public static void setServerUrl(final String url) {
        sServerUrl = url;
    }

    /**
     * The type parameters exist only to satisfy AsyncTask; doInBackground ignores its arguments
     * and always returns null.
     */
    private static class SendTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

        private final String url;

        private final HashMap<String, String> postParams;

        private final File reportFile;

        public SendTask(String url, HashMap<String, String> postParams, File reportFile) {
            this.url = url;
            this.postParams = postParams;
            this.reportFile = reportFile;
        }

        @Override
        protected Result doInBackground(Params... params) {
            try {
                // Runs off the main thread, and send failures are silently dropped.
                ReportUtil.send(url, postParams, reportFile);
            } catch (Exception e) {
            }
            return null;
        }
    }
}
