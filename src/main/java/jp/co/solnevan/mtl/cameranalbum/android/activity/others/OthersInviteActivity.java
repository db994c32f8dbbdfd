/*
 * Shows an invite screen whose back button closes it and whose share button sends plain text
 * through the system share chooser.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.others;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;

public class OthersInviteActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_invite);

		Button btnBack = (Button)findViewById(R.id.others_invite_back_button);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button btnShare = (Button)findViewById(R.id.others_invite_share_button);
		btnShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shared text joins two string resources with a newline, the share message
				// first and the URL second. Wrapping the intent in createChooser shows a picker
				// titled with the invite label instead of a default app.
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_TEXT,
						getString(R.string.invitecontroller_share_text_twitter) + "\n" + getString(R.string.invitecontroller_share_url));
				startActivity(Intent.createChooser(intent, getString(R.string.invitecontroller_label_title)));

			}
		});
	}

}
