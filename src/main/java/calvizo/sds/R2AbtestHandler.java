/*
 * Keeps the A/B test case assigned to this device for each test id in a process-wide map that
 * getTestcase reads. init starts a background SendTask, which first loads the cached JSON array
 * from SharedPreferences into the map and echoes each entry to the server as indexed POST
 * parameters. When the server answers with status OK and the write flag on, the returned array
 * replaces the cache and updates the map. init refetches only when the map is empty, in debug
 * mode, or once a day.
 */
package calvizo.sds;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import calvizo.core.util.ConfigUtil;
import calvizo.core.util.HttpClientUtil;
import calvizo.core.util.IdUtil;
import calvizo.core.util.StringUtil;
import calvizo.sds.util.ReportUtil;

/**
 * サーバから直接取得するA/Bテスト情報を管理するクラス。
 */
public class R2AbtestHandler {

  /**
   * Shared between the background SendTask and callers of getTestcase on other threads, hence the
   * concurrent map.
   */
  private static final ConcurrentHashMap<String, Abtest> S_ABTEST =
      new ConcurrentHashMap<String, Abtest>();
  /**
   * Volatile so that a timestamp written by init on one thread is seen by init on another.
   */
  private static volatile long sCheckTimestamp = 0;
  /**
   * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms.
   */
  private static final long sCheckInterval = 24 * 60 * 60 * 1000;

  private static final String WRITE_FLG = "write_flg";
  public static final String WRITE_FLG_ON = "1";

  public static final String WRITE_FLG_OFF = "0";
  // Status Code
  private static final String STATUS = "status";
  public static final String STATUS_OK = "OK";
  public static final String STATUS_ERROR = "ERROR";
  // Prefs Key
  private static final String PREFS_NAME = "sds-abtest";
  private static final String PREFS_ABTESTS = "abtests";
  // Response JSON Key
  private static final String RESULTS = "results";
  private static final String TEST_ID = "test_id";
  private static final String ABTEST_VERSION_ID = "abtest_version_id";
  private static final String TESTCASE_NAME = "testcase_name";

  protected R2AbtestHandler() {

  }

  public static boolean init(Context context) {
    // The empty branch falls through to a refetch: an empty map, debug mode, or at least
    // 86,400,000 ms since the last start all lead to a new request. Otherwise init returns false
    // without starting a task.
    if (S_ABTEST.size() > 0) {
      if (ConfigUtil.isDebug() || System.currentTimeMillis() - sCheckTimestamp >= sCheckInterval) {
      } else {
        return false;
      }
    }
    // The timestamp is taken when the request starts, not when it succeeds, so a failed fetch
    // still delays the next one by a day outside debug mode.
    sCheckTimestamp = System.currentTimeMillis();
    AsyncTask<Void, Void, Void> sendAsyncTask = new SendTask<Void, Void, Void>(context);
    sendAsyncTask.execute();
    return true;
  }

  public static String getTestcase(String testId) {
    Abtest abtest = getAbtest(testId);
    // Returns null both for an unknown test id and for a known test whose case name is blank.
    if (abtest == null || StringUtil.isBlank(abtest.testcaseName)) {
      return null;
    }

    return abtest.testcaseName;
  }

  private static Abtest getAbtest(String testId) {
    return S_ABTEST.get(testId);
  }

  static class Abtest {
    public String testId;
    public String abtestVersionId;
    public String testcaseName;
  }

  private static class SendTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final Context context;

    public SendTask(Context context) {
      this.context = context;
    }

