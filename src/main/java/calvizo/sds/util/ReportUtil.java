/*
 * Posts report fields to an SDS endpoint as a UTF-8 URL-encoded form. send adds a time-stamped
 * appKey derived from the appIdText field, then calls HttpClientUtil.getContentAsBytes with an
 * OnPostRequestListener. That listener builds the POST, accepts only HTTP 200 and wraps the
 * response stream, decompressing gzip when the server declares it. createAppKey is also used by
 * NotificationUtil for its queries. Failures in send are only logged, and only in debug mode.
 */
package calvizo.sds.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

import calvizo.core.exception.R2SystemException;
import calvizo.core.util.Base64Util;
import calvizo.core.util.ConfigUtil;
import calvizo.core.util.HttpClientUtil;
import calvizo.core.util.StringUtil;

/**
 * SDSへエラーレポートを送信する
 * 
 */
public final class ReportUtil {
    /**
     * Separates the timestamp from the app id inside the encoded key.
     */
    private static final String KEY_SEPARATOR = "\n";

    private static final String CONTENT_ENCODING_HEADER = "Content-Encoding";
    private static final String ACCEPT_ENCODING_HEADER = "Accept-Encoding";
    private static final String GZIP = "gzip";

    /**
     * Bundle形式のアプリケーションID
     */
    public static final String SDS_APP_ID = "appIdText";

    /**
     * アプリケーション バージョン
     */
    public static final String SDS_VERSION_NAME = "versionName";

    /**
     * アプリケーション バージョンコード
     */
    public static final String SDS_VERSION_CODE = "versionCode";

    /**
     * デバイス名
     */
    public static final String SDS_DEVICE_NAME = "deviceName";

    /**
     * モデル名
     */
    public static final String SDS_MODEL_NAME = "modelName";

    /**
     * OSバージョン
     */
    public static final String SDS_OS_VERSION = "osVersion";

    /**
     * Base64(現在時刻(ミリ秒)+改行+appIdText)
     */
    public static final String SDS_APP_KEY = "appKey";

    /**
     * エラー発生日時(ミリ秒)
     */
    public static final String SDS_DATE = "date";

    /**
     * エラー特定ライン
     */
    public static final String SDS_ERROR_LOCATION = "errorLocation";

    /**
     * エラーの種類(例外のクラスの名前)
     */
    public static final String SDS_ERROR_NAME = "errorName";

    /**
     * スタックトレース
     */
    public static final String SDS_STACKTRACE = "stackTrace";

    /**
     * 例外種別(0:Crash 1:Caught Exception)
     */
    public static final String SDS_EXCEPTION_TYPE = "exceptionType";
    
    /**
     * 例外種別 (Crash)
     */
    public static final String SDS_EXCEPTION_TYPE_CRASH = "0";
    
    /**
     * 例外種別 (Caught Exception)
     */
    public static final String SDS_EXCEPTION_TYPE_CAUGHT = "1";

    /**
     * パッケージ名
     */
    public static final String SDS_PACKAGE_NAME = "packageName";

    private ReportUtil() { }

    /**
     * エラー報告を送信する
     * @param uri 送信先URI
     * @param postParams POSTパラメータ
     */
    public static void send(String uri, Map<String, String> postParams) {
        // Passes no report file, so nothing is deleted afterwards.
        send(uri, postParams, null);
    }

