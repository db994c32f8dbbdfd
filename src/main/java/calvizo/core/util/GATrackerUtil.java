/*
 * Routes Google Analytics calls through one GoogleAnalyticsTracker, obtained once from getInstance
 * when the class loads. Settings, sessions, custom variables and pending transactions made through
 * any method therefore all act on the same shared tracker. Each method forwards its arguments
 * unchanged, except the action substitution in trackAndDispatchEvent. Each catches any Exception
 * and logs it as a warning under the tag "r2core" instead of letting it reach the caller. Methods
 * with a result fall back to false, 0 or null on failure, which callers cannot tell apart from a
 * real result.
 */
package calvizo.core.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.apps.analytics.Item;
import com.google.android.apps.analytics.Transaction;

/**
 * Google Analytics用ユーティリティクラス。ex)Item, Transaction
 * 
 */
@TargetApi(4)
public class GATrackerUtil {

    /** シングルトンのGATrackerのインスタンス */
    private static final GoogleAnalyticsTracker sTracker = GoogleAnalyticsTracker
            .getInstance();

    /**
     * コンストラクタ
     */
    protected GATrackerUtil() {
    }

    /**
     * アイテムオブジェクトを追加します。
     */
    public static void addItem(Item item) {
        try {
            sTracker.addItem(item);
        } catch (Exception e) {
            // A failed add is only logged; the caller carries on, and later transaction calls run
            // regardless.
            Log.w("r2core", e);
        }
    }

    /**
     * トランザクションオブジェクトを追加します。
     */
    public static void addTransaction(Transaction transaction) {
        try {
            sTracker.addTransaction(transaction);
        } catch (Exception e) {
            Log.w("r2core", e);
        }
    }

    /**
     * トランザクションオブジェクトをクリアします。
     */
    public static void clearTransactions() {
        try {
            sTracker.clearTransactions();
        } catch (Exception e) {
            Log.w("r2core", e);
        }
    }

    /**
     * 結果をGoogle Analyticsに送信します。
     */
    public static boolean dispatch() {
        // False doubles as the failure value, so a thrown exception and a false result from the
        // tracker look the same to the caller.
        boolean work = false;
        try {
            work = sTracker.dispatch();
        } catch (Exception e) {
            Log.w("r2core", e);
        }
        return work;
    }

    /**
     * IPアドレスを匿名化するかを取得します。
     */
    public static boolean getAnonymizeIp() {
        boolean work = false;
        try {
            work = sTracker.getAnonymizeIp();
        } catch (Exception e) {
            Log.w("r2core", e);
        }
        return work;
    }

    /**
     * Google Analyticsが提供するデバッグ情報を受け取るかを取得します。
     */
    public static boolean getDebug() {
        boolean work = false;
        try {
            work = sTracker.getDebug();
        } catch (Exception e) {
            Log.w("r2core", e);
        }
        return work;
    }

    /**
     * イベントトラッキングのサンプルレートを取得します。
     */
    public static int getSampleRate() {
        // Zero is returned when the tracker throws, so a failure cannot be told apart from a
        // configured rate of 0.
        int work = 0;
        try {
            work = sTracker.getSampleRate();
        } catch (Exception e) {
            Log.w("r2core", e);
        }
        return work;
    }

    /**
     * 指定のスロットに設定されているカスタム変数を取得する。
     * 
     * @param index
     *            スロットの位置
     */
    public static String getVisitorCustomVar(int index) {
        // Null is returned when the tracker throws, so callers should treat null as no usable
        // value.
        String work = null;
        try {
            work = sTracker.getVisitorCustomVar(index);
        } catch (Exception e) {
            Log.w("r2core", e);
        }
        return work;
    }

    /**
     * ドライランモードかを取得します。
     */
    public static boolean isDryRun() {
        boolean work = false;
        try {
            work = sTracker.isDryRun();
        } catch (Exception e) {
            Log.w("r2core", e);
        }
        return work;
    }

    /**
     * IPアドレスを匿名化するかを設定。
     * 
     * @param anonymizeIp
     *            true：ON / false：OFF
     */
    public static void setAnonymizeIp(boolean anonymizeIp) {
        try {
            sTracker.setAnonymizeIp(anonymizeIp);
        } catch (Exception e) {
            Log.w("r2core", e);
        }
    }

    /**
     * カスタム変数をスコープ付きで指定スロットに設定します。
     * 
     * @param index
     *            スロットの位置
     * @param name
     *            カスタム変数の名前
     * @param value
     *            カスタム変数の値
     * @param scope
     *            トラッキングのスコープ
     */
    public static boolean setCustomVar(int index, String name, String value,
            int scope) {
        boolean work = false;
        try {
            // On an exception this returns false, the same as a false result from the tracker for
            // this index.
            work = sTracker.setCustomVar(index, name, value, scope);
        } catch (Exception e) {
            Log.w("r2core", e);
        }
        return work;
    }

    /**
     * カスタム変数を指定スロットに設定します。
     * 
     * @param index
     *            スロットの位置
     * @param name
     *            カスタム変数の名前
     * @param value
     *            カスタム変数の値
     */
    public static boolean setCustomVar(int index, String name, String value) {
        boolean work = false;
        try {
            work = sTracker.setCustomVar(index, name, value);
        } catch (Exception e) {
            Log.w("r2core", e);
        }
        return work;
    }

    /**
     * Google Analyticsが提供するデバッグ情報を受け取るかを設定します。
     * 
     * @param debug
     *            true：ON / false：OFF
     */
    public static void setDebug(boolean debug) {
        try {
            sTracker.setDebug(debug);
        } catch (Exception e) {
            Log.w("r2core", e);
        }
    }

