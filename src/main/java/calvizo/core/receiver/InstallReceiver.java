/*
 * Forwards one install broadcast to a list of other receivers named by class, then stores any
 * referrer extra. The constructor fills the name list; onReceive creates each named receiver by
 * reflection, drops names that fail, calls each instance in turn with failures only logged, and
 * finally calls onPostReceive. Subclasses can change the list through addReceiver and
 * removeReceiver, and the list is read afresh on every broadcast.
 */
package calvizo.core.receiver;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import calvizo.core.util.StringUtil;

/**
 * アプリインストール時に呼び出されるBroadcastReceiver。
 * 
 */
@TargetApi(4)
public class InstallReceiver extends BroadcastReceiver {

	protected ArrayList<String> mReceiverList;

	public InstallReceiver() {
		mReceiverList = new ArrayList<String>();

		addReceiver("com.admob.android.ads.analytics.InstallReceiver");
		addReceiver("jp.appAdForce.android.InstallReceiver");
		addReceiver("com.google.android.apps.analytics.AnalyticsReceiver");
		addReceiver("com.tapjoy.TapjoyReferralTracker");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("r2core", "InstallReceivers: " + mReceiverList);
		// All instances are created before any runs, so a class that cannot be loaded is dropped
		// up front.
		ArrayList<BroadcastReceiver> receiverList = new ArrayList<BroadcastReceiver>(mReceiverList.size());

		Iterator<String> iterator = mReceiverList.iterator();
		while(iterator.hasNext()) {
			String className = iterator.next();
			BroadcastReceiver receiver = newReceiver(className);
			if(receiver != null) {
				receiverList.add(receiver);
			}
		}

		Iterator<BroadcastReceiver> iteratorReceivers = receiverList.iterator();
		while(iteratorReceivers.hasNext()) {
			BroadcastReceiver receiver = iteratorReceivers.next();
			// Catching each failure lets the remaining receivers and onPostReceive still run.
			try {
				receiver.onReceive(context, intent);
				Log.i("r2core", "Done: " + receiver);
			} catch(Exception e) {
				Log.w("r2core", e);
			}
		}
		onPostReceive(context, intent);
	}

	/**
	 * Saves the referrer extra under referrerString in the default shared preferences, writing
	 * synchronously through commit; nothing is stored when the extra is absent.
	 */
	protected void onPostReceive(Context context, Intent intent) {
		String referrerStr = intent.getStringExtra("referrer");
		if(referrerStr != null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			sp.edit().putString("referrerString", referrerStr).commit();
		}
	}

	protected void addReceiver(String className) {
		// Duplicate and blank names are ignored, so each class gets at most one instance per
		// broadcast.
		if(!mReceiverList.contains(className) && StringUtil.isNotBlank(className)) {
			mReceiverList.add(className);
		}
	}

	protected void removeReceiver(String className) {
		if(StringUtil.isNotBlank(className)) {
			mReceiverList.remove(className);
		}
	}

	/**
	 * Returns null after logging if the class cannot be found, cannot be instantiated without
	 * arguments, or is not a BroadcastReceiver.
	 */
	private BroadcastReceiver newReceiver(String className) {
		BroadcastReceiver receiver = null;
		try {
			@SuppressWarnings("unchecked")
			Class<BroadcastReceiver> clazz = (Class<BroadcastReceiver>)Class.forName(className);
			receiver = clazz.newInstance();
		} catch(Exception e) {
			Log.w("r2core", "Failed to create an instance: " + e.getMessage());
		}
		return receiver;
	}

}
