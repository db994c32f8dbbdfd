/*
 * Lets the user link or unlink a Twitter account. onResume hides the decide button while
 * TwitterManager checks for a valid token, then setTwitterStatus stores the answer in isValid and
 * sets the button label and the screen name. onClickBtn reads isValid. When linked, it shows a
 * confirm dialog whose OK logs out and resets the labels. When not linked, it starts
 * authorization, and success sets isValid and shows "@" plus the screen name. The dialog is
 * dismissed in onPause.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.others;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.sns.AbstractSnsManager;
import jp.co.solnevan.mtl.cameranalbum.android.sns.TwitterManager;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageOkCancel;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;

import calvizo.core.exception.R2SystemException;

/**
 * Twitterオプション画面
 */
public class OthersTwitterOptionActivity extends BaseFragmentActivity {
	
	/** スクリーンネーム */
	private TextView screenName;
	/** 決定するボタン */
	private Button decideBtn;
	
	/** 連携済みか */
	private boolean isValid;
	
	/** ダイアログ */
	private DialogIconMessageOkCancel dialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.others_twitter_option);

		screenName = (TextView) findViewById(R.id.others_twitter_option_account_textview);
		
		decideBtn = (Button) findViewById(R.id.others_twitter_option_decide_button);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The dialog is only dismissed here, not cleared, so the next tap reuses it.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	/**
	 * ボタンの選択処理
	 * 
	 * @param v
	 */
	public void onClickBtn(View v) {

		switch (v.getId()) {

		case R.id.others_twitter_option_decide_button:
		
			// A new manager is made on each tap and captured by the callbacks below.
			final TwitterManager manager = new TwitterManager(this);
			
			if (isValid) {

				// The dialog is built once. Its OK listener keeps the manager from the tap that
				// created it.
				if (dialog == null) {
					dialog = DialogIconMessageOkCancel.getInstance(0, null, getString(R.string.others_twitter_option_activity_auth_cancel_confirm),
							getString(R.string.shared_ok), getString(R.string.shared_cancel));

					// OKボタン押下時に連携を解除
					dialog.setOkBtnListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Local state and labels are reset before logout, so the screen shows
							// unlinked even if logout does nothing visible.
							isValid = false;
							
							screenName
							.setText(R.string.others_twitter_option_activity_not_auth);
							decideBtn
							.setText(R.string.others_twitter_option_activity_auth);
							manager.logout();
							dialog.dismiss();
						}
					});
				}
				dialog.show(getSupportFragmentManager(), "dialog");

			} else {

				// Twitter 連携
				manager.authorize(0, new AbstractSnsManager.AuthCallback() {
					
					// Cancel and error leave isValid and the labels unchanged.
					@Override
					public void onCancel() {
					}
					
					@Override
					public void onAuthSuccess(String snsName) {
						
						try {
							// isValid is set first, so a failure reading the screen name still
							// leaves the screen in linked mode with the unlink label.
							isValid = true;
							decideBtn.setText(R.string.others_twitter_option_activity_auth_cancel);
							screenName.setText(CommonUtils.concat("@",
									manager.getInfoManager().getScreenName()));
							
						} catch (R2SystemException e) {
							e.printStackTrace();
						}

					}
					
					@Override
					public void onAuthError(String error) {
					}
				});
			}
			break;
		}
	}	
	
	@Override
	protected void onResume() {

		super.onResume();
		
		// Hidden until the token check answers, so the button cannot be tapped with a stale
		// isValid.
		decideBtn.setVisibility(View.GONE);

		TwitterManager manager = new TwitterManager(this);
		manager.hasValidToken(new TwitterManager.HasTwitterValidTokenCallback() {
			
			@Override
			public void onResult(boolean result) {
				decideBtn.setVisibility(View.VISIBLE);
				setTwitterStatus(result);
			}
		});
	}
	
	/**
	 *  twitter の連携のステータスを設定
	 */
	private void setTwitterStatus(boolean result) {
		// isValid drives the next onClickBtn choice between the unlink dialog and authorization.
		isValid = result;
		TwitterManager manager = new TwitterManager(this);
		if (result) {
			decideBtn.setText(R.string.others_twitter_option_activity_auth_cancel);
			try {
				screenName.setText(CommonUtils.concat("@",
						manager.getInfoManager().getScreenName()));

			} catch (R2SystemException e) {
				e.printStackTrace();
			}
		} else {
			screenName.setText(R.string.others_twitter_option_activity_not_auth);
			decideBtn.setText(R.string.others_twitter_option_activity_auth);
		}
	}
}
