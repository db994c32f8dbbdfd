/*
 * Unlocks a skin by posting a tweet. onCreate rebuilds the skin's server entry from the JSON kept
 * in its database row, fills a 93-character editor with the localized unlock message, and loads
 * the unlock image in the background behind an hourglass animation. The send button checks the
 * Twitter token, logging in again first when it is invalid, and then runs TweetSendTask. That task
 * posts the text plus the unlock URL together with the image, and ends with RESULT_OK only when
 * the reply's err_code is 0.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.others;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.api.SkinApiData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.dao.SkinDao;
import jp.co.solnevan.mtl.cameranalbum.android.ds.entity.SkinDbData;
import jp.co.solnevan.mtl.cameranalbum.android.sns.AbstractSnsManager;
import jp.co.solnevan.mtl.cameranalbum.android.sns.TwitterManager;
import jp.co.solnevan.mtl.cameranalbum.android.task.GetUrlImageTask;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessage;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.SkinUtil;

/**
 * スキンロック解除ツイート画面
 *
 */
public class SkinTweetActivity extends BaseFragmentActivity {
	/**
	 * Parsed in onCreate and read again by TweetSendTask for the unlock URL and image.
	 */
	private SkinApiData.SkinApiInfoData apiInfoData;
	/**
	 * Kept as a field so the background task reads the text as the user left it.
	 */
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the soft keyboard hidden when the screen opens, even though the editor is
		// prefilled.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState, R.layout.activity_skin_tweet);

		Bundle extras = this.getIntent().getExtras();
		String skinId = extras.getString("E_SKIN_ID");

		SkinDbData data = SkinDao.getSkinData(appContext, skinId);
		Gson gson = new Gson();
		apiInfoData = gson.fromJson(data.getApiProperties(), SkinApiData.SkinApiInfoData.class);

