/*
 * Runs the launch screen. onCreate closes the splash when the app already has a task holding more
 * than one activity. Otherwise it applies a one-time album reindex guarded by a preference flag,
 * opens the database and records launch tracking. The first time the window gains focus, one
 * SplashTask starts, and on a first run an uncancelable scan dialog is shown with it. The task
 * does image scanning or refresh, KPI logging and skin setup in the background. Back on the UI
 * thread it dismisses the dialog and starts Leanplum, whose variables-changed callback opens
 * HomeActivity and finishes this activity.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.leanplum.Leanplum;
import com.leanplum.callbacks.VariablesChangedCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.solnevan.mtl.cameran.common.android.util.CipherUtil;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.constant.SkinConst;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.dao.SkinDao;
import jp.co.solnevan.mtl.cameranalbum.android.ds.db.DBOpenHelper;
import jp.co.solnevan.mtl.cameranalbum.android.ds.entity.SkinDbData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.task.SearchAlbumImageInsertToDbTask;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessage;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;
import jp.co.solnevan.mtl.cameranalbum.android.util.FileUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.MicroTracker;
import jp.co.solnevan.mtl.cameranalbum.android.util.SendLogUtil;

import calvizo.core.util.ApplicationUtil;

/**
 * dialogScan and task are set in onWindowFocusChanged and used again when the task finishes.
 * handle is created with the activity, so work posted to it runs on that activity's thread.
 */
public class SplashActivity extends BaseFragmentActivity {

