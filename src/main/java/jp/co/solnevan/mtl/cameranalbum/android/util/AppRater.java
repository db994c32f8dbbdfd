/*
 * Decides on each app launch whether to ask the user to rate the app, using launch counts and
 * dates kept in shared preferences, and shows the rating dialog. A version change clears the saved
 * counters so each version is asked afresh. Once either dialog button is pressed, the stored
 * dont-show flag stops further counting and prompts until the next version.
 */
package jp.co.solnevan.mtl.cameranalbum.android.util;

import android.view.View;

import jp.co.solnevan.mtl.cameran.common.android.util.GoogleAnalyticsUtil;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogRateApp;
import jp.co.solnevan.mtl.userlog.MTLUserLogger;

public class AppRater {
	
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 5;

	public AppRater() {
	}

	public static void appLaunched(final BaseFragmentActivity mActivity) {
		
		String versionName = CommonUtils.getAppVersion(mActivity);
		String old_version_name = SharedPreferencesHelper.getVersionName(mActivity);
		// A null version name never triggers the reset.
		if (versionName != null && !versionName.equals(old_version_name)) {
			SharedPreferencesHelper.setRateAppDontShowAgain(mActivity, false);
			SharedPreferencesHelper.setRateAppDateFirstLaunch(mActivity, 0L);
			SharedPreferencesHelper.setRateAppLaunchCount(mActivity, 0L);
		}
		// Stored on every launch, so the reset above runs only on the first launch of a new
		// version.
		SharedPreferencesHelper.setVersionName(mActivity, versionName);
		
		boolean dontShowAgain = SharedPreferencesHelper.getRateAppDontShowAgain(mActivity);
		if (!dontShowAgain) {
			long launch_count = SharedPreferencesHelper.getRateAppLaunchCount(mActivity);
			launch_count++;
			SharedPreferencesHelper.setRateAppLaunchCount(mActivity, launch_count);
			if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
				long date_firstLaunch = SharedPreferencesHelper.getRateAppDateFirstLaunch(mActivity);
				// The wait is timed from the fifth counted launch, not from install: a fifth
				// launch on day 0 stores that time, and the dialog appears on the first launch at
				// least 3 days (259,200,000 ms, within int range) later.
				if (date_firstLaunch == 0L) {
					date_firstLaunch = System.currentTimeMillis();
					SharedPreferencesHelper.setRateAppDateFirstLaunch(mActivity, date_firstLaunch);
				}
				// Past that point the dialog reappears on every launch until a button sets the
				// dont-show flag.
				if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))
					showRateDialog(mActivity);
			}
		}
	}
	public static void showRateDialog(final BaseFragmentActivity mActivity) {
		final GoogleAnalyticsUtil googleAnalytics = mActivity.getGoogleAnalyticsUtil();
		final MTLUserLogger logger = mActivity.getMtlUserLogger();

		final DialogRateApp dialog = DialogRateApp.getInstance(R.drawable.dialog_banner_ratings,
				mActivity.getString(R.string.appiraterdialog_title), mActivity.getString(R.string.appiraterdialog_message),
				mActivity.getString(R.string.appiraterdialog_button_rate), mActivity.getString(R.string.appiraterdialog_button_decline));
		// Not cancelable, so the prompt only goes away through one of the two buttons, which both
		// set the flag.
		dialog.setCancelable(false);
		dialog.setRateBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendLogUtil.appiraterDidOptToRate(googleAnalytics, logger);
				
				SharedPreferencesHelper.setRateAppDontShowAgain(mActivity, true);
				CommonUtils.gotoPlayStroe(mActivity, "market://details?id=jp.co.solnevan.mtl.cameranalbum.android");
				dialog.dismiss();
			}
		});
		dialog.setNeverBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendLogUtil.appiraterDidDeclineToRate(googleAnalytics, logger);
				
				SharedPreferencesHelper.setRateAppDontShowAgain(mActivity, true);
				dialog.dismiss();
			}
		});
		CommonUtils.showDialogFragmentOnBackGround(mActivity, dialog);
		// Logged after the dialog is shown, and only when this method runs.
		SendLogUtil.appiraterDidDisplayAlert(googleAnalytics, logger);
	}
}
