/*
 * Shows one URL-shared album held in AppData and lets the user extend its expiry, share its link
 * or delete it. onCreate reads the album and binds the thumbnail, name, URL, counts and buttons.
 * setViews then uses the expiry to set the remaining-days label and to decide whether the sharing
 * buttons can be tapped. Extension and deletion follow the same order: connectivity check,
 * non-cancelable confirmation, a progress dialog kept in a field, then a CommonApiTask whose
 * callbacks dismiss that dialog and pass the JSON reply to onSuccessAlbumExtension or
 * onSuccessAlbumDelete. A successful extension rewrites the album's expiry and stores it back in
 * AppData, and a successful delete ends the screen with RESULT_OK.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.others;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.api.share.url.UrlAlbumDeleteJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.api.share.url.UrlAlbumExtensionJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.api.share.url.UrlAlbumListPageJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.task.CommonApiTask;
import jp.co.solnevan.mtl.cameranalbum.android.task.GetUrlImageTask;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessage;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageOkCancel;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconTitleMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.ParamUtil;

/**
 * シェアアルバム 有効期限切れアルバム -> 延長/シェア/削除 画面</br>
 */
public class OthersOptionShareUrlDetailActivity extends BaseFragmentActivity {

	/**
	 * Application-wide state: the source of the selected shared album, and where the album is
	 * written back after an extension.
	 */
	private AppData appData;
	/**
	 * Album being shown, read from AppData in onCreate; stays null if none is stored, in which
	 * case no view is bound. Its expireDatetime is replaced in place after a successful extension.
	 */
	private UrlAlbumListPageJsonData.Albums album;
	private Button btnExtention;
	/**
	 * Progress dialog shown while the extension request runs; kept in a field so the success and
	 * failure callbacks, which run later, can dismiss it.
	 */
	private DialogIconMessage dialogExtension;
	/**
	 * Kept as a field, like btnFriend and tvDays, because setViews changes its text, background or
	 * clickability again after an extension.
	 */
	private Button btnUrl;
	/**
	 * Same role as dialogExtension, for the delete request.
	 */
	private DialogIconMessage dialogDelete;
	private Button btnDelete;
	private Button btnFriend;
	private TextView tvDays;
	private ImageView ivIcon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_option_share_url_detail);		
		// The Application object is cast to AppData, so the app's application class must be
		// AppData or a subclass of it.
		appData = (AppData) getApplication();

		Button btnBack = (Button)findViewById(R.id.others_option_share_url_detail_back_button);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		album = appData.getSharedAlbum();

		// When no album is stored the whole block is skipped: only the back button works, and
		// setViews, which reads album fields, is never called.
		if (album != null) {
			// サムネイル表示
			ivIcon = (ImageView)findViewById(R.id.others_option_share_url_detail_thumbnail_image_imageview);
			// The thumbnail loads asynchronously from album.thumbnail; ivIcon is assigned first so
			// the success callback can set the bitmap whenever it arrives.
			GetUrlImageTask task = new GetUrlImageTask(album.thumbnail);
			task.setOnSuccessTask(new GetUrlImageTask.OnSuccessTask() {
				@Override
				public void onSuccess(final Bitmap bmp) {
					ivIcon.setImageBitmap(bmp);
				}
			});
			task.doExecute();

			// アルバム名
			TextView tvIconName = (TextView)findViewById(R.id.others_option_share_url_detail_thumbnail_textview);
			tvIconName.setText(album.albumName);
			
			// URL
			btnUrl = (Button)findViewById(R.id.others_option_share_url_detail_url_button);
			btnUrl.setText(album.shareUrl);
			// The URL button and the friend button both run clickShareButton, so tapping the link
			// itself shares it.
			btnUrl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickShareButton();
				}
			});
			
			// 写真/ビデオ数
			TextView tvCount = (TextView)findViewById(R.id.others_option_share_url_detail_count_textview);
			// photoCount and videoCount fill the two placeholders of the format string, in that
			// order.
			tvCount.setText(getString(R.string.linkalbumdetailscontroller_cell_details_format, album.photoCount, album.videoCount));
		
			// 延長
			tvDays = (TextView)findViewById(R.id.others_option_share_url_detail_days_textview);
			btnExtention = (Button)findViewById(R.id.others_option_share_url_detail_extention_button);
			btnExtention.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickExtentionButton();
				}
			});
			
			// シェア
			btnFriend = (Button)findViewById(R.id.others_option_share_url_detail_friend_button);
			btnFriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickShareButton();
				}
			});
			
			// 削除
			btnDelete = (Button)findViewById(R.id.others_option_share_url_detail_delete_button);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickDeleteButton();
				}
			});

			// Must run after tvDays, btnUrl and btnFriend are bound, because it writes to all
			// three.
			setViews();
		}
	}

	/**
	 * 有効期限を延長する
	 */
	protected void clickExtentionButton() {
		// Offline: only an error dialog is shown; no confirmation or request follows.
		if (!CommonUtils.isConnected(appContext)) {
			DialogIconMessageButton.getInstance(R.drawable.dialog_icon_error, 
				getString(R.string.baseshakedetectorcontroller_dialog_partnernotfound_tips), null)
			.show(getSupportFragmentManager(), "dialog");
		} else {
			// The request is sent only from this confirmation's OK button; making it
			// non-cancelable means back or outside taps cannot close it without a choice.
			final DialogIconMessageOkCancel dialogExtensionConform = DialogIconMessageOkCancel.getInstance(R.drawable.dialog_icon_renew, null, 
				getString(R.string.linkalbumdetailscontroller_dialog_renewlink, album.albumName), 
				getString(R.string.linkalbumdetailscontroller_button_renew),
				getString(R.string.shared_cancel));
			dialogExtensionConform.setCancelable(false);
			dialogExtensionConform.setOkBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The confirmation is dismissed before the progress dialog is shown under the
					// same "dialog" tag.
					dialogExtensionConform.dismiss();
					// 延長開始ダイアログ表示
					dialogExtension = DialogIconMessage.getInstance(R.anim.hourglass, 
							getString(R.string.linkalbumdetailscontroller_dialog_renewalstarted));
					dialogExtension.setCancelable(false);
					dialogExtension.show(getSupportFragmentManager(), "dialog");
					// 延長処理実施
					CommonApiTask task = new CommonApiTask(OthersOptionShareUrlDetailActivity.this, 
							"https://api.photoalbum.example/v1/urlshare/extension");
					// The request identifies the album by its shareId.
					task.setParams(ParamUtil.getAlbumExtension(appContext, album.shareId));
					task.setOnSuccessTask(new CommonApiTask.OnSuccessTask() {
						@Override
						public void onSuccess(String result) {
							onSuccessAlbumExtension(result);
						}
					});
					task.setOnFailedTask(new CommonApiTask.OnFailedTask() {
						@Override
						public void onFailed(String result) {
							// On failure only the progress dialog closes; the album and views stay
							// as they were and no message is shown. dismissAllowingStateLoss lets
							// this run even if the activity state was already saved when the reply
							// arrives.
							dialogExtension.dismissAllowingStateLoss();						
						}
					});
					task.execute();
				}
			});
			dialogExtensionConform.show(getSupportFragmentManager(), "dialog");
		}
	}
	
	/**
	 * 共有ボタンクリック時の処理
	 */
	protected void clickShareButton() {
		// Plain-text send intent whose text is the share text resource, a newline, then the album
		// URL, offered through a chooser titled with the app name.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.albumlinksharecompletecontroller_share_text) + "\n" + album.shareUrl);
		// If no app can receive the intent, the ActivityNotFoundException is caught and nothing
		// further happens.
		try {
			startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name)));
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * 削除ボタンクリック時の処理	 
	 */
	protected void clickDeleteButton() {
		// Same offline check as for extension; no request is sent without a connection.
		if (!CommonUtils.isConnected(appContext)) {
			DialogIconMessageButton.getInstance(R.drawable.dialog_icon_error, 
				getString(R.string.baseshakedetectorcontroller_dialog_partnernotfound_tips), null)
			.show(getSupportFragmentManager(), "dialog");
		} else {
			// Same confirm, progress, request order as clickExtentionButton, with the delete texts
			// and an attention icon.
			final DialogIconMessageOkCancel dialogDeleteConform = DialogIconMessageOkCancel.getInstance(R.drawable.dialog_icon_attention, 
				getString(R.string.linkalbumdetailscontroller_dialog_deletealbum), 
				getString(R.string.linkalbumdetailscontroller_dialog_deletealbum_message),
				getString(R.string.albumdeletecompletioncontroller_button_delete),
				getString(R.string.shared_cancel));
			dialogDeleteConform.setCancelable(false);
			dialogDeleteConform.setOkBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogDeleteConform.dismiss();
					// アルバムリンク削除開始ダイアログ表示
					dialogDelete = DialogIconMessage.getInstance(R.anim.hourglass, 
							getString(R.string.linkalbumdetailscontroller_dialog_deletestarted));
					dialogDelete.setCancelable(false);
					dialogDelete.show(getSupportFragmentManager(), "dialog");
					// アルバム削除処理
					CommonApiTask task = new CommonApiTask(
							OthersOptionShareUrlDetailActivity.this, 
							"https://api.photoalbum.example/v1/urlshare/delete");
					task.setParams(ParamUtil.getAlbumDelete(appContext, album.shareId));
					task.setOnSuccessTask(new CommonApiTask.OnSuccessTask() {
						@Override
						public void onSuccess(String result) {
							onSuccessAlbumDelete(result);
						}
					});
					task.setOnFailedTask(new CommonApiTask.OnFailedTask() {
						@Override
						public void onFailed(String result) {
							// On failure the progress dialog closes and the album stays on screen
							// unchanged.
							dialogDelete.dismissAllowingStateLoss();
						}
					});
					task.execute();
				}
			});
			dialogDeleteConform.show(getSupportFragmentManager(), "dialog");
		}
	}
	
	private void setViews() {
		// The result is used as milliseconds left until album.expireDatetime; a negative value
		// means the expiry has passed.
		long expire  = CommonUtils.getTimeMillis(album.expireDatetime, System.currentTimeMillis());
		if (expire < 0) {
			// 有効期限切れ
			tvDays.setText(getString(R.string.linkalbumdetailscontroller_label_expired));
			// Expired: the friend button gets its pressed-look background, and it and the URL
			// button stop responding, so the link cannot be shared from here; extension and delete
			// stay available.
			btnFriend.setBackgroundResource(R.drawable.btn_share_select_center_pressed);
			btnUrl.setClickable(false);
			btnFriend.setClickable(false);
		} else {
			// 有効期限内．残り日数表示
			int remain = (int) (expire / 1000 / 60 / 60 / 24);
			tvDays.setText(getString(R.string.linkalbumdetailscontroller_label_expiry_format, remain));
			// Undoes the expired-branch state, which matters when setViews runs again after a
			// successful extension.
			btnFriend.setBackgroundResource(R.drawable.btn_share_select_center);
			btnUrl.setClickable(true);
			btnFriend.setClickable(true);
		}
	}

	/**
	 * アルバム有効期限延長成功時の処理 
	 * 
	 * @param result
	 */
	public void onSuccessAlbumExtension(String result) {
		// 有効期限延長ダイアログ削除
		dialogExtension.dismissAllowingStateLoss();									
		// 延長結果に応じた処理
		Gson gson = new Gson();
		// The reply is parsed with Gson. Anything other than status "1", including a null parse,
		// ends here with the progress dialog already closed and no further message.
		UrlAlbumExtensionJsonData json = gson.fromJson(result, UrlAlbumExtensionJsonData.class);
		if (json != null && json.status.equals("1")) {				
			// ステータスOKなら選択されているアルバム情報の有効期限(expireDatetime)を更新する
			album.expireDatetime = json.expireDatetime;
			// The updated album object is stored back in AppData, so later reads of the shared
			// album see the new expiry.
			appData.setSharedAlbum(album);
			
			// Recomputes the remaining days and makes the sharing buttons clickable again if the
			// album had expired.
			setViews();
			// 延長完了ダイアログ表示
			String[] dt = CommonUtils.UTCTimeToLocal(album.expireDatetime).split(" ");
			String date = dt[0].replace(":", "/");
			final DialogIconTitleMessageButton dialog = DialogIconTitleMessageButton.getInstance(
				R.drawable.dialog_icon_success, null, 
				getString(R.string.linkalbumdetailscontroller_dialog_renewalcompleted_format, album.albumName, date),
				null);			
			dialog.setCancelable(false);
			// The completion dialog's button only closes it; the screen stays open showing the new
			// expiry.
			dialog.setOkBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			CommonUtils.showDialogFragmentOnBackGround(this, dialog);
		}
	}
	
	/**
	 * アルバム削除成功時の処理 
	 * 
	 * @param result
	 */
	public void onSuccessAlbumDelete(String result) {
		// 削除開始ダイアログ削除
		dialogDelete.dismissAllowingStateLoss();									
		Gson gson = new Gson();
		UrlAlbumDeleteJsonData json = gson.fromJson(result, UrlAlbumDeleteJsonData.class);
		// As with extension, only status "1" goes on; otherwise the already dismissed progress
		// dialog is the only visible change.
		if(json != null && json.status.equals("1")) {
			// 削除完了ダイアログ表示
			final DialogIconTitleMessageButton dialog = DialogIconTitleMessageButton.getInstance(
				R.drawable.dialog_icon_success,
				getString(R.string.linkalbumdetailscontroller_dialog_deletecompleted),
				getString(R.string.linkalbumdetailscontroller_dialog_deletecompleted_message),
				getString(R.string.shared_ok));
			dialog.setOkBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// RESULT_OK tells the calling screen the album was deleted; the activity
					// closes only after the user confirms this dialog.
					setResult(RESULT_OK);
					finish();
				}
			});
			dialog.setCancelable(false);
			CommonUtils.showDialogFragmentOnBackGround(this, dialog);
		}
	}

}
