/*
 * Lets the user enter a name for a new album, checks it, and passes it to the next step of the
 * album flow. The mode comes from the "E_ADDNAME_MODE" extra, or from saved state after
 * recreation. It sets the label of the next button and which screen opens after it. A valid,
 * unused name becomes an AlbumListData that is stored as the target album in the shared AppData,
 * and then the next activity is started for a result. When that activity returns RESULT_OK, this
 * one also returns RESULT_OK and finishes, so the whole chain of screens closes together.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.List;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumListData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.myalbum.AlbumListFragment;
import jp.co.solnevan.mtl.cameranalbum.android.task.GetMetadataJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;
import jp.co.solnevan.mtl.cameranalbum.android.util.MicroTracker;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableEvent;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableItemData;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableScreenData;

/**
 * アルバムの作成画面のアルバム名設定用アクティビティクラス
 * 
 */
public class AlbumNameActivity extends BaseFragmentActivity {
	/** 呼び出し元：フォルダ作成ボタン */
	public final static int ACTIVITY_MODE_ADD_FOLDER = 0;
	/** 呼び出し元：画像を移動 */
	public final static int ACTIVITY_MODE_MOVE_IMAGE = 1;
	/** 呼び出し元：画像をゴミ箱から移動 */
	public final static int ACTIVITY_MODE_OTHER_TRASH_MOVE = 2;
	/** 呼び出し元：画像をコピー */
	public final static int ACTIVITY_MODE_COPY_IMAGE = 10;
	
