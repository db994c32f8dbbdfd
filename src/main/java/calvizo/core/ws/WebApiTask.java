/*
 * Wraps one HTTP request to a web API in an AsyncTask and delivers the parsed result or an error
 * code to a callback. Callers set the method, query or form parameters, headers, charset, parser
 * and callback through the chained with/add methods, then execute the task with the URL as its
 * first argument. The background step builds the request, fetches the body as a string through
 * HttpClientUtil and passes it to the ParseCallback. The UI-thread step chooses onError or
 * onSuccess from the task's error code and then the parser's. During each phase the context is
 * published in a thread-local that getContext() reads.
 */
package calvizo.core.ws;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpUriRequest;

import calvizo.core.exception.R2WebApiTaskException;
import calvizo.core.util.HttpClientUtil;
import calvizo.core.util.KeyValue;
import calvizo.core.util.StringUtil;
import calvizo.core.util.UrlBuilderUtil;

/**
 * WebApiでのネットワーク通信処理をラッピングするクラス。
 * 
 * @param <T>
 *          呼出し元が欲しい型のオブジェクトを返す。
 */
@TargetApi(4)
public class WebApiTask<T> extends AsyncTask<String, Void, T> {

  /* エラーコード */
  public static final int ERROR_NOTHING = 0; // エラーなし
  /**
   * Negative codes are failures. mErrorCode keeps its default of 0, ERROR_NOTHING, unless
   * doInBackground records one of these or a code carried by R2WebApiTaskException.
   */
  public static final int ERROR_NETWORK = -101; // 通信エラー
  public static final int ERROR_UNKNOWN = -102; // 未定義のエラー
  public static final int ERROR_API = -103; // APIエラー
  public static final int ERROR_PARSE = -104; // Jsonの読み取りエラーなど

  /**
   * Set only while doInBackground, onPostExecute or onCancelled runs, and cleared in each finally
   * block. Parsers and callbacks called in those phases can read the context through getContext()
   * without holding it themselves.
   */
  protected static final ThreadLocal<Context> sLocalContext = new ThreadLocal<Context>();

  protected String mMethod = "get";
  protected String mResponseCharset = "UTF-8";
  protected int mErrorCode;

  protected List<KeyValue<String, String>> mParams;
  protected Map<String, String> mHeaders;
  protected TaskCallback<T> mCallback;
  protected ParseCallback<T> mParser;
  protected HttpClientUtil.OnHttpClientListener mListener;
  protected Context mContext;

  public static <T> WebApiTask<T> getInstance() {
    return new WebApiTask<T>();
  }

  /**
   * Returns null when called on a thread outside those three phases.
   */
  public static Context getContext() {
    return sLocalContext.get();
  }

  public WebApiTask() {
  }

  public WebApiTask(Context context, TaskCallback<T> callback, ParseCallback<T> parser) {
    mContext = context;
    mCallback = callback;
    mParser = parser;
  }

  public WebApiTask<T> withTaskCallback(TaskCallback<T> callback) {
    mCallback = callback;
    return this;
  }

  public WebApiTask<T> withParser(ParseCallback<T> parser) {
    mParser = parser;
    return this;
  }

  public WebApiTask<T> withHttpClientListener(HttpClientUtil.OnHttpClientListener listener) {
    mListener = listener;
    return this;
  }

  public WebApiTask<T> withContext(Context context) {
    mContext = context;
    return this;
  }

  public WebApiTask<T> addParam(String key, String value) {
    if (mParams == null) {
      mParams = new ArrayList<KeyValue<String, String>>();
    }
    mParams.add(new KeyValue<String, String>(key, value));
    return this;
  }

  /**
   * When no parameter has been added yet, the caller's list is stored itself rather than copied,
   * so later addParam or addParams calls append to that same list.
   */
  public WebApiTask<T> addParams(List<KeyValue<String, String>> params) {
    if (mParams == null) {
      mParams = params;
    } else {
      mParams.addAll(params);
    }
    return this;
  }

  public WebApiTask<T> addHeader(String key, String value) {
    if (mHeaders == null) {
      mHeaders = new HashMap<String, String>();
    }
    mHeaders.put(key, value);
    return this;
  }

  public WebApiTask<T> withMethod(String method) {
    mMethod = method;
    return this;
  }

  public WebApiTask<T> withResponseCharset(String responseCharset) {
    mResponseCharset = responseCharset;
    return this;
  }