    /** アプリデータ管理クラス */
    private AppData appData;
    /** 画像スキャンダイアログ */
    private DialogIconMessage dialogScan;
    /** 画像スキャンタスク */
    private SplashTask task;
    /** Leanplum */
    private VariablesChangedCallback varsAndFilesChanged = null;
    /** Leanplum登録確認タイマー */
    private Timer timer = null;
    /** Handler */
    private Handler handle = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_splash);

        // メディア接続中フラグをリセット
        SharedPreferencesHelper.setConnectingdMedia(appContext, false);
        appData = (AppData)getApplication();

        // 既にアプリのタスクが起動済みの場合はスプラッシュを閉じる
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Only the five most recent tasks are checked. A task whose base activity is in this
        // package and that holds more than one activity means the app is already open, so the
        // splash finishes and skips all setup below.
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(5);
        for(ActivityManager.RunningTaskInfo task : taskInfo) {
            if(task.baseActivity.getPackageName().equals(getApplicationInfo().packageName) &&
                    task.numActivities > 1) {
                SplashActivity.this.finish();
                return;
            }
        }

        // URLスキーム経由の起動をトラッキング
        if(getIntent() != null && getIntent().hasExtra("E_LAUNCH_SHEME_HOME_STR")) {
            // Tracks launches that carried the URL-scheme extra, passing its string value.
            MicroTracker.applicationDidFinishLaunchingWithOptions(
                    getIntent().getStringExtra("E_LAUNCH_SHEME_HOME_STR"));
        }

        // 一度だけ、全アルバムの並び順インデックスを振り直す
        SharedPreferences pref = getSharedPreferences("CameranPrefs", MODE_PRIVATE);
        // The flag is stored as true after the loop, so the reindex runs once and later launches
        // skip it.
        boolean isFixed1212 = pref.getBoolean("CameranPrefsBugFixed1212", false);
        if(!isFixed1212) {

            String cid = SharedPreferencesHelper.getSdCardCID(appContext);
            List<DbAddedAlbum> list = DaoAddedAlbum.getAllAlbum(appContext, cid);
            if(list != null) {
                for (int i = 0; i < list.size(); i++) {
                    // Each album gets its list position as its new index (first album 0, second 1,
                    // and so on), with the current time in milliseconds as a string. The order
                    // returned by getAllAlbum therefore decides the result.
                    DaoAddedAlbum.updateAlbumIndex(appContext, cid, list.get(i).folderPath, i,
                            System.currentTimeMillis() + "");
                }
            }

            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("CameranPrefsBugFixed1212", true);
            // commit writes synchronously, so the flag is saved before onCreate continues.
            editor.commit();
        }

        // 最初にDBを作成しておく
        DBOpenHelper database = DBOpenHelper.getInstance(appContext);
        // Opens a writable database up front, so it exists before the skin count check below and
        // before the background task uses it.
        database.getWritableDatabase();

        // スキンが登録済みなら、チュートリアルは表示しない
        if(SkinDao.getRowCnt(appContext) != 0) {
            // Any stored skin row means the app has run before, so the tutorial flag is cleared.
            SharedPreferencesHelper.setShowTutorial(appContext, false);
        }

        // プッシュ通知からの起動かどうかをトラッキング
        boolean isRegularLaunch = true;
        if(getIntent() != null && getIntent().hasExtra("E_PUSH_NOTIFICATION")) {
            isRegularLaunch = false;
        }
        // The launch counts as regular unless the intent carries the push-notification extra.
        MicroTracker.applicationDidFinishLaunchingWithOptions(isRegularLaunch);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // 初回起動時はスキャン中ダイアログを表示
            SharedPreferences pref = getSharedPreferences("CameranPrefs", MODE_PRIVATE);
            // A missing key reads as true, meaning first run. The flag is written false at once,
            // so any later focus or launch takes the non-first path even if this scan is cut
            // short.
            boolean isFirst = pref.getBoolean("CameranPrefsFirstRun", true);
            if(isFirst) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("CameranPrefsFirstRun", false);
                editor.commit();

                dialogScan = DialogIconMessage.getInstance(
                        R.anim.hourglass,
                        getString(R.string.appdelegate_dialog_syncstarted));
                dialogScan.setCancelable(false);
                // The dialog cannot be cancelled. It is dismissed only in
                // SplashTask.onPostExecute, under the same isFirst flag.
                CommonUtils.showDialogFragmentOnBackGround(this, dialogScan);
            }

            // Focus can be gained many times. The null check keeps the task to one start per
            // activity instance.
            if(task == null){
                task = new SplashTask(this, isFirst);
                task.execute();
            }
        }
    }

    /** スキン導入・アップデート */
    private void setDeaultSkin() {

        // スキンが登録されていない場合、デフォルトのスキンを登録する
        if(SkinDao.getRowCnt(appContext) == 0) {
            // Each entry is read as {skin id, skin name, sort order}. item[2] must parse as an
            // int, or Integer.parseInt throws.
            for(String[] item : SkinConst.DEFAULT_SKINS){
                // スキンリソースファイルは配置したassetsのパス
                String path = CommonUtils.concat("skin_",item[0],"/","properties.json");
                // スキンリソースファイル（.json）のデータを読み込む
                String resourceProperties = FileUtil.getStringFromAssetsFile(appContext, path);
                // A default skin whose properties asset cannot be read is skipped, not inserted.
                if(resourceProperties != null){
                    // スキンDBを更新する
                    SkinDbData data = new SkinDbData(
                            item[0],// スキンID
                            item[1],// スキン名
                            resourceProperties,// スキンリソースファイル（.json）のデータ
                            Integer.parseInt(item[2]));// スキンソート順
                    SkinDao.insertUpdate(appContext,data);
                }
            }
        }

        // デバイスにダウンロード・解凍済みのスキンの設定情報（.json）の内容を更新する
        ArrayList<SkinDbData> list = SkinDao.getDecompressedLocalSkins(appContext);
        // Refreshes each decompressed local skin's stored properties JSON from the bundled asset
        // with the same id. Skins with no such asset keep their stored data.
        for(SkinDbData data : list){
            String path = CommonUtils.concat("skin_",data.getSkinId(),"/", "properties.json");
            String resourceProperties = FileUtil.getStringFromAssetsFile(appContext, path);
            if(resourceProperties != null) {
                data.setResourceProperties(resourceProperties);
                SkinDao.insertUpdate(appContext, data);
            }
        }

        // 「スキンにNEWバッジを表示する」フラグ
        ArrayList<SkinDbData> markAsNewlist = SkinDao.getMarkAsNewSkinList(appContext);
        double appVer = getAppVerDouble(CommonUtils.getAppVersion(appContext));
        for(SkinDbData data : markAsNewlist){
            double markAsNewVer = getAppVerDouble(data.getNewBadgeVersion());

            // The NEW badge is cleared once the running app version reaches the badge version. For
            // example, app "1.2.3" (1.23) against badge "1.2" (1.2) clears it.
            if(appVer >= markAsNewVer){
                SkinDao.updateMarkAsNew(appContext,data.getSkinId(),false);
            }
        }

    }

    /** アプリバージョンをdouble値に変更（変換できない場合は1.0） */
    private double getAppVerDouble(String appVerStr){
        // Keeps the first dot and drops the rest, so "1.2.3" becomes "1.23", which gives 1.23.
        // With no dot, indexOf returns -1, the prefix is empty and all digits are joined, so "12"
        // gives 12.0. Null, empty or non-numeric input gives 1.0.
        if(!TextUtils.isEmpty(appVerStr)){
            int fisrtDotPos = appVerStr.indexOf(".");

            String s = CommonUtils.concat(
                    appVerStr.substring(0, fisrtDotPos + 1),
                    appVerStr.substring(fisrtDotPos + 1).replace(".", ""));

            try {
                return Double.parseDouble(s);
            }catch (NumberFormatException ex) {
                return 1.0;
            }
        }
        return 1.0;
    }

    /** スプラッシュ時の初期化タスク */
    private class SplashTask extends AsyncTask<String, Void, Void> {

        /**
         * Context for all background calls. onWindowFocusChanged passes the SplashActivity itself.
         */
        private Context mContext;
        /**
         * Taken from the first-run flag when the task is built, because the preference has already
         * been set false by then.
         */
        private boolean isFirst = false;

        public SplashTask(Context context, boolean b) {
            mContext = context;
            isFirst = b;
        }

        /**
         * Runs off the UI thread. The CID is set before anything else so that the DAO calls below,
         * which take it from preferences, see the current card.
         */
        @Override
        protected Void doInBackground(String... params) {

            // 重複登録等を避けるため、最初にCIDだけ先に取得しておく。
            CommonUtils.setSdCardCid(mContext);

            // 画像スキャンは初回起動時のみ行う
            if(isFirst){
                // 未分類フォルダ作成
                ImageManager.creatNonameFolder(mContext);
                // セキュリティ 検索
                ImageManager.searchSecurityImage(mContext, Const.ALBUM_FOLDER_PATH, true);
                // ゴミ箱 検索
                ImageManager.searchTrashImage(mContext);
                // メディアスキャナー起動
                ImageManager.searchAlbumImageInsertToDb(mContext);
            } else {
                // スキャン中でなければアルバム画像の検索・登録を行う
                if(!appData.getIsScaningFile()) {
                    SearchAlbumImageInsertToDbTask task = new SearchAlbumImageInsertToDbTask(mContext, false);
                    task.doExecute();
                }
                // Runs on every non-first launch, whether or not the album search above was
                // skipped.
                ImageManager.deleteWebImageCache(mContext);
            }

            // 起動時のKPIトラッキング
            SendLogUtil.applicationDidFinishLaunching(googleAnalytics, logger);

            // アルバム数トラッキング
            SendLogUtil.KPIAlbumCount(googleAnalytics, logger, DaoAddedAlbum.getRecordCount(mContext, SharedPreferencesHelper.getSdCardCID(mContext)));

            // スキンの初回作成、更新処理
            setDeaultSkin();

            // 画像データDBのdateTakenがマイナス値になるバグ、暫定対処
            DaoImageFile.correctImageDateTime(appContext);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // dialogScan exists only when isFirst was true. dismissAllowingStateLoss lets it close
            // even after the activity state has been saved.
            if(isFirst) {
                dialogScan.dismissAllowingStateLoss();
            }
            // Runs on the UI thread only after all background setup is done, so Leanplum starts
            // last.
            super.onPostExecute(result);
            // Leanplum開始
            startLeanplum();
        }
    }

    /** Leanplumを起動し、変数の同期完了後にホーム画面へ遷移する */
    private void startLeanplum() {
        // The Leanplum app id and production key are stored encrypted and decrypted here at
        // runtime.
        String appId = CipherUtil.decrypt("e3660bc15e74084d77af3a76e7bf01c8c517a3e5e34b7faaa7acebf96707b5c9d97151048411a174b18f52a740f04099");
        String prodKey = CipherUtil.decrypt("6ac20e20eda295b3eeb44b6e95813ef8f9ef9734dd3168b46069b42c8e2bde40c7555537c4de7ed72d7f1e0dd7ffe7ff");
        Leanplum.setAppIdForProductionMode(appId, prodKey);
        // Both Leanplum network timeout values are set to 5.
        Leanplum.setNetworkTimeout(5, 5);

        Leanplum.start(SplashActivity.this);

        // Removes the handler from an earlier call, so a repeated start cannot leave two handlers
        // that each open HomeActivity.
        if(varsAndFilesChanged != null) {
            Leanplum.removeVariablesChangedAndNoDownloadsPendingHandler(varsAndFilesChanged);
        }

        varsAndFilesChanged = new VariablesChangedCallback() {
            @Override
            public void variablesChanged() {
                ApplicationUtil.isNetworkConnected(getApplicationContext());
                // Opens HomeActivity and finishes the splash once Leanplum reports variables
                // changed with no downloads pending.
                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                finish();
            }
        };

        Leanplum.addVariablesChangedAndNoDownloadsPendingHandler(varsAndFilesChanged);
    }

    /**
     * Leanplumのデベロッパー登録完了を確認するためのタイマー
     */
    private class RegisterDeviceFinishCheckTimer extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the timer's thread, so the check and the navigation are posted to
            // the handler created with the activity.
            handle.post(new Runnable() {
                        @Override
                        public void run() {
                            // Until Leanplum has started and registered, each tick does nothing.
                            // After that, the tick opens HomeActivity, finishes and cancels the
                            // timer.
                            if (Leanplum.hasStartedAndRegisteredAsDeveloper()) {
                                startActivity(new Intent(
                                                SplashActivity.this,
                                                HomeActivity.class)
                                );
                                finish();
                                timer.cancel();
                                timer = null;
                            }
                        }
                    }
            );

        }
    }
}