		final TextView textCntView = (TextView) findViewById(R.id.skin_tweet_rest_char_cnt_textview);
		// テキスト入力
		editText = (EditText) findViewById(R.id.skin_tweet_tweet_edittext);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the characters left: a 20-character text gives 93 - 20 = 73.
				textCntView.setText(String.valueOf(93 - s.length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			
			}
		});
		// The filter caps input at the same 93 the counter uses. It is installed before setText,
		// so a longer prefilled message is also cut to 93.
		InputFilter inputFilter[] = { new InputFilter.LengthFilter(93) };
		editText.setFilters(inputFilter);

		editText.setText(SkinUtil.getLocaleStr(appContext, apiInfoData.getUnlockMessage()));

		// 使用画像表示
		setImage(apiInfoData);
	}

	/**
	 * Click Event
	 * @param v
	 */
	public void onClickBtn(View v) {
		switch (v.getId()) {
		// 送信
		case R.id.skin_tweet_send_button:
			final TwitterManager manager = new TwitterManager(this);
			// A valid token sends at once. Otherwise the old session is logged out and the task
			// runs only after a successful login; cancel or an auth error leaves the screen as it
			// is.
			manager.hasValidToken(new TwitterManager.HasTwitterValidTokenCallback() {
				@Override
				public void onResult(boolean isValid) {
					if (isValid) {
						TweetSendTask task = new TweetSendTask(SkinTweetActivity.this);
						task.execute((Void) null);
					} else {
						manager.logout();
						manager.authorize(0, new AbstractSnsManager.AuthCallback() {

							@Override
							public void onCancel() {
							}

							@Override
							public void onAuthSuccess(String snsType) {
								TweetSendTask task = new TweetSendTask(SkinTweetActivity.this);
								task.execute((Void) null);
							}

							@Override
							public void onAuthError(String snsType) {

							}
						});
					}
				}
			});
			break;
		}
	}

	/**
	 * 画像をセットする
	 */
	private void setImage(SkinApiData.SkinApiInfoData apiInfoData) {
		String imageUrl = SkinUtil.getLocaleStr(this, apiInfoData.getUnlockImage());

		final ImageView image = (ImageView) findViewById(R.id.skin_tweet_skin_imageview);
		final ImageView animImage = (ImageView) findViewById(R.id.skin_tweet_hourglass_imageview);

		// An empty URL hides the image view, but the download task below is still started.
		if (TextUtils.isEmpty(imageUrl)) {
			image.setVisibility(View.GONE);
		}

		final AnimationDrawable frameAnimation = (AnimationDrawable) getResources().getDrawable(R.anim.hourglass);
		animImage.setImageDrawable(frameAnimation);
		animImage.setBackgroundColor(Color.GRAY);

		// Start the animation.
		animImage.post(new Runnable() {
			// Started from a posted Runnable so the animation begins once the view is in place
			// rather than during onCreate.
			@Override
			public void run() {
				frameAnimation.start();
			}
		});

		// Success and failure both hide the hourglass; failure shows the no-image background
		// instead.
		GetUrlImageTask imageTask = new GetUrlImageTask(imageUrl);
		imageTask.setOnSuccessTask(new GetUrlImageTask.OnSuccessTask() {
			@Override
			public void onSuccess(Bitmap bmp) {
				image.setImageBitmap(bmp);
				animImage.setVisibility(View.GONE);
			}
		});
		imageTask.setOnFailedTask(new GetUrlImageTask.OnFailedTask() {
			@Override
			public void onFailed() {
				image.setImageResource(R.drawable.noimage_background);
				animImage.setVisibility(View.GONE);
			}
		});

		// Execute
		imageTask.execute((Void) null);
	}

	/*===========================================
	 * ツイートAsyncTask
	 *===========================================*/
	
	class TweetSendTask extends AsyncTask<Void, Void, Bundle> {
		private BaseFragmentActivity activity;
		private DialogIconMessage dialog;

		public TweetSendTask(BaseFragmentActivity activity) {
			this.activity = activity;
		}

		/**
		 * Without a connection, an error dialog is shown and the task is cancelled, so AsyncTask
		 * calls onCancelled instead of onPostExecute. The error dialog is a local variable, so the
		 * dialog field stays null in that case.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// 通信確認
			if (CommonUtils.isConnected(activity)) {
				// プログレスダイアログ
				dialog = DialogIconMessage.getInstance(R.anim.hourglass, getString(R.string.albumshakesharecontroller_dialog_shareprogress));
				dialog.setCancelable(false);
				dialog.show(getSupportFragmentManager(), "dialog");

				// 通信不可な場合
			} else {
				DialogIconMessageButton dialog = DialogIconMessageButton.getInstance(R.drawable.dialog_icon_error, getString(R.string.baseshakedetectorcontroller_dialog_partnernotfound_tips), null);
				dialog.show(activity.getSupportFragmentManager(), "dialog");

				// Taskを終了
				cancel(true);
			}

		}

		@Override
		protected Bundle doInBackground(Void... params) {

			TwitterManager manager = new TwitterManager(activity);
			// The tweet is the edited text, a space, then the localized unlock URL; for example,
			// "Nice skin" and URL u give "Nice skin u".
			String tweetMsg = CommonUtils.concat(editText.getText().toString(), " ", SkinUtil.getLocaleStr(activity, apiInfoData.getUnlockURL()));
			String imageUrl = SkinUtil.getLocaleStr(activity, apiInfoData.getUnlockImage());

			Bundle bundle = manager.tweet(tweetMsg, imageUrl);

			return bundle;
		}

		@Override
		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);

			// dismissAllowingStateLoss avoids an exception if the activity's state has already
			// been saved.
			if (dialog != null) {
				dialog.dismissAllowingStateLoss();
			}

			// Only err_code 0 counts as success; a missing key or any other code falls through to
			// the error dialog.
			if (result.containsKey("err_code")) {
				int errCode = result.getInt("err_code");

				if (errCode == 0) {
					setResult(RESULT_OK);
					finish();
					return;
				}
			}

			DialogIconMessageButton dialog = DialogIconMessageButton.getInstance(R.drawable.dialog_icon_error, getString(R.string.albumaddphotoscompletioncontroller_error_addfailed),
					getString(R.string.shared_ok));
			CommonUtils.showDialogFragmentOnBackGround(activity, dialog);
		}
	}
}