    /**
     * イベントトラッキングをGoogle Analyticsに送信する時間間隔を設定します。
     * 
     * @param dispatchPeriod
     *            送信間隔（秒）
     */
    public static void setDispatchPeriod(int dispatchPeriod) {
        try {
            sTracker.setDispatchPeriod(dispatchPeriod);
        } catch (Exception e) {
            Log.w("r2core", e);
        }
    }

    /**
     * ドライランモードを設定します。デバッグ用。
     * 
     * @param dryRun
     *            true：ON / false：OFF
     */
    public static void setDryRun(boolean dryRun) {
        try {
            sTracker.setDryRun(dryRun);
        } catch (Exception e) {
            Log.w("r2core", e);
        }
    }

    /**
     * プロダクトの名前とバージョンを設定します。
     * 
     * @param name
     *            プロダクト名
     * @param version
     *            バージョン
     */
    public static void setProductVersion(String name, String version) {
        try {
            sTracker.setProductVersion(name, version);
        } catch (Exception e) {
            Log.w("r2core", e);
        }
    }

    /**
     * INSTALL_REFERRERを設定します。
     * 
     * @param installReferrer
     *            リファラ
     */
    public static boolean setReferrer(String installReferrer) {
        try {
            // Unlike the other methods, the result is returned straight from the try and catch
            // blocks rather than through a local. The effect is the same: false on any exception.
            return sTracker.setReferrer(installReferrer);
        } catch (Exception e) {
            Log.w("r2core", e);
            return false;
        }
    }

    /**
     * イベントトラッキングのサンプルレートを設定します。
     * 
     * @param rate
     *            サンプルレート
     */
    public static void setSampleRate(int rate) {
        try {
            sTracker.setSampleRate(rate);
        } catch (Exception e) {
            Log.w("r2core", e);
        }
    }

    /**
     * 新しいGoogle Analyticsのセッションを開始します。
     * 
     * @param accountId
     *            アカウントID
     * @param context
     *            アプリケーションのコンテキスト
     */
    public static void startNewSession(String accountId, Context context) {
        try {
            // A failure to start a session is only logged, so later tracking calls still go to the
            // shared tracker in whatever state it was before.
            sTracker.startNewSession(accountId, context);
        } catch (Exception e) {
            Log.w("r2core", e);
        }
    }

    /**
     * 送信間隔を指定して、新しいGoogle Analyticsのセッションを開始します。
     * 
     * @param accountId
     *            アカウントID
     * @param dispatchPeriod
     *            送信間隔（秒）
     * @param context
     *            アプリケーションのコンテキスト
     */
    public static void startNewSession(String accountId, int dispatchPeriod,
            Context context) {
        try {
            // No range check happens here, so a zero or negative period reaches the tracker as
            // given.
            sTracker.startNewSession(accountId, dispatchPeriod, context);
        } catch (Exception e) {
            Log.w("r2core", e);
        }
    }

    /**
     * セッションを終了します。
     */
    public static void stopSession() {
        try {
            sTracker.stopSession();
        } catch (Exception e) {
            Log.w("r2core", e);
        }
    }

    /**
     * 新規トラッキングイベントを追加します。
     * 
     * @param category
     *            イベントのカテゴリー
     * @param action
     *            イベントのアクション
     * @param label
     *            イベントのラベル
     * @param value
     *            イベントにひもづけられる数値
     */
    public static void trackEvent(String category, String action,
            String label, int value) {
        try {
            // Unlike trackAndDispatchEvent, a null action is passed through unchanged.
            sTracker.trackEvent(category, action, label, value);
        } catch (Exception e) {
            Log.w("r2core", e);
        }
    }

    /**
     * Google Analytics形式のURI(先頭に/がつく）のページビューを追加します。
     * 
     * @param path
     *            Google Analytics形式のURI
     */
    public static void trackPageView(String path) {
        try {
            sTracker.trackPageView(path);
        } catch (Exception e) {
            Log.w("r2core", e);
        }
    }

    /**
     * 新規トラッキングイベントを追加した後、直ちにdispatch()する。
     * 
     * @param category
     *            イベントのカテゴリー
     * @param action
     *            イベントのアクション。nullの場合は空文字に置き換えます。
     * @param label
     *            イベントのラベル
     * @param value
     *            イベントにひもづけられる数値
     */
    public static void trackAndDispatchEvent(String category, String action,
            String label, int value) {
        try {
            // Only a null action is replaced; category and label go through as given. For example,
            // trackAndDispatchEvent("ui", null, "ok", 1) tracks the action "".
            sTracker.trackEvent(category,
                    action == null ? "" : action, label, value);
            // This dispatch runs only if trackEvent did not throw, since both share one try. Its
            // boolean result is discarded, so callers cannot learn whether sending succeeded.
            sTracker.dispatch();
        } catch (Exception e) {
            Log.w("r2core", e);
        }
    }

    /**
     * 指定された値で、ページビューイベントをトラッキングし、かつ、すぐにdispatch()します。
     * 
     * @param path
     *            Google Analytics形式のURI（先頭に/がつく）
     */
    public static void trackAndDispatchPageView(String path) {
        try {
            // The path is forwarded without checking for the leading slash the Javadoc expects.
            sTracker.trackPageView(path);
            // As in trackAndDispatchEvent, this is skipped if trackPageView throws, and its result
            // is discarded.
            sTracker.dispatch();
        } catch (Exception e) {
            Log.w("r2core", e);
        }
    }

    /**
     * これまで追加されたトランザクションをトラッキングします。
     */
    public static void trackTransactions() {
        try {
            // This works on the transactions that earlier addTransaction calls placed in the
            // shared tracker.
            sTracker.trackTransactions();
        } catch (Exception e) {
            Log.w("r2core", e);
        }
    }
}
