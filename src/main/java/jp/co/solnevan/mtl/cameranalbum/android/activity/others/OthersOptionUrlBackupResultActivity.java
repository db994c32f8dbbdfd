/*
 * Shows the result of a URL backup: the keyword, recovery URL, thumbnail, album count and failed
 * count come from the launching intent's extras on first creation and from saved state after
 * recreation. onSaveInstanceState writes the same five keys that onCreate reads back. The share
 * button builds one text from the URL and keyword, offers it to a share chooser and also copies it
 * to the clipboard. The close button and the hardware back key both go through clickBackButton,
 * which returns RESULT_OK. The top back button only finishes.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.others;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;

import calvizo.core.util.DisplayUtil;

/** 
 * URLバックアップ完了画面
 */
public class OthersOptionUrlBackupResultActivity extends BaseFragmentActivity {

	/** 画面横幅 */
	private int displayWidth;
	/** サムネイルのサイズ */
	private int imageSize;
	
	/** キーワード */
	private String mKeyword = "";
	/** URL */
	private String mRecoveryUrl = "";
	
	/** サムネイル画像のパス */
	private String mThumbnailPath = "";
	/** アルバム数 */
	private int mAlbumCount = 0;
	/** 失敗したアルバム数 */
	private int mFailedIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_option_url_backup_result);
		
		// 画面サイズを取得
		displayWidth = DisplayUtil.getDisplayWidth(appContext);
		// 画像のサイズを設定
		imageSize = displayWidth/3;
		
		// Extras are read only on first creation, and saved state replaces them afterwards. If the
		// intent has no extras, the fields keep their "" and 0 defaults.
		if (savedInstanceState==null) {
			Bundle extra = this.getIntent().getExtras();
			if (extra!=null) {
				// 引き継ぎ情報を取得
				mKeyword = extra.getString("E_URL_KEYWORD");
				mRecoveryUrl = extra.getString("E_RECOVERY_URL");
				mThumbnailPath = extra.getString("E_IMAGE_PATH");
				// getInt yields 0 when the key is absent, so a missing failed count hides the
				// failure hint below.
				mAlbumCount = extra.getInt("E_ALBUM_COUNT");
				mFailedIndex = extra.getInt("E_FAILED_COUNT");
			}
		} else {
			// 保存済み情報を取得
			mKeyword = savedInstanceState.getString("E_URL_KEYWORD");
			mRecoveryUrl = savedInstanceState.getString("E_RECOVERY_URL");
			mThumbnailPath = savedInstanceState.getString("E_IMAGE_PATH");
			mAlbumCount = savedInstanceState.getInt("E_ALBUM_COUNT");
			mFailedIndex = savedInstanceState.getInt("E_FAILED_COUNT");
		}
		
		Button btnBack = (Button)findViewById(R.id.url_backup_result_back_button);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without calling setResult, so the caller gets the platform default
				// RESULT_CANCELED, unlike the close button.
				finish();
			}
		});
		
		Button btnClose = (Button)findViewById(R.id.url_backup_result_close_button);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the same path as the hardware back key, which reports RESULT_OK.
				clickBackButton();
			}
		});
		
		// 画像作成
		Bitmap bmpThumbnail = ImageManager.getThumbnailFormPath(appContext, mThumbnailPath, imageSize);
		// The thumbnail was requested at a third of the screen width, e.g. 1080 px wide gives 360
		// px.
		ImageView ivThumbnail = (ImageView)findViewById(R.id.url_backup_result_thumbnail_image_imageview);
		if (mThumbnailPath!=null) ivThumbnail.setImageBitmap(bmpThumbnail);
		
		TextView tvAlbum = (TextView)findViewById(R.id.url_backup_result_thumbnail_textview);
		// The album count is the single argument of the format string.
		tvAlbum.setText(this.getString(R.string.backupurlcompletioncontroller_label_albumcount_format, mAlbumCount));
		
		// デスクリプション表示
		TextView tvHint = (TextView)findViewById(R.id.url_backup_result_hint_textview);
		// The hint is replaced only when at least one album failed. Then the fixed message and the
		// failed-count message are joined by a newline. Otherwise the layout's text stays.
		if (mFailedIndex>0) {
			tvHint.setText(TextUtils.concat(this.getString(R.string.backupurlcompletioncontroller_label_message),
					"\n", this.getString(R.string.urlshare_confirm_complete_message_format, mFailedIndex)));
		}
		
		// キーワード表示
		final TextView tvKeywordTitle = (TextView)findViewById(R.id.url_backup_result_keyword_title_textview);
		final EditText etKeywordText = (EditText)findViewById(R.id.url_backup_result_keyword_text_edittext);
		// Disabled so the text cannot be edited. The long-press listener below still shows the
		// cursor and selects everything so the user can copy it.
		etKeywordText.setEnabled(false);
		// The keyword title and field become visible only for a non-empty keyword. Otherwise they
		// keep their layout visibility.
		if (mKeyword.length()>0) {
			tvKeywordTitle.setVisibility(View.VISIBLE);
			etKeywordText.setVisibility(View.VISIBLE);
			etKeywordText.setText(mKeyword);
		}
		etKeywordText.setOnLongClickListener(
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						etKeywordText.setCursorVisible(true);
						etKeywordText.selectAll();
						// Returning false leaves the long click unconsumed, so default long-press
						// handling still runs after the selection.
						return false;
					}
				}
		);
		
		// URL表示
		final EditText etShareUrl = (EditText)findViewById(R.id.url_backup_result_share_url_edittext);
		etShareUrl.setEnabled(false);
		// The URL is shown whether or not a keyword exists.
		etShareUrl.setText(mRecoveryUrl);
		etShareUrl.setOnLongClickListener(
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						etShareUrl.setCursorVisible(true);
						etShareUrl.selectAll();
						return false;
					}
				}
		);
		
		Button btnShare = (Button)findViewById(R.id.url_backup_result_share_button);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share text is built on each tap from the current URL and keyword fields.
				String shareString = OthersOptionUrlBackupResultActivity.this.getString(R.string.backupurlcompletioncontroller_share_text_format, mRecoveryUrl, mKeyword);
				CommonUtils.shareIntent(OthersOptionUrlBackupResultActivity.this, shareString);
				CommonUtils.textCopyToClipboard(appContext, shareString);
				ToastUtil.showToast(appContext, R.string.toast_text_copied_to_clipboard);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate, or values are lost on recreation.
		outState.putString("E_URL_KEYWORD", mKeyword);
		outState.putString("E_RECOVERY_URL", mRecoveryUrl);
		outState.putString("E_IMAGE_PATH", mThumbnailPath);
		outState.putInt("E_ALBUM_COUNT", mAlbumCount);
		outState.putInt("E_FAILED_COUNT", mFailedIndex);
	}

	/**
	 * ハードキーが押された
	 * @param keyCode キーコード
	 * @param event イベント
	 * @return true - 制御済み, false - 未制御
	 */
	@Override
	public boolean onKeyDown(int keyCode,
			KeyEvent event) {
		
    	// 制御済みか
    	boolean caught = false;
    	
		// Only the back key is handled. Any other key returns false so the system processes it.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// 戻るキー
				clickBackButton();
				caught = true;
				break;
		}
		
		return caught;
	}
	
	/**
	 * 戻るボタン選択処理
	 */
	protected void clickBackButton() {
		// RESULT_OK tells the calling screen the result page was closed normally.
		setResult(Activity.RESULT_OK);
		finish();
	}

}