    @Override
    protected Result doInBackground(Params... paramses) {
      try {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        ApplicationInfo appInfo =
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

        // The server base URL comes from the manifest meta-data key R2_SDS_SERVER_URL and falls
        // back to a built-in host when the key is absent.
        String baseURL = appInfo.metaData != null
            ? appInfo.metaData.getString("R2_SDS_SERVER_URL") : null;
        if (baseURL == null) {
          baseURL = "http://dev.api-host.example/sds-api";
        }
        String apiURL = baseURL + "/abtest/";

        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("appIdText", packageName);
        requestParams.put("appKey", ReportUtil.createAppKey(packageName));
        requestParams.put("deviceId", IdUtil.getUUID(context));

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String prefJsonArray = prefs.getString(PREFS_ABTESTS, null);
        // With nothing cached, the request carries only the three app and device parameters.
        if (prefJsonArray != null) {
          JSONArray abtests = new JSONArray(prefJsonArray);
          int abtestsLength = abtests.length();
          for (int i = 0; i < abtestsLength; i++) {
            JSONObject abtest = abtests.getJSONObject(i);
            Abtest at = new Abtest();
            at.testId = abtest.getString(TEST_ID);
            at.abtestVersionId = abtest.getString(ABTEST_VERSION_ID);
            at.testcaseName = abtest.getString(TESTCASE_NAME);
            S_ABTEST.put(at.testId, at);

            // Each cached entry becomes three indexed parameters; the first entry, for example,
            // becomes abtests[0].testId, abtests[0].abtestVersionId and abtests[0].testcaseName.
            requestParams.put("abtests[" + i + "].testId", at.testId);
            requestParams.put("abtests[" + i + "].abtestVersionId", at.abtestVersionId);
            requestParams.put("abtests[" + i + "].testcaseName", at.testcaseName);

            if (ConfigUtil.isDebug()) {
              Log.d("r2core", new StringBuilder().append("PUT ABTEST CACHE MAP testId = ")
                  .append(abtest.getString(TEST_ID)).append(" abtestVersionId = ")
                  .append(abtest.getString(ABTEST_VERSION_ID)).append(" testcaseName = ")
                  .append(abtest.getString(TESTCASE_NAME)).toString());
            }
          }
        }

        if (ConfigUtil.isDebug()) {
          Log.d("r2core", new StringBuilder().append("ABTEST API REQUEST URL = ")
              .append(apiURL).toString());

          for (Map.Entry<String, String> entrySet : requestParams.entrySet()) {
            Log.d("r2core", new StringBuilder().append("ABTEST API REQUEST PARAM ")
                .append(entrySet.getKey()).append(" = ").append(entrySet.getValue()).toString());
          }
        }

        String responseContent = HttpClientUtil.getContentAsString(apiURL, "UTF-8",
            new HttpClientUtil.OnPostRequestListener(requestParams));

        if (ConfigUtil.isDebug()) {
          Log.d("r2core",
              new StringBuilder().append("ABTEST API RESPONSE JSON = ").append(responseContent)
                  .toString());
        }

        // Any failure, such as a network error, a missing JSON key or malformed cached JSON, is
        // caught below, and the map keeps whatever was loaded before the failure.
        JSONObject result = new JSONObject(responseContent);
        JSONObject results = result.getJSONObject(RESULTS);
        if (STATUS_OK.equals(results.getString(STATUS))
            && WRITE_FLG_ON.equals(results.getString(WRITE_FLG))) {
          // The whole returned array replaces the cached one, so tests missing from the response
          // disappear from the preferences. They stay in the in-memory map until the process ends,
          // because entries are only put and never removed.
          JSONArray abtests = results.getJSONArray(PREFS_ABTESTS);
          SharedPreferences.Editor editor = prefs.edit();
          editor.putString(PREFS_ABTESTS, abtests.toString());
          editor.commit();

          int abtestsLength = abtests.length();
          for (int i = 0; i < abtestsLength; i++) {
            JSONObject abtest = abtests.getJSONObject(i);
            String testId = abtest.getString(TEST_ID);
            // An existing entry is updated in place, keeping its test id, and is then put again
            // under the same key.
            Abtest at = getAbtest(testId);
            if (at == null) {
              at = new Abtest();
              at.testId = testId;
            }
            at.abtestVersionId = abtest.getString(ABTEST_VERSION_ID);
            at.testcaseName = abtest.getString(TESTCASE_NAME);
            S_ABTEST.put(testId, at);

            if (ConfigUtil.isDebug()) {
              Log.d("r2core", new StringBuilder()
                  .append("UPDATE ABTEST CACHE MAP testId = ").append(testId)
                  .append(" abtestVersionId = ").append(abtest.getString(ABTEST_VERSION_ID))
                  .append(" testcaseName = ").append(abtest.getString(TESTCASE_NAME)).toString());
            }
          }
        }
      } catch (Exception e) {
        if (ConfigUtil.isDebug()) {
          Log.d("r2core", "Failed to get abtest data.", e);
        }
      }
      // The result is always null, because the outcome is delivered only through the shared map
      // and preferences.
      return null;
    }
  }
}
