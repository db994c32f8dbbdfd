/*
 * Reacts to media scanner scan-file broadcasts by handing the scanned path to a Handler. The
 * Handler asks AppData for the older path paired with it, requests a rescan of that older path,
 * drops the scanned path from AppData's scan list and moves on to the next file. The context,
 * AppData and path are kept in fields set in onReceive, so they must be assigned before the
 * message is sent. Files are handled one at a time this way.
 */
package jp.co.solnevan.mtl.cameranalbum.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;

import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;

/**
 * Media Scanfileを監視するレシーバークラス
 * このレシーバーで、media Scan の受信後、
 * 以前のファイルのスキャンを要求し、次のファイルへ進みます。
 *
 */
public class MediaScannerBroadcastReceiver extends BroadcastReceiver {

    private Context mContext;
    private AppData appData;
    private String newFilePath;

    @Override
    public void onReceive(Context context, Intent intent) {

	// Any exception here, such as an application context that is not an AppData or an intent
	// without data, is discarded and the receiver returns normally.
	try {
	    // 実行時のcontextを取得
	    mContext = context.getApplicationContext();

	    // AppDataを取得
	    appData = (AppData)mContext;

	    // Intentの受取
	    final String action = intent.getAction();

	    if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(action)) {
		newFilePath = intent.getData().getPath();
		mHandler.sendEmptyMessage(SCAN_MEDIA_FILE);
	    }

	} catch (Exception e) {

	}

    }


    // スキャンファイル監視開始
    private static final int SCAN_MEDIA_START = 1;
    // スキャンファイル監視終了
    private static final int SCAN_MEDIA_FINISH = 2;
    // メディアファイルをスキャン
    private static final int SCAN_MEDIA_FILE = 3;
    // ファイルのスキャン終了
    private static final int SCAN_MEDIA_FILE_FINISH_INT = 4;
    // ファイルのスキャン失敗
    private static final int SCAN_MEDIA_FILE_FAIL_INT = 5;

    public Handler mHandler = new Handler() {

	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    switch (msg.what) {
		case SCAN_MEDIA_FILE:
		    // ★古いファイルを処理していく
		    delOldFile();
		    break;

		default:
		    break;
	    }
	}
    };

    /**
     * ★以前のファイルのスキャンを要求し、次のファイルのスキャンへ進みます。
     */
    private void delOldFile() {
	// 1ファイルずつ直列で処理していく
	final String oldFilePath = appData.getScanOldFilePath(newFilePath);

	// With no older path, nothing is rescanned and the scan list is left unchanged.
	if(oldFilePath != null){
	    final File clearDir = new File(oldFilePath);
	    // MediaScanner再挿入
	    mContext.sendBroadcast(new Intent(
		    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(clearDir)));

	   appData.getScanFileList().remove(newFilePath);
	   appData.scanNextFile(mContext);
	}
    }

}
