/*
 * Shows an about screen with a back button that closes it, three buttons that each open
 * WebViewActivity with a different E_WEBVIEW_MODE value, and a button that opens
 * OthersAboutVersionActivity. It writes the installed version from CommonUtils.getAppVersion into
 * a text view. When GetMetadataJsonData.getMeatDataStore returns a non-null value and
 * VersionUtil.compareVersion of the installed value against it is positive, it reveals an update
 * panel whose button calls CommonUtils.gotoPlayStroe. All views are looked up and wired once in
 * onCreate, and no state is kept between clicks.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.others;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calvizo.sds.util.VersionUtil;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.WebViewActivity;
import jp.co.solnevan.mtl.cameranalbum.android.task.GetMetadataJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;

public class OthersAboutActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, or the lookups find no views and
		// the setOnClickListener calls fail.
		setContentView(R.layout.activity_other_about);

		Button btnBack = (Button)findViewById(R.id.others_about_back_button);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btnAgreement = (Button)findViewById(R.id.others_about_agreement_button);
		btnAgreement.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OthersAboutActivity.this,WebViewActivity.class);
				// The agreement, credit and thanks handlers build the same ACTION_VIEW intent and
				// differ only in the mode constant put under the E_WEBVIEW_MODE key.
				intent.putExtra("E_WEBVIEW_MODE", WebViewActivity.ID_WEBVIEW_MODE_AGREEMENT);
				intent.setAction(Intent.ACTION_VIEW);
				startActivity(intent);

			}
		});

		Button btnCredit = (Button)findViewById(R.id.others_about_credit_button);
		btnCredit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OthersAboutActivity.this,WebViewActivity.class);
				intent.putExtra("E_WEBVIEW_MODE", WebViewActivity.ID_WEBVIEW_MODE_CREDIT);
				intent.setAction(Intent.ACTION_VIEW);
				startActivity(intent);
			}
		});

		Button btnThanks = (Button)findViewById(R.id.others_about_thanks_button);
		btnThanks.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OthersAboutActivity.this,WebViewActivity.class);
				intent.putExtra("E_WEBVIEW_MODE", WebViewActivity.ID_WEBVIEW_MODE_THANKS);
				intent.setAction(Intent.ACTION_VIEW);
				startActivity(intent);
			}
		});

		// The installed version is kept in a local because it is both displayed here and used
		// below as the first argument of the version comparison.
		String mCurrent = CommonUtils.getAppVersion(appContext);
		TextView tvVersion = (TextView)findViewById(R.id.others_about_version_textview);
		tvVersion.setText(mCurrent);
		Button btnVersion = (Button)findViewById(R.id.others_about_version_button);
		btnVersion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(OthersAboutActivity.this, OthersAboutVersionActivity.class));

			}
		});

		//new version
		String mStore =  GetMetadataJsonData.getMeatDataStore(appContext);
		// The && short-circuits, so a null store value skips the comparison entirely, and the
		// panel is neither shown nor given a listener.
		if (mStore!=null && VersionUtil.compareVersion(mCurrent, mStore) > 0) {
			RelativeLayout rl = (RelativeLayout)findViewById(R.id.others_about_update_relativelayout);
			// Only this branch changes the panel's visibility; otherwise it keeps whatever
			// visibility the layout gives it.
			rl.setVisibility(View.VISIBLE);

			Button btnNewVersion = (Button)findViewById(R.id.others_about_update_button);
			btnNewVersion.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtils.gotoPlayStroe(OthersAboutActivity.this, "market://details?id=jp.co.solnevan.mtl.cameranalbum.android");
				}
			});
		}

	}

}
