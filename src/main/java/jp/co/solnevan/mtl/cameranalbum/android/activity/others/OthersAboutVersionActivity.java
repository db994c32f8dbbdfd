/*
 * Shows the installed version next to a store version and labels whether an update is offered. The
 * installed value comes from CommonUtils.getAppVersion and the store value from
 * GetMetadataJsonData.getMeatDataStore. A non-null store value that makes
 * VersionUtil.compareVersion return a positive result fills the store field, sets the new-version
 * label and reveals an update button. Otherwise the store field repeats the installed version, and
 * a separate button opens the store in either case.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.others;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import calvizo.sds.util.VersionUtil;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.task.GetMetadataJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;

public class OthersAboutVersionActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_about_version);

		Button btnBack = (Button)findViewById(R.id.others_about_version_back_button);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Looked up before the branch because both branches set its label text.
		TextView tvInfo = (TextView)findViewById(R.id.others_about_version_info_textview);

		//current version
		String mCurrent = CommonUtils.getAppVersion(appContext);
		TextView tvCurrent = (TextView)findViewById(R.id.others_about_version_current_textview);
		tvCurrent.setText(mCurrent);
		String mStore =  GetMetadataJsonData.getMeatDataStore(appContext);
		TextView tvStroe = (TextView)findViewById(R.id.others_about_version_new_textview);
		// This is the same test as the about screen's, so both screens agree on whether an update
		// is offered; a null store value falls to the else branch.
		if (mStore!=null && VersionUtil.compareVersion(mCurrent, mStore) > 0) {
			tvStroe.setText(mStore);
			tvInfo.setText(R.string.aboutversioncontroller_label_newversionavailable);
			Button btnUpdate = (Button)findViewById(R.id.others_about_version_update_button);
			btnUpdate.setVisibility(View.VISIBLE);
			btnUpdate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtils.gotoPlayStroe(OthersAboutVersionActivity.this, "market://details?id=jp.co.solnevan.mtl.cameranalbum.android");

				}
			});
		} else {
			// The store value is not shown here, so both fields display the installed version.
			tvStroe.setText(mCurrent);
			tvInfo.setText(R.string.aboutversioncontroller_label_nonewversion);
		}

		// Unlike the update button, this one is wired unconditionally, so the store can be opened
		// even when no update is detected.
		Button btnNew = (Button)findViewById(R.id.others_about_version_new_button);
		btnNew.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.gotoPlayStroe(OthersAboutVersionActivity.this, "market://details?id=jp.co.solnevan.mtl.cameranalbum.android");
			}
		});
	}

}
