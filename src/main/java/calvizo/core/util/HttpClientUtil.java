/*
 * Performs HTTP requests through Apache HttpClient and writes response bodies into caller-supplied
 * output streams, files, byte arrays or strings. Every fetch goes through toStream. toStream asks
 * an OnHttpClientListener to build the request (GET by default) and runs it on the calling
 * thread's client. It then checks the status line, opens the response stream and may pass the
 * bytes through a StreamHandler. A lazily built shared client is used unless the thread has bound
 * its own with setHttpClient. GET responses whose URI matches a pattern registered with addCache
 * are served from that byte cache and stored into it, and each thread keeps the status of its last
 * request for getStatusCode.
 */
package calvizo.core.util;

import android.annotation.TargetApi;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import calvizo.core.cache.Cache;
import calvizo.core.exception.R2HttpResponseStatusException;
import calvizo.core.exception.R2IOException;
import calvizo.core.exception.R2SystemException;

/**
 * HttpクライアントとしてApache HTTP Clientを利用するためのユーティリティ・クラスです.
 */
@TargetApi(4)
public class HttpClientUtil {

    /**
     * Shared default client, built once by createHttpClient. It is volatile so that a thread
     * seeing it non-null without taking the lock also sees the fully constructed object.
     */
    private volatile static HttpClient sHttpClient;

    /**
     * Per-thread override set by setHttpClient. While it is present, getHttpClient returns it
     * instead of the shared client.
     */
    private static final ThreadLocal<HttpClient> sHttpClientLocal = new ThreadLocal<HttpClient>();

    /**
     * Cache registrations from addCache, scanned in insertion order by toStream. Only the first
     * holder whose pattern matches a URI is used for that URI.
     */
    private static final ArrayList<CacheHolder> sCacheHolderList = new ArrayList<HttpClientUtil.CacheHolder>();

    /**
     * Status of the most recent toStream on each thread. It is 0 until a response arrives, 200 for
     * a cache hit, and otherwise the server's status code.
     */
    private static final ThreadLocal<Integer> statusCodeLocal = new ThreadLocal<Integer>();

    private static final String GZIP = "gzip";
    private static final String CONTENT_ENCODING_HEADER = "Content-Encoding";
    private static final String ACCEPT_ENCODING_HEADER = "Accept-Encoding";
    /**
     * Package-visible so the listeners and the cache logic compare against one value. Only this
     * code passes the built-in status checks, and only responses with it are cached.
     */
    static final int HTTP_STATUS_OK = 200;

    /**
     * Protected, so the class can be subclassed even though all its members are static.
     */
    protected HttpClientUtil() {
    }

