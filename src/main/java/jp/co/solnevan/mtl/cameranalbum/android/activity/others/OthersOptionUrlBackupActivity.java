/*
 * Shows the newest saved URL backup from cached JSON and lets the user share, copy or delete it,
 * or go to the album list to make a new one. onCreate wires the back and next buttons, then fills
 * and shows the saved section only if the cached JSON has status "1" and at least one backup.
 * Deleting calls the backup delete API and, on success, clears the cached JSON and hides the
 * section. A successful result from the album list is passed back to this screen's caller, and
 * this screen then closes.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.others;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumListActivity;
import jp.co.solnevan.mtl.cameranalbum.android.api.share.urlbackup.UrlBackupListJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.myalbum.AlbumListFragment;
import jp.co.solnevan.mtl.cameranalbum.android.task.CommonApiTask;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogThumbnailTitleMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.DateUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.ParamUtil;

/**
 * その他 URLバックアップ画面 </br>
 */
public class OthersOptionUrlBackupActivity extends BaseFragmentActivity {

	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_option_url_backup);
			
		Button btnBack = (Button)findViewById(R.id.others_option_url_backup_back_button);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back just closes this screen without setting a result.
				finish();
			}
		});

		Button btnNext = (Button)findViewById(R.id.others_option_url_backup_next_button);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(
						OthersOptionUrlBackupActivity.this,
						AlbumListActivity.class);
				// The album list opens in URL-backup mode and is awaited with request code 1065,
				// the same code onActivityResult checks.
				intent.putExtra("E_LIST_MODE", AlbumListFragment.ACTIVITY_MODE_URL_BACKUP);
				intent.putExtra("E_LIST_PROPERTY", 0);
				intent.setAction(Intent.ACTION_VIEW);
				startActivityForResult(intent,
						1065);
			}
		});

		// The cached backup JSON is the same preference the delete success handler later
		// overwrites, so after a delete the next visit shows no saved section.
		String result = SharedPreferencesHelper.getUrlBackupJson(appContext);		
		Gson gson = new Gson();
		UrlBackupListJsonData backupJson = gson.fromJson(result, UrlBackupListJsonData.class);
		// The null check covers cached data that Gson parses to nothing; any status other than "1"
		// leaves the saved section untouched.
		if (backupJson != null && backupJson.status.equals("1")) {
			UrlBackupListJsonData.Backups[] backups = backupJson.backups;
			if (backups.length > 0) {
				// 先頭のバックアップのみ表示する
				final UrlBackupListJsonData.Backups backup = backups[0];
				// バックアップ済みセクション表示
				final RelativeLayout rlBackupSaved = (RelativeLayout)findViewById(R.id.others_option_url_backup_saved_relativelayout);
				rlBackupSaved.setVisibility(View.VISIBLE);
				
				// バックアップ済みセクションの保存時刻
				TextView tvTime = (TextView)findViewById(R.id.others_option_url_backup_saved_time_textview);
				// backupDatetime is a string read as epoch milliseconds; a non-numeric value
				// throws NumberFormatException here.
				Date date = new Date(Long.valueOf(backup.backupDatetime));
				SimpleDateFormat sdfYmdHms = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
				String dateTime = sdfYmdHms.format(date).toUpperCase(Locale.getDefault());
				// The pattern puts a single space between the date and time parts, so the split
				// always gives two parts: dt[0] is the yyyy:MM:dd date and dt[1] is the HH:mm:ss
				// time.
				String[] dt = dateTime.split(" ");
				tvTime.setText(DateUtil.getYearDateTime(appContext, dt[0], dt[1]));
				
				// バックアップ済みセクションの写真/ビデオ数
				final String count = getString(
						R.string.shared_photocount_format, Integer.valueOf(backup.photoCount)
								+ Integer.valueOf(backup.videoCount));
				// The count adds the two parsed Integers as numbers, not strings, so 3 photos and
				// 2 videos give 5. The same formatted text is reused as the delete dialog's title.
				TextView tvCount = (TextView) findViewById(R.id.others_option_url_backup_saved_count_textview);
				tvCount.setText(count);

				// バックアップ済みセクションのURL
				Button btnUrl = (Button) findViewById(R.id.others_option_url_backup_saved_url_button);
				btnUrl.setText(backup.recoveryUrl);
				// Tapping the URL does the same as the share button below: it opens the share
				// chooser with the URL and password, copies that text to the clipboard and shows a
				// toast.
				btnUrl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String shareString = getString(R.string.backupurlcompletioncontroller_share_text_format, backup.recoveryUrl, backup.password);
						CommonUtils.shareIntent(OthersOptionUrlBackupActivity.this, shareString);
						CommonUtils.textCopyToClipboard(appContext, shareString);
						ToastUtil.showToast(appContext, R.string.toast_text_copied_to_clipboard);
					}
				});

				// バックアップ済みセクションの共有ボタン
				Button btnShare = (Button) findViewById(R.id.others_option_url_backup_saved_share_button);
				btnShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String shareString = getString(R.string.backupurlcompletioncontroller_share_text_format, backup.recoveryUrl, backup.password);
						CommonUtils.shareIntent(OthersOptionUrlBackupActivity.this, shareString);						
						CommonUtils.textCopyToClipboard(appContext, shareString);
						ToastUtil.showToast(appContext, R.string.toast_text_copied_to_clipboard);
					}
				});

				// バックアップ済みセクションの削除ボタン
				Button btnDelete = (Button) findViewById(R.id.others_option_url_backup_saved_delete_button);
				btnDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog cannot be cancelled, so only its two buttons close it.
						final DialogThumbnailTitleMessageButton dialog = DialogThumbnailTitleMessageButton.getInstance(null, R.drawable.albumgridcell_overlay,
								count,
								getString(R.string.backupurlcontroller_confirm_deletebackup),
								getString(R.string.backupurlcontroller_confirm_deletebackup_message),
								getString(R.string.backupurlcontroller_button_deletebackup),
								getString(R.string.shared_cancel));
						dialog.setCancelable(false);
						dialog.setPositiveBtnListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The delete request is identified by backupId, taken from the
								// first entry, the one shown on screen.
								CommonApiTask task = new CommonApiTask(OthersOptionUrlBackupActivity.this, "https://api.photoalbum.example/v1/backup/delete");
								task.setParams(ParamUtil.getBackupDelete(appContext, backup.backupId));
								// The cache is cleared only on success, so a failed or unreachable
								// request keeps the section visible and the cached data intact.
								task.setOnSuccessTask(new CommonApiTask.OnSuccessTask() {
									@Override
									public void onSuccess(String result) {
										// SharedPreferencesに保存していたバックアップのJSONを破棄
										SharedPreferencesHelper.setUrlBackupJson(appContext, "");
										// バックアップ済み領域を非表示にする
										rlBackupSaved.setVisibility(View.GONE);
									}
								});
								task.setOnFailedTask(new CommonApiTask.OnFailedTask() {
									@Override
									public void onFailed(String result) {
									}
								});
								task.setOnConnectErrorTask(new CommonApiTask.OnConnectErrorTask() {
									@Override
									public void onConnectError(String result) {
										// Connection errors show the shared error dialog; the
										// activity passed in is this screen.
										CommonUtils.showConnectErrorDialog(OthersOptionUrlBackupActivity.this);
									}
								});
								task.execute();
								// The dialog closes as soon as the task starts; the result arrives
								// later through the callbacks above.
								dialog.dismiss();
							}
						});
						dialog.setNegativeBtnListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						CommonUtils.showDialogFragmentOnBackGround(OthersOptionUrlBackupActivity.this, dialog);
					}
				});
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the album-list request started by the next button is handled; any other result code
		// leaves this screen open.
		if (CommonUtils.equalRequestCode(requestCode, 1065)) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();			
			}
		}
	}
	
}
