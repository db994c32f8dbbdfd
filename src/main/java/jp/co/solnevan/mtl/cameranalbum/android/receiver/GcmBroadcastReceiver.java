/*
 * Receives a push broadcast and, only when GCM notifications are enabled in shared preferences,
 * copies its message, badge and skin id string extras into an intent that starts GcmIntentService,
 * which shows the notification. With notifications disabled, the broadcast is ignored.
 */
package jp.co.solnevan.mtl.cameranalbum.android.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.service.GcmIntentService;

/**
 * GCMからpushメッセージを受信します。
 *
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
	// 通知設定チェック
	if (SharedPreferencesHelper.getEnableGCM(context)) {

	    // 通知メッセージ
	    final String message = intent.getExtras().
		    getString("message");
	    // バッジ
	    final String badge = intent.getExtras().
		    getString("badge");
	    // SKIN ID
	    final String skinId = intent.getExtras().
		    getString("skinId");

	    // 通知表示サービスに通知メッセージを受け渡す
	    final Intent broadCastIntent = new Intent(context, GcmIntentService.class);
	    // The keys come from GcmIntentService, so both sides agree on them, and any extra missing
	    // from the push is passed on as null.
	    broadCastIntent.putExtra(GcmIntentService.INTENT_RECEIVE_MESSAGE, message);
	    broadCastIntent.putExtra(GcmIntentService.INTENT_RECEIVE_BADGE, badge);
	    broadCastIntent.putExtra(GcmIntentService.INTENT_RECEIVE_SKINID, skinId);
	    context.startService(broadCastIntent);
	    setResult(Activity.RESULT_OK, null, null);

	}

    }

}
