package jp.co.solnevan.mtl.userlog;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import jp.co.solnevan.mtl.userlog.dto.MTLUserLogDto;

import org.json.JSONException;
import org.json.JSONObject;

import calvizo.core.exception.R2SystemException;
import calvizo.core.util.ApplicationUtil;
import calvizo.core.util.HttpClientUtil;
import calvizo.core.util.StringUtil;

public class MTLUserLogger {

    private static final String TAG = MTLUserLogger.class.getSimpleName();

    /** MTLUserLogger instance */
    private static MTLUserLogger mInstance = new MTLUserLogger();

    /** Debug Flag */
    private boolean mIsDebug = false;

    /** endpoint for sandbox */
    private static final String DEFAULT_MTL_APP_USER_LOG_ENDPOINT = "https://userlog.example/sandbox/app/update/";


    /** Context */
    private Context mContext = null;

    /**
     * Constructor.
     */
    private MTLUserLogger () {
    }

    /**
     * MTLUserLoggerのインスタンスを返却する。
     *
     * @param context Context
     * @return MTLUserLogger instance
     */
    public static MTLUserLogger getInstance (Context context) {

        mInstance.initialize(context);

        return mInstance;
    }

    /**
     * stampAsync(code, "")の呼び出し<br />
     * 送信結果は待たずにメソッドを返却する。
     *
     * @param logCode Log Code
     */
    public void stampAsync (String logCode) {

        this.stampAsync(logCode, "");
    }

    /**
     * Key-Valeuをoptionとしてサーバに送信する。<br>
     * 送信結果を待たずにメソッドを返却する。<br>
     * <br>
     * 【サンプル】<br>
     * HashMap<String, String> hashMap = new HashMap<String, String>(); <br>
     * hashMap.put("key1", "value1");<br>
     * hashMap.put("key2", "value2");<br>
     * stampAsync("1", hashMap); <br>
     *
     * @param logCode Log Code
     * @param hashMap NULLの場合はoptionとして空文字を送信します
     */
    public void stampAsync(String logCode, Map<String, String> hashMap) {

        String option = "";
        if (hashMap != null) {
            JSONObject jobj = new JSONObject();
            for (Map.Entry<String, String> e : hashMap.entrySet()) {
                try {
                    jobj.put(e.getKey(), e.getValue());
                } catch (JSONException e1) {

                }
            }
            option = jobj.toString();
        }

        this.stampAsync(logCode, option);
    }

    /**
     * stampを呼出す。<br>
     * ユーザーログの送信は待たずにメソッドを返却する<br>
     * <br>
     * 【サンプル】<br>
     * StringBuffer sb = new StringBuffer(); <br>
     * sb.append("{"); <br>
     * sb.append("\"key1\":\"value1\", "); <br>
     * sb.append("\"key2\":\"value2\" "); <br>
     * sb.append("}"); <br>
     * stampAsync("1", sb.toString()); <br>
     *
     * @param logCode Log code
     * @param option optionには {key:value} 形式の文字列またはJSONを表示す文字列を入れる <br>
     */
    public void stampAsync(String logCode, String option) {
        try {
            Thread th = new Thread(new StampRunnableTask(logCode, option));
            th.start();
        } catch (Exception e) {
            if (mIsDebug) {
                Log.e(TAG, "stampAsync error :" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * ユーザー端末固有のIDを取得する。<br>
     *
     * @return アプリの初回起動時に生成されたユーザー端末固有のID
     */
    public String getSES() {
        MTLUserLogDto dto = new MTLUserLogDto(mContext);
        return dto.getUUID();
    }

    /**
     * 同じデバイス、同じパッケージの端末固有のIDを取得する。<br>
     *
     * @return 同じデバイス、同じパッケージで生成されたID
     */
    public String getGSES() {
        MTLUserLogDto dto = new MTLUserLogDto(mContext);
        return dto.getGroupUUID();
    }

    /**
     * MTLUserLogger の 初期化をする。
     *
     * @param context Applicationのcontext
     */
    private void initialize (Context context) {

        mContext = context;
        mIsDebug = ApplicationUtil.isDebuggable(mContext);
    }

    /**
     * ログをサーバに送信する。
     *
     * @param logCode Log code
     * @param option optional
     */
    private synchronized void stamp(String logCode, String option) {

        MTLUserLogDto dto = new MTLUserLogDto(mContext);
        String uri = dto.createEndpointURI(DEFAULT_MTL_APP_USER_LOG_ENDPOINT, logCode, option);
        
        if (mIsDebug){
            Log.d(TAG, "URI=" + uri);
        }
        if (StringUtil.isEmpty(uri)){
            return;
        }

        if (!ApplicationUtil.isNetworkConnected(mContext)) {
            dto.saveDumpItems();
        } else {
            try {
                String response = HttpClientUtil.getContentAsString(uri, "UTF-8");
                if (mIsDebug) {
                    Log.d(TAG, "!!!! success send logs !!!!");
                    Log.d(TAG, "response=" + response);
                }
                dto.clearDumpItems();
            } catch (R2SystemException e) {
                if (mIsDebug) {
                    Log.w(TAG, "!!!! failed send logs !!!!");
                    Log.w(TAG, e.getLocalizedMessage());
                }

                dto.saveDumpItems();
            }
        }
    }

    /**
     * logを送信するタスククラス
     */
    class StampRunnableTask implements Runnable {
        String mCode;
        String mOption;

        /**
         * Constructor
         */
        StampRunnableTask(String code, String option) {
            this.mCode = code;
            this.mOption = option;
        }

        public void run() {
            stamp(mCode, mOption);
        }
    }
}