    /**
     * 呼び出しスレッドに対応付けるHttpClientオブジェクトを設定します.
     * 
     * <p>
     * HttpClientUtilの利用側でデフォルトのHttpClientをカスタマイズすることができます. カスタマイズのために各種パラメータを調整した新規のHttpClientを設定ください.
     * </p>
     * <p>
     * デフォルトのHttpClientのカスタマイズは以下のとおりです.
     * <ul>
     * <li>HTTPバージョンの指定： HTTP/1.1</li>
     * <li>キャラクタ・エンコーディングの指定: UTF-8</li>
     * <li>タイムアウト時間(msec)の指定: 接続：7000, 読み取り：30000</li>
     * <li>SOバッファサイズの指定： 8192</li>
     * <li>自動リダイレクトの指定： true(自動リダイレクト有効)</li>
     * <li>TCPバッファ遅延フラッシュの指定： true(遅延なし)</li>
     * </ul>
     * </p>
     * 
     * <p>
     * 引数にnullを指定した場合、呼び出しスレッドに対して設定済みの値を破棄します. 破棄後は、デフォルトのHttpClientオブジェクトを使います.
     * </p>
     * 
     * @param httpClient
     *            HttpClient
     * @see #getHttpClient()
     */
    public static void setHttpClient(HttpClient httpClient) {
        // Null unbinds instead of storing null: ThreadLocal.remove drops the entry, and the thread
        // goes back to the shared default client.
        if (httpClient == null) {
            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "Removed httpClient from ThreadLocal.");
            }
            sHttpClientLocal.remove();
        } else {
            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "Set httpClient into ThreadLocal.");
            }
            sHttpClientLocal.set(httpClient);
        }
    }

    /**
     * 呼び出しスレッドに設定された、ThreadLocalのHttpClientオブジェクトを取得します. 対応付けられたものがない場合は、 デフォルトのHttpClientを使います.
     * 
     * @return HttpClient
     * @see #setHttpClient(HttpClient)
     */
    public static HttpClient getHttpClient() {
        // The thread-local client takes precedence over the shared one. This lets
        // HttpClientContext.execute swap clients for a single call without affecting other
        // threads.
        HttpClient client = sHttpClientLocal.get();
        if (client != null) {
            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "Used httpClient in ThreadLocal.");
            }
            return client;
        }
        // create Default HttpClient, if thread local does't set.
        if (sHttpClient == null) {
            // The unsynchronized null check keeps the common path free of locking.
            // createHttpClient checks again under the class lock, so concurrent first calls still
            // build only one client.
            createHttpClient();
        }
        return sHttpClient;
    }

    /**
     * Synchronized on the class and re-checking for null, so at most one default client is ever
     * assigned. ThreadSafeClientConnManager pools connections so this one client can serve several
     * threads at once. The connect timeout is 7 s and the read timeout 30 s.
     */
    private synchronized static void createHttpClient() {
        if (sHttpClient == null) {
            // デフォルトのHttpParamsを作成
            HttpParams params = new BasicHttpParams();
            // HTTPバージョンの指定
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            // キャラクタ・エンコーディングの指定
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            // 自動的に無効な接続のチェックを行うかどうか
            HttpConnectionParams.setStaleCheckingEnabled(params, false);
            // 接続のタイムアウトの指定
            HttpConnectionParams.setConnectionTimeout(params, 7 * 1000);
            // 読み取りのタイムアウトの指定
            HttpConnectionParams.setSoTimeout(params, 30 * 1000);
            // SOバッファサイズの指定
            HttpConnectionParams.setSocketBufferSize(params, 8192);
            // TCPバッファ遅延フラッシュの指定
            HttpConnectionParams.setTcpNoDelay(params, true);
            // 自動リダイレクトの指定
            HttpClientParams.setRedirecting(params, true);

            // スキームレジストリの作成
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            // Only http on port 80 and https on port 443 are registered, so the default client
            // opens connections for these two schemes only.
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            // コネクションマネージャの作成
            ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

            // HTTPクライアントの作成
            sHttpClient = new DefaultHttpClient(manager, params);
        }
    }

    /**
     * Convenience form that uses the default GET listener and no stream handler.
     */
    public static void toStream(final String uri, final OutputStream out) throws R2SystemException {
        toStream(uri, out, null);
    }

    /**
     * Same as the three-argument form, but without a StreamHandler; a null listener again means
     * GET.
     */
    public static void toStream(final String uri, final OutputStream out,
            final OnHttpClientListener clientlistener) throws R2SystemException {
        toStream(uri, out, clientlistener, null);
    }

    /**
     * Core of every fetch. The steps are: reset the status, pick the listener, build the request,
     * try the cache, execute, check the status, open the response stream, copy the body to out
     * (directly or through the cache buffer), then consume the entity. Any failure aborts the
     * request and is rethrown as R2SystemException, and the response stream is closed in every
     * case. out is written to but never closed, so it stays owned by the caller.
     */
    static void toStream(final String uri, final OutputStream out, final OnHttpClientListener clientlistener,
            final StreamHandler streamHandler) throws R2SystemException {
        // Reset first, so that a failure before any response leaves 0 instead of the previous
        // request's code.
        statusCodeLocal.set(0);

        CacheHolder targetCacheHolder = null;

        OnHttpClientListener listener;
        if (clientlistener == null) {
            // A fresh GET listener for each call; it holds no state.
            listener = new OnGetRequestListener();
        } else {
            listener = clientlistener;
        }

        InputStream is = null;
        try {
            HttpUriRequest uriRequest = null;
            try {
                // The listener receives the URI resolved by UrlBuilderUtil.toServerUrl. Cache
                // matching and cache keys below use the uri exactly as passed in.
                uriRequest = listener.onCreateRequest(UrlBuilderUtil.toServerUrl(uri));
                // check cache
                if (!sCacheHolderList.isEmpty() && "GET".equals(uriRequest.getMethod())) {
                    // Only GET requests consult the cache, so POST listeners always reach the
                    // network. Patterns are applied with matches(), so the whole URI must match,
                    // not just a substring.
                    for (CacheHolder cacheHolder : sCacheHolderList) {
                        if (cacheHolder.pattern.matcher(uri).matches()) {
                            byte[] content = cacheHolder.cache.get(uri);
                            // A null result falls through to the network. This holder is
                            // remembered so the fresh body can be stored in it.
                            if (content != null) {
                                ByteArrayInputStream bais = null;
                                try {
                                    bais = new ByteArrayInputStream(content);
                                    IOUtil.copy(bais, out);
                                    // A cache hit reports 200 even though no request was sent, so
                                    // getStatusCode reads the same for cached and live responses.
                                    statusCodeLocal.set(HTTP_STATUS_OK);
                                    if (ConfigUtil.isDebug()) {
                                        Log.d("r2core", "Request URL: Return from cache. url= " + uri);
                                    }
                                    return;
                                } catch (Exception ex) {
                                    if (ConfigUtil.isDebug()) {
                                        Log.w("r2core", ex);
                                    }
                                    // If copying the cached bytes fails, this holder's whole cache
                                    // is cleared, not just this entry, and the request then goes
                                    // to the network.
                                    cacheHolder.cache.clear();
                                } finally {
                                    IOUtil.closeQuietly(bais);
                                }
                            }
                            // Reached on a miss or a failed read. Breaking here means later
                            // holders are never checked, even if their patterns also match.
                            targetCacheHolder = cacheHolder;
                            break;
                        }
                    }
                }

                if (ConfigUtil.isDebug()) {
                    Log.d("r2core", "Request URL: url= " + uri);
                }
                // リクエストを実行し、レスポンスハンドラを呼び出す
                HttpResponse response = getHttpClient().execute(uriRequest);
                // The status is recorded before the listener check, so getStatusCode reports it
                // even when the check rejects the response.
                int statusCode = response.getStatusLine().getStatusCode();
                statusCodeLocal.set(statusCode);
                // On rejection, the exception is caught by the clauses below, which abort the
                // request before it leaves this method.
                if (!listener.onStatusCheck(response.getStatusLine())) {
                    throw new R2HttpResponseStatusException(uri, statusCode, response.getStatusLine()
                            .getReasonPhrase());
                }
                // ストリーム出力
                if (streamHandler != null) {
                    // init runs before the response stream is opened, so the handler knows the
                    // entity's content length before drain starts.
                    streamHandler.init(response);
                }
                is = listener.onCreateResponseStream(response);
                // The body is stored only for a matched GET whose status is exactly 200. A custom
                // listener that accepts other codes still gets the body, but nothing is cached.
                if (targetCacheHolder != null && statusCode == HTTP_STATUS_OK) {
                    ByteArrayOutputStream baos = null;
                    ByteArrayInputStream bais = null;
                    try {
                        // The whole body is buffered in memory so the same bytes can go both to
                        // out and into the cache. A large response therefore takes its full size
                        // in heap here.
                        baos = new ByteArrayOutputStream();
                        if (streamHandler == null) {
                            IOUtil.copy(is, baos); // raw copy
                        } else {
                            streamHandler.drain(is, baos); // drain
                        }
                        // consumeContent finishes the entity once the body has been read, so the
                        // pooled connection can be released.
                        response.getEntity().consumeContent();
                        byte[] content = baos.toByteArray();
                        bais = new ByteArrayInputStream(content);
                        IOUtil.copy(bais, out);
                        targetCacheHolder.cache.set(uri, content, targetCacheHolder.maxAge);
                    } catch (Exception ex) {
                        if (ConfigUtil.isDebug()) {
                            Log.w("r2core", ex);
                        }
                        // Failures in the buffered path carry the URI, with the query removed
                        // outside debug mode.
                        throw new R2SystemException("Failed to access " + getAccessUriForException(uri), ex);
                    } finally {
                        IOUtil.closeQuietly(baos);
                        IOUtil.closeQuietly(bais);
                    }
                } else {
                    if (streamHandler == null) {
                        // Without caching, bytes go straight from the response to out, with no
                        // full-body buffer.
                        IOUtil.copy(is, out); // raw copy
                    } else {
                        streamHandler.drain(is, out); // drain
                    }
                    response.getEntity().consumeContent();
                }
            } catch (R2SystemException ex) {
                // Aborting drops the connection instead of returning a half-read one to the pool.
                if (uriRequest != null) {
                    uriRequest.abort();
                }
                throw ex;
            } catch (ClientProtocolException e) {
                if (uriRequest != null) {
                    uriRequest.abort();
                }
                // ClientProtocolException is handled the same way as the general Exception below:
                // both become R2SystemException with the masked URI.
                throw new R2SystemException("Failed to access " + getAccessUriForException(uri), e);
            } catch (Exception e) {
                if (uriRequest != null) {
                    uriRequest.abort();
                }
                throw new R2SystemException("Failed to access " + getAccessUriForException(uri), e);
            }
        } finally {
            // Runs on success, on failure and on the cache-hit return alike. The caller's out
            // stays open.
            IOUtil.closeQuietly(is);
        }
    }

    /**
     * Pairs a URI pattern with the cache it feeds and with the maxAge passed to Cache.set.
     */
    static class CacheHolder {
        Pattern pattern;
        Cache<byte[]> cache;
        long maxAge;
    }

    /**
     * Outside debug mode, everything from the first '?' is dropped, so query values stay out of
     * exception messages. In debug mode, or for null, the URI is returned unchanged. Example:
     * "/api/items?id=5" becomes "/api/items".
     */
    static String getAccessUriForException(String uri) {
        if (!ConfigUtil.isDebug() && uri != null) {
            int pos = uri.indexOf('?');
            if (pos >= 0) {
                return uri.substring(0, pos);
            }
        }
        return uri;
    }

    /**
     * The FileOutputStream is created before the request runs, so the file is created or truncated
     * even if the fetch then fails. The stream is closed in finally either way.
     */
    public static void toFile(final String uri, final File file) throws R2SystemException {

        FileOutputStream fos = null;
        try {
            try {
                fos = new FileOutputStream(file);
                toStream(uri, fos);
            } catch (FileNotFoundException e) {
                // Only the failure to open the file is wrapped here; request errors already arrive
                // as R2SystemException.
                throw new R2SystemException(e);
            }
        } finally {
            IOUtil.closeQuietly(fos);
        }
    }

    /**
     * Plain GET with the default listener; the whole body is held in memory.
     */
    public static byte[] getContentAsBytes(String uri) throws R2SystemException {
        return getContentAsBytes(uri, null);
    }

    public static byte[] getContentAsBytes(String uri, OnHttpClientListener onHttpClientListener)
            throws R2SystemException {
        ByteArrayOutputStream baos = null;
        try {
            // This is only the initial capacity; the buffer grows to fit the body.
            baos = new ByteArrayOutputStream(IOUtil.IO_BUFFER_SIZE);
            toStream(uri, baos, onHttpClientListener);
            return baos.toByteArray();
        } finally {
            IOUtil.closeQuietly(baos);
        }
    }

    public static String getContentAsString(String uri, String charsetName) throws R2SystemException {
        return getContentAsString(uri, charsetName, null);
    }

    /**
     * Decoding happens only after the whole body has been downloaded, so an unknown charset name
     * fails after the transfer, not before it.
     */
    public static String getContentAsString(String uri, String charsetName,
            OnHttpClientListener onHttpClientListener) throws R2SystemException {
        byte[] bytes = getContentAsBytes(uri, onHttpClientListener);

        try {
            return new String(bytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new R2SystemException("Unsupported encoding: " + charsetName, e);
        }
    }

    public static void addCache(String urlPattern, Cache<byte[]> cache, long maxAge) {
        // Invalid registrations are ignored without error: a blank pattern, a null cache or a
        // maxAge of zero or less adds nothing. Pattern.compile throws PatternSyntaxException for a
        // malformed pattern.
        if (StringUtil.isNotBlank(urlPattern) && cache != null && maxAge > 0) {
            CacheHolder holder = new CacheHolder();
            holder.pattern = Pattern.compile(urlPattern);
            holder.cache = cache;
            holder.maxAge = maxAge;
            // Appended at the end, so earlier registrations take precedence for URIs that match
            // several patterns.
            sCacheHolderList.add(holder);
        }
    }

    /**
     * Returns the code recorded by the last toStream on this thread. On a thread where toStream
     * has never run, the ThreadLocal holds null, and unboxing it throws NullPointerException.
     */
    public static int getStatusCode() {
       return statusCodeLocal.get();
    }

    /**
     * HTTP request processor.
     */
    public static interface OnHttpClientListener {

        /**
         * Creates a request.
         * 
         * @param uri
         * @return Request.
         */
        public HttpUriRequest onCreateRequest(String uri);

        /**
         * Checks response status.
         * 
         * @param responseStatus
         *            status
         * @return return true if status is fine.
         */
        public boolean onStatusCheck(StatusLine responseStatus);

        /**
         * Creates a stream that is be used to read response content.
         * 
         * @param response
         *            response
         * @return Response stream.
         */
        public InputStream onCreateResponseStream(HttpResponse response) throws IOException;
    }

    /**
     * Optional stage between the response stream and the output, which toStream uses when one is
     * supplied through HttpClientContext. init records the expected length. drain copies in chunks
     * and calls beforeWrite with each chunk's size before writing it, which gives subclasses a
     * per-chunk hook.
     */
    public static class StreamHandler {

        /**
         * -1 means unknown. It stays -1 when the response has no entity, and the entity itself may
         * report a negative length.
         */
        protected long mContentLength = -1;
        /**
         * Only ever increased, so it counts bytes across every drain on the same instance.
         */
        protected long mTotalSize = 0;

        public void init(HttpResponse response) {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                mContentLength = entity.getContentLength();
            }
        }

        /**
         * out is reused as-is when it is already buffered, to avoid buffering twice. It is flushed
         * but never closed, so the caller keeps ownership. Any IOException from reading or writing
         * becomes R2IOException.
         */
        public void drain(InputStream in, OutputStream out) throws R2SystemException {
            BufferedOutputStream bos;
            if (out instanceof BufferedOutputStream) {
                bos = (BufferedOutputStream) out;
            } else {
                bos = new BufferedOutputStream(out, IOUtil.IO_BUFFER_SIZE);
            }
            byte[] b = new byte[IOUtil.IO_BUFFER_SIZE];

            int n = 0;
            try {
                while ((n = in.read(b)) != -1) {
                    // Called before the write, so if beforeWrite throws, that chunk is not written
                    // and the copy stops.
                    beforeWrite(n);
                    bos.write(b, 0, n);
                }
                bos.flush();
            } catch (IOException e) {
                throw new R2IOException(e);
            }
        }

        protected void beforeWrite(int n) throws IOException {
            mTotalSize += n;
        }
    }

    /**
     * Request processor for Http POST.
     */
    public static class OnPostRequestListener implements OnHttpClientListener {

        /**
         * Stays null when the constructor gets null or empty params; the POST is then sent without
         * a body.
         */
        protected HttpEntity mEntity;

        /**
         * @param postParams
         * @throws R2SystemException
         */
        public OnPostRequestListener(Map<String, String> postParams) throws R2SystemException {
            // Pairs follow the map's iteration order and are form-encoded as UTF-8.
            if (postParams != null && !postParams.isEmpty()) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                for (Map.Entry<String, String> entry : postParams.entrySet()) {
                    params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                try {
                    mEntity = new UrlEncodedFormEntity(params, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new R2SystemException(e);
                }
            }
        }
        
        /**
         * @param postParams
         * @throws R2SystemException
         */
        public OnPostRequestListener(List<KeyValue<String, String>> postParams) throws R2SystemException {
            // Unlike the map form, the list keeps its order and allows a key to appear several
            // times. For example, [a=1, a=2] posts "a=1&a=2".
            if (postParams != null && !postParams.isEmpty()) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                for (KeyValue<String, String> entry : postParams) {
                    params.add(new BasicNameValuePair(entry.key, entry.value));
                }
                try {
                    mEntity = new UrlEncodedFormEntity(params, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new R2SystemException(e);
                }
            }
        }

        /**
         * The same entity object is attached to every request this listener creates.
         */
        public HttpUriRequest onCreateRequest(String uri) {
            HttpPost req = new HttpPost(uri);
            if (mEntity != null) {
                req.setEntity(mEntity);
            }
            // Asks for gzip. onCreateResponseStream decompresses only when the server answers with
            // a gzip Content-Encoding.
            req.addHeader(ACCEPT_ENCODING_HEADER, GZIP);
            return req;
        }

        public boolean onStatusCheck(StatusLine responseStatus) {
            return responseStatus.getStatusCode() == HTTP_STATUS_OK;
        }

        public InputStream onCreateResponseStream(HttpResponse response) throws IOException {
            Header contentEncoding = response.getFirstHeader(CONTENT_ENCODING_HEADER);
            // The comparison ignores case, so "GZIP" also matches. Other encodings are passed
            // through undecoded.
            boolean gzipping = contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase(GZIP);
            InputStream in = response.getEntity().getContent();
            // GZIPInputStream reads the gzip header as soon as it is constructed, so a malformed
            // compressed body fails here with an IOException.
            if (gzipping) {
                in = new GZIPInputStream(in);
            }
            // A buffer of 8192 bytes is added whether or not the body was compressed.
            return new BufferedInputStream(in, 8192);
        }
    }

    /**
     * Request processor for Http POST with files.
     */
    public static class OnFilePostRequestListener implements OnHttpClientListener {

        protected HttpEntity mEntity;

        /**
         * @param postParams
         * @param fileParams
         * @throws R2SystemException
         */
        public OnFilePostRequestListener(Map<String, String> postParams, Map<String, File> fileParams)
                throws R2SystemException {

            // Built even when both maps are null or empty. mEntity is therefore always set, and
            // the request always carries a multipart body, possibly with no parts.
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            // Formパラメーターをセット
            if (postParams != null && !postParams.isEmpty()) {
                // Text parts are encoded as UTF-8.
                Charset charset = Charset.forName("UTF-8");
                for (Map.Entry<String, String> entry : postParams.entrySet()) {
                    try {
                        StringBody body = new StringBody(entry.getValue(), charset);
                        entity.addPart(entry.getKey(), body);
                    } catch (UnsupportedEncodingException e) {
                        throw new R2SystemException(e);
                    }
                }
            }
            if (fileParams != null && !fileParams.isEmpty()) {
                // Each file becomes a FileBody part named by its map key.
                for (Map.Entry<String, File> entry : fileParams.entrySet()) {
                    // ファイルパラメータを指定してBODYを作成
                    entity.addPart(entry.getKey(), new FileBody(entry.getValue()));
                }
            }
            mEntity = entity;
        }

        public HttpUriRequest onCreateRequest(String uri) {
            HttpPost req = new HttpPost(uri);
            if (mEntity != null) {
                req.setEntity(mEntity);
            }
            // Same gzip request header as the form POST listener.
            req.addHeader(ACCEPT_ENCODING_HEADER, GZIP);
            return req;
        }

        public boolean onStatusCheck(StatusLine responseStatus) {
            return responseStatus.getStatusCode() == HTTP_STATUS_OK;
        }

        public InputStream onCreateResponseStream(HttpResponse response) throws IOException {
            Header contentEncoding = response.getFirstHeader(CONTENT_ENCODING_HEADER);
            // Same Content-Encoding test as the other listeners.
            boolean gzipping = contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase(GZIP);
            InputStream in = response.getEntity().getContent();
            if (gzipping) {
                in = new GZIPInputStream(in);
            }
            return new BufferedInputStream(in, 8192);
        }
    }

    /**
     * Request processor for Http GET.
     */
    public static class OnGetRequestListener implements OnHttpClientListener {

        /**
         * Default listener used by toStream when none is given. Only GET requests, such as the
         * ones built here, are served from the cache.
         */
        public HttpUriRequest onCreateRequest(String uri) {
            HttpUriRequest req = new HttpGet(uri);
            req.addHeader(ACCEPT_ENCODING_HEADER, GZIP);
            return req;
        }

        public boolean onStatusCheck(StatusLine responseStatus) {
            return responseStatus.getStatusCode() == HTTP_STATUS_OK;
        }

        public InputStream onCreateResponseStream(HttpResponse response) throws IOException {
            Header contentEncoding = response.getFirstHeader(CONTENT_ENCODING_HEADER);
            boolean gzipping = contentEncoding != null
                    && contentEncoding.getValue().equalsIgnoreCase(GZIP);
            HttpEntity entity = response.getEntity();
            // Same gzip test as the POST listeners, written as a conditional expression.
            InputStream in = (gzipping)? new GZIPInputStream(entity.getContent()): entity.getContent();
            return new BufferedInputStream(in, 8192);
        }
    }

    /**
     * Chained builder over toStream. uri(...) creates it, the with... methods and
     * onHttpClientListener set options and return this, and execute, getBytes or getString send
     * the request. Options left null fall back to toStream's defaults.
     */
    public static class HttpClientContext {

        protected String mUri;
        protected OnHttpClientListener mListener;
        protected OutputStream mOut;
        /**
         * When set, it is bound to the calling thread only for the duration of execute.
         */
        protected HttpClient mHttpClient;
        protected StreamHandler mStreamHandler;

        public HttpClientContext(String uri) {
            mUri = uri;
        }

        public HttpClientContext onHttpClientListener(OnHttpClientListener listener) {
            mListener = listener;
            return this;
        }

        public HttpClientContext withOutputStream(OutputStream out) {
            mOut = out;
            return this;
        }

        public HttpClientContext withHttpClient(HttpClient httpClient) {
            mHttpClient = httpClient;
            return this;
        }

        public HttpClientContext withStreamHandler(StreamHandler streamHandler) {
            mStreamHandler = streamHandler;
            return this;
        }

        public String getString(String charset) throws R2SystemException {
            try {
                // A null charset means UTF-8. R2SystemException passes through unchanged, and
                // anything else, such as an unknown charset, is wrapped.
                charset = (charset == null) ? "UTF-8" : charset;
                return new String(getBytes(), charset);
            } catch (R2SystemException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new R2SystemException(ex);
            }
        }

        public byte[] getBytes() throws R2SystemException {
            // mOut is temporarily replaced with a buffer so the body can be returned. If the
            // caller had set a stream, it then receives the same bytes, and the original mOut is
            // restored in finally.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(IOUtil.IO_BUFFER_SIZE);
            OutputStream out = mOut;
            mOut = baos;
            try {
                execute();
                byte[] bytes = baos.toByteArray();
                if (out != null) {
                    // Written in one block, and only after the whole request has succeeded, so a
                    // failed request writes nothing to the caller's stream.
                    out.write(bytes);
                }
                return bytes;
            } catch (R2SystemException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new R2SystemException(ex);
            } finally {
                mOut = out;
                IOUtil.closeQuietly(baos);
            }
        }

        /**
         * Every failure, including an R2SystemException thrown by toStream, is wrapped in a new
         * R2SystemException.
         */
        public void execute() throws R2SystemException {
            if (mHttpClient != null) {
                HttpClientUtil.setHttpClient(mHttpClient);
            }
            ByteArrayOutputStream baos = null;
            // With no output stream the body still has to be read, so it goes into a buffer that
            // is then closed and not returned.
            if (mOut == null) {
                baos = new ByteArrayOutputStream(IOUtil.IO_BUFFER_SIZE);
                mOut = baos;
            }
            try {
                HttpClientUtil.toStream(mUri, mOut, mListener, mStreamHandler);
            } catch (Exception e) {
                throw new R2SystemException(e);
            } finally {
                IOUtil.closeQuietly(baos);
                if (mHttpClient != null) {
                    // Unbinding removes this thread's client entry. After execute the thread uses
                    // the shared default client, even if another client had been bound before the
                    // call.
                    HttpClientUtil.setHttpClient(null);
                }
            }
        }
    }

    /**
     * Return HttpClientContext.
     *
     * @param uri
     * @return HttpClientContext
     */
    public static HttpClientContext uri(String uri) {
        // Entry point for the chained style, for example
        // uri(u).onHttpClientListener(l).getString(null).
        return new HttpClientContext(uri);
    }
}