    /**
     * エラー報告を送信する
     * @param uri 送信先URI
     * @param postParams POSTパラメータ
     * @param reportFile 送信後に削除するレポートファイル
     */
    public static void send(String uri, Map<String, String> postParams, File reportFile) {
        try {
            String appId = postParams.get(SDS_APP_ID);
            // A blank or missing appIdText skips the request entirely.
            if (!StringUtil.isBlank(appId)) {
                String appKey = createAppKey(appId);
                // Mutates the caller's map, adding appKey to the posted fields.
                postParams.put(SDS_APP_KEY, appKey);

                if (ConfigUtil.isDebug()) {
                    Log.d("r2core", "Send the following params to " + uri);
                    for (Map.Entry<String, String> entry : postParams.entrySet()) {
                        Log.d("r2core", entry.getKey() + ": " + entry.getValue());
                    }
                }

                // The report file is deleted only after this call returns; if the call throws, the
                // catch below is reached and the file is left in place.
                byte[] data = HttpClientUtil.getContentAsBytes(uri, new OnPostRequestListener(postParams));
                // A failed delete is only logged, and only in debug mode.
                if (reportFile != null && reportFile.exists() && !reportFile.delete()) {
                    if (ConfigUtil.isDebug()) Log.w("r2core", "Failed to delete " + reportFile.getAbsolutePath());
                }

                if (ConfigUtil.isDebug()) Log.d("r2core", "response: " + new String(data));
            }
        }
        catch (Exception e) {
            // Every failure ends here, so the caller gets no signal that the report was not sent.
            if (ConfigUtil.isDebug()) Log.d("r2core", "Failed to send a report.", e);
        }
    }

    /**
     * アプリケーションの認証キーを作成する
     * @param appId アプリケーションID
     * @return appKey
     * @throws R2SystemException
     */
    public static String createAppKey(String appId) throws R2SystemException {
        try {
            // The key is the Base64 of the UTF-8 bytes of current millis + newline + appId. For
            // example, millis 1000 and appId a.b encode the text "1000\na.b". The time part makes
            // the key change from one millisecond to the next.
            return Base64Util.encode((System.currentTimeMillis() + KEY_SEPARATOR + appId).getBytes("UTF-8"));
        }
        catch (final UnsupportedEncodingException ex) {
            throw new R2SystemException(ex);
        }
    }

    /**
     * OnHttpClientListeners for sending POST requests and receiving response as an InputStream
     * 
     */
    public static class OnPostRequestListener implements HttpClientUtil.OnHttpClientListener {
        private static final int HTTP_STATUS_OK = 200;

        /**
         * Built once in the constructor and reused by every onCreateRequest call; it stays null
         * when there are no parameters, which gives a POST with no body.
         */
        protected HttpEntity mEntity;

        public OnPostRequestListener(Map<String, String> postParams) throws R2SystemException {
            if (postParams != null && !postParams.isEmpty()) {
                ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();
                for (Map.Entry<String, String> entry : postParams.entrySet()) {
                    pairList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }

                try {
                    // Form-encodes the pairs as UTF-8 in the map's iteration order.
                    mEntity = new UrlEncodedFormEntity(pairList, "UTF-8");
                }
                catch (final UnsupportedEncodingException ex) {
                    throw new R2SystemException(ex);
                }
            }
        }

        @Override
        public HttpUriRequest onCreateRequest(String uri) {
            HttpPost postRequest = new HttpPost(uri);

            if (mEntity != null) {
                postRequest.setEntity(mEntity);
            }

            // Advertises gzip; onCreateResponseStream decompresses only when the server's
            // Content-Encoding header says gzip.
            postRequest.addHeader(ACCEPT_ENCODING_HEADER, GZIP);
            return postRequest;
        }

        @Override
        public boolean onStatusCheck(StatusLine statusLine) {
            // Any other status, other 2xx codes included, is rejected.
            return statusLine.getStatusCode() == HTTP_STATUS_OK;
        }

        @Override
        public InputStream onCreateResponseStream(HttpResponse response) throws IOException {
            final Header contentEncodingHeader = response.getFirstHeader(CONTENT_ENCODING_HEADER);
            // The header value is compared case-insensitively, so GZIP also matches.
            final boolean isGzipEncoded = contentEncodingHeader != null
                    && contentEncodingHeader.getValue().equalsIgnoreCase(GZIP);

            InputStream in = response.getEntity().getContent();
            if (isGzipEncoded) {
                in = new GZIPInputStream(in);
            }

            // Wraps the raw or decompressed stream in an 8192-byte buffer.
            return new BufferedInputStream(in, 8192);
        }
    }
}