	/**
	 * Shared application object: the close button clears its checked image list, and a valid name
	 * is stored in it as the target album.
	 */
	private AppData appData;
	/**
	 * Holds one of the four ACTIVITY_MODE constants and defaults to add-folder; it is saved in
	 * onSaveInstanceState under the same key that the intent extra uses.
	 */
	private int activityMode = ACTIVITY_MODE_ADD_FOLDER;
	private EditText etAlbumName;
	private CheckBox cbSecurity;
	

	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_album_name);
		appData = (AppData)getApplication();
		// A fresh start reads the mode from the intent, while a recreated activity reads it from
		// the bundle, so the mode survives a configuration change. Extras that lack the key give
		// getInt's default of 0, which is ACTIVITY_MODE_ADD_FOLDER.
		if(savedInstanceState == null)
		{
			final Bundle extras = getIntent().getExtras();
			if (extras == null)
			{
				activityMode = ACTIVITY_MODE_ADD_FOLDER;
			}
			else
			{
				activityMode = extras.getInt("E_ADDNAME_MODE");
			}
		}
		else
		{
			activityMode = savedInstanceState.getInt("E_ADDNAME_MODE", ACTIVITY_MODE_ADD_FOLDER);
		}
		
		// Activityが閉じる
		{
			final Button btnClose = (Button) findViewById( R.id.add_album_name_close_button );
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing throws away the images selected before this screen as well as the
					// typed name.
					appData.clearCheckedImageList();
					finish();
				}
			});
		}
		
		// Activityが次へ進む
		final Button btnNext = (Button) findViewById( R.id.add_album_name_next_button );
		// Only add-folder mode goes on to another selection screen, so it shows "next"; every
		// other mode goes straight to a confirm screen and shows "done".
		if (activityMode == ACTIVITY_MODE_ADD_FOLDER)
		{
			btnNext.setText(R.string.shared_next);
			btnNext.setBackgroundResource(R.drawable.btn_titlebar);
		}
		else
		{
			btnNext.setText(R.string.shared_done);
			btnNext.setBackgroundResource(R.drawable.btn_titlebar_confrom);
		}
		// The listener reads etAlbumName and cbSecurity, which are assigned later in onCreate; a
		// click can only arrive after onCreate has returned, so both are set by then.
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// アルバム名が未入力か入力済かチェック
				String mAddAlbumName = etAlbumName.getText().toString().trim();
				// The empty check, the duplicate check and the stored path all use this converted
				// name rather than the raw text.
				mAddAlbumName = CommonUtils.toAlbumFolderName(mAddAlbumName);
				// A name that is blank after trimming and conversion only shows an error dialog;
				// nothing is stored and no screen opens.
				if(mAddAlbumName.equals(""))
				{
					final DialogIconMessageButton dialog = 
						DialogIconMessageButton.getInstance(
							R.drawable.dialog_icon_error,
							getString(R.string.groupalbumcreatecontroller_error_invalidalbumname),
							getString(R.string.shared_ok) );
					dialog.setCancelable(false);
					dialog.setOkBtnListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show(getSupportFragmentManager(), "dialog");
				}
				else if(isFolderNameExists(mAddAlbumName))
				{
					final DialogIconMessageButton dialog = 
							DialogIconMessageButton.getInstance(
								R.drawable.dialog_icon_error,
								getString(R.string.activity_add_album_name_textview_alert_exists, mAddAlbumName),
								getString(R.string.shared_ok) );
					// The dialog cannot be cancelled, so only its OK button closes it; unlike the
					// empty-name dialog, this button also records a tap.
					dialog.setCancelable(false);
					dialog.setOkBtnListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							//----- トラッキング処理(Tap)
							final TrackableScreenData diplayScreenData = new TrackableScreenData();
							diplayScreenData.setScreenName("Album Create Invalid Name Popup");
							final TrackableItemData btnItemData = new TrackableItemData();
							btnItemData.setItemName("ok button");
							MicroTracker.trackTapForItem(btnItemData, diplayScreenData, null);
							
							dialog.dismiss();
						}
					});
					dialog.show(getSupportFragmentManager(), "dialog");
					
				}
				else
				{
					//セキュリティレベル設定
					int mAddAlubmStcurity = 0;
					// The security level is 1 when the checkbox is ticked and 0 otherwise.
					if (cbSecurity.isChecked()) mAddAlubmStcurity = 1;
					
					// キーボードを閉じる
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					
					// 対象アルバムを設定
					final AlbumListData album = new AlbumListData(Const.ALBUM_FOLDER_PATH + "/" + mAddAlbumName, null, mAddAlbumName, 0, mAddAlubmStcurity);
					// The intents below carry only a mode, so the chosen album is handed over
					// through appData alone.
					appData.setTargetAlbum(album);

					if (activityMode == ACTIVITY_MODE_ADD_FOLDER)
					{
						// アルバム選択画面を開く
						Intent intentNext = new Intent(AlbumNameActivity.this, AlbumListActivity.class); 
						intentNext.putExtra("E_LIST_MODE", AlbumListFragment.ACTIVITY_MODE_ADD_FOLDER);
						intentNext.setAction(Intent.ACTION_VIEW);
						
						//----- トラッキング処理(Tap)
						itemData.setItemName( "next barbutton" );						
						TrackableEvent source = MicroTracker.trackTapForItem(itemData, screenData, null);
						intentNext.putExtra("E_SCREENDATA_DISPLAYSOURCE", source );
						
						// The request codes 1003, 1023, 1036 and 1084 are the ones checked in
						// onActivityResult.
						startActivityForResult(intentNext, 1003);
						
					}
					// 画像の移動画面からのDONEボタンの場合
					else if (activityMode == ACTIVITY_MODE_MOVE_IMAGE)
					{
						// アルバム一括登録画面
						Intent intentNext = new Intent(AlbumNameActivity.this, AlbumConformActivity.class); 
						intentNext.putExtra("E_CONFORM_MODE", AlbumConformActivity.ACTIVITY_MODE_MOVE_IMAGE);
						intentNext.setAction(Intent.ACTION_VIEW);

						//----- トラッキング処理(Tap)
						itemData.setItemName( "done barbutton" );						
						TrackableEvent source = MicroTracker.trackTapForItem(itemData, screenData, null);
						intentNext.putExtra("E_SCREENDATA_DISPLAYSOURCE", source );

						startActivityForResult(intentNext, 1023);
					}
					else if (activityMode == ACTIVITY_MODE_OTHER_TRASH_MOVE)
					{
						// アルバム一括登録画面
						Intent intentNext = new Intent(AlbumNameActivity.this, AlbumConformActivity.class); 
						intentNext.putExtra("E_CONFORM_MODE", AlbumConformActivity.ACTIVITY_MODE_OTHER_TRASH_MOVE);
						intentNext.setAction(Intent.ACTION_VIEW);
						startActivityForResult(intentNext, 1036);
					}
					else if (activityMode == ACTIVITY_MODE_COPY_IMAGE)
					{
						// アルバム一括登録画面
						Intent intentNext = new Intent(AlbumNameActivity.this, AlbumConformActivity.class); 
						intentNext.putExtra("E_CONFORM_MODE", AlbumConformActivity.ACTIVITY_MODE_COPY_IMAGE);
						intentNext.setAction(Intent.ACTION_VIEW);
						startActivityForResult(intentNext, 1084);
					}
				}
				
			}
		});		
		
		// アルバム名のEditText
		etAlbumName = (EditText) findViewById(R.id.add_album_name_edittext);
		//----- トラッキングセット
		MicroTracker.trackTapForEditText(
				etAlbumName,
				screenData,
				itemData,
				"album name textfield");

		// メタデータにヒントがなければ既定の書式でヒントを表示する
		String strHint = GetMetadataJsonData.getMeatDataAlbumNameHint(appContext);
		if (strHint == null) {
			etAlbumName.setHint(getString(R.string.groupalbumcreatecontroller_placeholder_albumname_format, 30));
		} else {
			etAlbumName.setHint(strHint);
		}
		
		// Activityが入力クリア
		final Button btnClear = (Button) findViewById( R.id.add_album_name_del_button );
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etAlbumName.setText("");
			}
		});		

		// セキュリティチェックボタン
		cbSecurity = (CheckBox) findViewById(R.id.add_album_name_security_checkbox);
		// The checkbox starts unticked on every create, including after recreation.
		cbSecurity.setChecked(false);
		//----- トラッキングセット
		MicroTracker.trackStateSwitchForCheckBox(
				cbSecurity,
				screenData,
				itemData,
				"security toggle");
	}

	/**
	 * 既に存在するフォルダ名か判定する
	 * @param folderName 判定するフォルダ名
	 * @return false:存在しない true:存在する
	 */
	protected boolean isFolderNameExists(String folderName) {
		// Loads every album stored for the current SD card's CID and scans them in order, stopping
		// at the first exact, case-sensitive match. An empty list gives false.
		boolean res = false;
		final List<DbAddedAlbum> names = DaoAddedAlbum.getAllAlbum(
				appContext, SharedPreferencesHelper.getSdCardCID(appContext) );
		for (DbAddedAlbum name : names) {
			if (name.folderName.equals(folderName)) {
				res = true;
				break;
			}
		}
		return res;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("E_ADDNAME_MODE", activityMode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Any result other than RESULT_OK from these screens leaves this screen open, so the user
		// can edit the name and try again.
		if (requestCode == 1003 || requestCode == 1023 || requestCode == 1036 || requestCode == 1084)
		{
			if(resultCode == RESULT_OK)
			{
				// 遷移先で完了したら結果を返して閉じる
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