  @Override
  protected void onPreExecute() {
    // All three are dereferenced in later phases, so the task fails here on the calling thread
    // rather than with a NullPointerException in the background.
    if (mContext == null || mCallback == null || mParser == null) {
      String errorMessage = "WebApiTask is not initialized. The instances of mContext, mCallback and mParser are required when using this class.";

      Log.w("r2core", errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }
  }

  @Override
  protected T doInBackground(String... strings) {
    sLocalContext.set(mContext);
    // Only the first execute argument is used; calling execute with no arguments throws here,
    // outside the try block.
    String url = strings[0];
    try {
      // The comparison is exact and case-sensitive: only lowercase "get" appends the parameters to
      // the query string, for example url?a=1&b=2 from two addParam calls. Any other value,
      // including "GET", takes the POST path below.
      if (mMethod.equals("get")
          && (mParams != null && !mParams.isEmpty())) {
        UrlBuilderUtil.UrlBuilder builder = UrlBuilderUtil.build(url);
        for (KeyValue<String, String> param : mParams) {
          builder.append(param.key, param.value);
        }

        url = builder.toUrlString();
      }

      // A listener set with withHttpClientListener takes precedence, and then the method and
      // parameters only shape the URL.
      if (mListener == null) {
        if (mMethod.equals("get")) {
          mListener = new HttpClientUtil.OnGetRequestListener();
        } else {
          mListener = new HttpClientUtil.OnPostRequestListener(mParams);
        }
      }

      // The wrapper adds mHeaders to whichever request the chosen listener creates.
      String responseContent = HttpClientUtil
          .getContentAsString(url, mResponseCharset, new OnHttpClientListenerWrapper(mListener,
              mHeaders));

      // An empty or missing body is reported as a network error, and the parser is not called.
      if (StringUtil.isEmpty(responseContent)) {
        mErrorCode = ERROR_NETWORK;
        return null;
      }

      // The parser can report a failure either by throwing R2WebApiTaskException, which is caught
      // below, or through getErrorCode(), which onPostExecute checks.
      return mParser.parse(responseContent);

    } catch (R2WebApiTaskException e) {
      mErrorCode = e.getErrorCode();
    } catch (Exception e) {
      mErrorCode = ERROR_UNKNOWN;
      Log.w("r2core", "WebApiTask error.", e);
    } finally {
      // The context is removed so that the pooled worker thread does not keep a reference after
      // the task ends.
      sLocalContext.remove();
    }

    return null;
  }

  @Override
  protected void onPostExecute(T result) {
    sLocalContext.set(mContext);

    try {
      // Task errors are checked before parser errors; onSuccess runs only when both codes are
      // ERROR_NOTHING, and it may then receive null if the parser returned null.
      if (mErrorCode != ERROR_NOTHING) {
        mCallback.onError(mErrorCode);
        return;
      }

      if (mParser.getErrorCode() != ERROR_NOTHING) {
        mCallback.onError(mParser.getErrorCode());
        return;
      }

      mCallback.onSuccess(result);

    } finally {
      sLocalContext.remove();
    }
  }

  @Override
  protected void onCancelled() {
    sLocalContext.set(mContext);
    try {
      super.onCancelled();
      mCallback.onCancelled();
    } finally {
      sLocalContext.remove();
    }
  }

  public interface ParseCallback<T> {
    public T parse(String responseContent);

    public int getErrorCode();
  }

  public interface TaskCallback<T> {
    public void onSuccess(T result);

    public void onError(int errorCode);

    public void onCancelled();
  }

  /**
   * Adds each stored header to the request built by the wrapped listener and leaves the response
   * stream and status checks to that listener unchanged.
   */
  private static class OnHttpClientListenerWrapper implements HttpClientUtil.OnHttpClientListener {
    HttpClientUtil.OnHttpClientListener parent;
    Map<String, String> headers;

    OnHttpClientListenerWrapper(HttpClientUtil.OnHttpClientListener parent,
        Map<String, String> headers) {
      this.parent = parent;
      this.headers = headers;
    }

    @Override
    public HttpUriRequest onCreateRequest(String url) {
      HttpUriRequest request = parent.onCreateRequest(url);
      if (headers != null && !headers.isEmpty()) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
          request.addHeader(entry.getKey(), entry.getValue());
        }
      }
      return request;
    }

    @Override
    public InputStream onCreateResponseStream(HttpResponse res) throws IOException {
      return parent.onCreateResponseStream(res);
    }

    @Override
    public boolean onStatusCheck(StatusLine statusLine) {
      return parent.onStatusCheck(statusLine);
    }
  }
}
