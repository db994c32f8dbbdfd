/*
 * Shows the finished screen after an album URL has been shared. On first creation it reads the
 * keyword, invite code, share URL and failure count from the launching intent's extras. On
 * re-creation it reads them from the saved bundle, and onSaveInstanceState writes them back under
 * the same four keys. The thumbnail comes from the application-wide checked image. The keyword and
 * failure hint are shown only when they hold something. The share button sends the URL as plain
 * text through a chooser, and the close and back buttons both finish, but only close sets
 * RESULT_OK.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumFolderData;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;

import calvizo.core.util.DisplayUtil;

/**
 * URL共有の送信完了画面
 */
public class AlbumShareUrlResultActivity extends BaseFragmentActivity {

	/**
	 * The empty defaults stay in place only when the intent carries no extras bundle. The
	 * keyword's length check below then leaves the keyword views untouched.
	 */
	private String mKeyword = "";
	private String mInviteCd = "";
	private String mShareUrl = "";
	/**
	 * Holds the number of failed sends, stored under the key E_FAILED_COUNT. Any value above zero
	 * appends a failure message to the hint text.
	 */
	private int mFailedIndex = 0;

	private AppData appData;
	private int displayWidth;
	private int imageSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_url_result);

		appData = (AppData) getApplication();
		displayWidth = DisplayUtil.getDisplayWidth(appContext);
		// Thumbnails are decoded at a third of the screen width, e.g. a 1080 px wide display gives
		// 360 px.
		imageSize = displayWidth / 3;

		// A re-created activity reads the bundle written by onSaveInstanceState, so the keys here
		// and there must stay identical.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				mKeyword = extras.getString("E_URL_KEYWORD");
				mInviteCd = extras.getString("E_INVITE_CD");
				mShareUrl = extras.getString("E_SHARE_URL");
				mFailedIndex = extras.getInt("E_FAILED_COUNT");
			}
		} else {
			mKeyword = savedInstanceState.getString("E_URL_KEYWORD");
			mInviteCd = savedInstanceState.getString("E_INVITE_CD");
			mShareUrl = savedInstanceState.getString("E_SHARE_URL");
			mFailedIndex = savedInstanceState.getInt("E_FAILED_COUNT");
		}

		// 戻るボタン
		Button btnBack = (Button) findViewById(R.id.share_url_result_back_button);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlike the close button, this path calls no setResult before finishing.
				AlbumShareUrlResultActivity.this.finish();
			}
		});

		// 閉じるボタン
		Button btnClose = (Button) findViewById(R.id.share_url_result_close_button);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// RESULT_OK is what lets the caller tell a close from a back press.
				AlbumShareUrlResultActivity.this.setResult(RESULT_OK);
				AlbumShareUrlResultActivity.this.finish();
			}
		});

		/**
		 * サムネイル画像のセット
		 */
		AlbumFolderData albumFolderData = appData
				.getCheckedImageListThumbnail();
		// With no checked image held by the application, this block is skipped and the thumbnail
		// views keep their layout defaults.
		if (albumFolderData != null) {
			String sImage = albumFolderData.getPath(appContext);
			Bitmap bmpThumbnail = ImageManager.getThumbnailFormPath(
					appContext, sImage,
					imageSize);
			// The label under the thumbnail is the name derived from the image path, not the file
			// itself.
			String sFolderName = ImageManager.getPathNameByFile(appContext, sImage);
			ImageView imgThumb = (ImageView) findViewById(R.id.share_url_result_thumbnail_image_imageview);
			imgThumb.setImageBitmap(bmpThumbnail);

			TextView tvThumb = (TextView) findViewById(R.id.share_url_result_thumbnail_textview);
			tvThumb.setText(sFolderName);
		}

		/**
		 * THE KEYWORD TO GAIN FRIENDS
		 */
		TextView tvKeywordTitle = (TextView) findViewById(R.id.share_url_result_keyword_title_textview);
		TextView tvKeywordText = (TextView) findViewById(R.id.share_url_result_keyword_text_textview);
		// The title and text are made visible only for a non-empty keyword; otherwise their layout
		// visibility is kept.
		if (mKeyword.length() > 0) {
			tvKeywordTitle.setVisibility(View.VISIBLE);
			tvKeywordText.setVisibility(View.VISIBLE);
			tvKeywordText.setText(mKeyword);
		}
		// 送信失敗した場合にそのテキストを設置する
		TextView tvHint = (TextView) findViewById(R.id.share_url_result_hint_textview);
		// With mFailedIndex 2, the hint becomes the guide text, a newline, then the
		// complete-message format filled with 2.
		if (mFailedIndex > 0) {
			tvHint.setText(TextUtils.concat(
					getString(R.string.albumlinksharecompletecontroller_label_guide),
					"\n",
					getString(R.string.urlshare_confirm_complete_message_format, mFailedIndex)));
		}
		/**
		 * THE LOCAL LINK URL
		 */
		Button btnShare = (Button) findViewById(R.id.share_url_result_share_button);
		btnShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The message body is the share text followed by the URL on its own line. The
				// chooser is titled with the app name so the user picks the target app.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.albumlinksharecompletecontroller_share_text)
						+ "\n" + mShareUrl);
				try {
					startActivity(Intent.createChooser(intent, getResources()
							.getString(R.string.app_name)));
				} catch (ActivityNotFoundException e) {
					// this never happen.
				}
			}
		});

		// set Share Url
		TextView tvShareUrl = (TextView) findViewById(R.id.share_url_result_share_url_textview);
		// The notice text embeds the same URL that the share button sends.
		tvShareUrl.setText(getString(R.string.albumlinksharecompletecontroller_textview_notice_format, mShareUrl));

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys must match those read in onCreate for the restore branch to find them.
		outState.putString("E_URL_KEYWORD", mKeyword);
		outState.putString("E_INVITE_CD", mInviteCd);
		outState.putString("E_SHARE_URL", mShareUrl);
		outState.putInt("E_FAILED_COUNT", mFailedIndex);
	}

}
