/*
 * Offers a menu of option screens opened by buttons, plus a scan that finds security images on
 * storage and moves them into albums. After the user confirms, ScanTask resets the app-wide
 * salvage sets and scans every storage dir in the background. Its onPostExecute counts folders and
 * images, shows a progress dialog and starts one CopyImageTask per found folder. Each successful
 * copy removes its source folder if it is now empty and advances folderIndex. When folderIndex
 * reaches folderSize, the completion dialog appears and, unless a file scan is already running,
 * the album database search starts. The dialogScan field holds the current progress dialog and is
 * shared between the click handler, the task and its callbacks.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.others;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumFolderData;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumListData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.task.CopyImageTask;
import jp.co.solnevan.mtl.cameranalbum.android.task.SearchAlbumImageInsertToDbTask;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessage;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageOkCancel;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;

public class OthersOptionActivity extends BaseFragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_option);
		
		Button btnBack = (Button) findViewById(R.id.others_option_back_button);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button btnShareSize = (Button) findViewById(R.id.others_option_share_size_button);
		btnShareSize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OthersOptionActivity.this, OthersOptionShareSizeActivity.class);
				intent.setAction("android.intent.action.VIEW");
				OthersOptionActivity.this.startActivity(intent);
			}
		});
		
		Button btnShareURL = (Button) findViewById(R.id.others_option_share_url_button);
		btnShareURL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OthersOptionActivity.this, OthersOptionShareUrlActivity.class);
				intent.setAction("android.intent.action.VIEW");

				OthersOptionActivity.this.startActivity(intent);
			}
		});
		
		Button btnGCM = (Button) findViewById(R.id.others_option_gcm_button);
		btnGCM.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OthersOptionActivity.this.startActivity(new Intent(OthersOptionActivity.this, OthersOptionGcmActivity.class));
			}
		});
		
		Button btnUrlBackup = (Button) findViewById(R.id.others_option_urlbackup_button);
		btnUrlBackup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OthersOptionActivity.this, OthersOptionUrlBackupActivity.class);
				intent.setAction("android.intent.action.VIEW");

				OthersOptionActivity.this.startActivity(intent);				
			}
		});
		
		Button btnTwitter = (Button) findViewById(R.id.others_option_twitter_button);
		btnTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OthersOptionActivity.this.startActivity(new Intent(OthersOptionActivity.this, OthersTwitterOptionActivity.class));
			}
		});
		
		Button btnFindSecurity = (Button) findViewById(R.id.others_option_find_security_button);
		btnFindSecurity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final DialogIconMessageOkCancel dialog = DialogIconMessageOkCancel.getInstance(R.drawable.dialog_icon_lock, 
						getString(R.string.others_option_activity_confirm_find_security_title), 
						getString(R.string.others_option_activity_confirm_find_security_message), 
						getString(R.string.others_option_activity_confirm_find_security_button), getString(R.string.shared_cancel));
				dialog.setCancelable(false);
				dialog.setOkBtnListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Stored in the field so that ScanTask can close it when the scan ends.
						dialogScan = DialogIconMessage.getInstance(R.anim.hourglass, getString(R.string.others_option_activity_find_security_scan));
						dialogScan.setCancelable(false);
						CommonUtils.showDialogFragmentOnBackGround(OthersOptionActivity.this, dialogScan);
						
						ScanTask task = new ScanTask(OthersOptionActivity.this);
						task.execute();
					}
				});
				dialog.setCancelBtnListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Cancelling the confirmation closes the whole options screen with
						// RESULT_CANCELED, not just the dialog.
						OthersOptionActivity.this.setResult(RESULT_CANCELED);
						OthersOptionActivity.this.finish();
					}
				});
				dialog.show(getSupportFragmentManager(), "dialog");
			}
		});
	}
	
	/**
	 * The String parameters are unused. The result maps each found folder path to its image
	 * entries. The counters live on the task and are updated by the copy callbacks and read by the
	 * completion dialog.
	 */
	private class ScanTask extends AsyncTask<String, Void, HashMap<String, HashSet<AlbumFolderData>>> {
		
		private Context mContext;
		private int imageSize;
		private int folderSize;
		private int folderIndex;
		
		
		public ScanTask(Context context) {
			mContext = context;
		}
		
		@Override
		protected HashMap<String, HashSet<AlbumFolderData>> doInBackground(String... params) {
			// The salvage sets are reset before scanning, so onPostExecute counts only this scan's
			// entries.
			appData.initSalvageFolderSet();
			appData.initSalvageImageSet();
			HashMap<String, HashSet<AlbumFolderData>> map = new HashMap<String, HashSet<AlbumFolderData>>();
			for(String path : CommonUtils.getStorageDirs()) {
				// putAll means that if two storage dirs report the same folder path, the later
				// dir's set replaces the earlier one.
				map.putAll(ImageManager.scanSecurityImage(mContext, appData, path, false));
			}
			return map;
		}
		
		@Override
		protected void onPostExecute(
				HashMap<String, HashSet<AlbumFolderData>> map) {
			super.onPostExecute(map);
			dialogScan.dismissAllowingStateLoss();
			
			Iterator<String> iterator = appData.getSalvageFolderSet().iterator();
			// Salvage folders absent from the map get no copy task, so they are counted up front.
			// For example, 3 salvage folders with 1 of them in the map gives folderSize 2.
			while (iterator.hasNext()) {
				String folderPath = iterator.next();
				if (!map.containsKey(folderPath)) {
					folderSize++;
				}
			}
			// imageSize starts from the salvage images; images found in the map are added later.
			imageSize = appData.getSalvageImageSet().size();
			
			// The shared sets are cleared after counting, so they do not carry over to the next
			// scan.
			appData.clearSalvageFolderSet();
			appData.clearSalvageImageSet();
			
			// When nothing at all was found, only an info dialog is shown and the album tabs are
			// not flagged for reload.
			if(map.size() <= 0 && imageSize <= 0) {
				final DialogIconMessageButton dialog = DialogIconMessageButton.getInstance(R.drawable.dialog_icon_lock, 
						getString(R.string.others_option_activity_find_security_noimage), getString(R.string.shared_ok));
				dialog.setCancelable(false);
				dialog.setOkBtnListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				CommonUtils.showDialogFragmentOnBackGround(OthersOptionActivity.this, dialog);
			}else {
				SharedPreferencesHelper.setChangeTabReloadAllAlbum(appContext, true);
				SharedPreferencesHelper.setChangeTabReloadMyAlbum(appContext, true);
				
				// Salvaged items exist but there are no folders to copy, so the scan finishes at
				// once.
				if(map.size() == 0) {
					showSalvageCompleteDialog();
				}else {
					setContentChanged(true);
					
					// folderIndex starts at the pre-counted folders and folderSize adds one per
					// map entry, so completion needs one success per copy task. For example, 2
					// pre-counted plus 3 found gives index 2 and size 5, done after three
					// successes.
					folderIndex = folderSize;
					folderSize += map.size();
					
					Iterator iter = map.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, HashSet<AlbumFolderData>> entry = (Map.Entry<String, HashSet<AlbumFolderData>>) iter.next();
						HashSet<AlbumFolderData> imageList = entry.getValue();
						imageSize += imageList.size();
					}
					
					// The move dialog replaces the finished scan dialog in the same field and
					// shows the folder and image totals.
					dialogScan = DialogIconMessage.getInstance(R.anim.hourglass, getString(R.string.others_option_activity_find_security_move, folderSize, imageSize));
					dialogScan.setCancelable(false);
					CommonUtils.showDialogFragmentOnBackGround(OthersOptionActivity.this, dialogScan);
					
					
					iter = map.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, HashSet<AlbumFolderData>> entry = (Map.Entry<String, HashSet<AlbumFolderData>>) iter.next();
						String folderPath = entry.getKey();
						HashSet<AlbumFolderData> imageList = entry.getValue();
						String oldFolderName = ImageManager.getPathNameByFolder(folderPath);
						String newFolderPath = folderPath;
						// Album type defaults to 1. A folder already under the album root takes
						// the type of its registered album, looked up by SD card CID and path.
						int albumType = 1;
						if (folderPath.startsWith(Const.ALBUM_FOLDER_PATH)) {
							DbAddedAlbum albumData = DaoAddedAlbum.getAlbum(appContext,
									SharedPreferencesHelper.getSdCardCID(appContext),
									folderPath);
							if (albumData != null) {
								albumType = albumData.albumType;
							}
						} else {
							// Outside the album root, the set's first entry in iteration order
							// decides the target. If it ends with a security suffix, images go to
							// an unused path under the album root named after the old folder;
							// otherwise they are copied to the same path.
							AlbumFolderData afData = imageList.iterator().next();
							String filePath = afData.filePath;
							if (filePath.endsWith("_cameran_security_image")
									|| filePath.endsWith("_cameran_security_video")
									|| filePath.endsWith("_cameran_security_vedio")) {
								newFolderPath = CommonUtils.getNoExistsPath(appContext, Const.ALBUM_FOLDER_PATH + "/" + oldFolderName);
							}
						}
						AlbumListData toAlbu = new AlbumListData(newFolderPath, null,
								ImageManager.getPathNameByFolder(newFolderPath), 0, albumType);
						CopyImageTask task = new CopyImageTask(OthersOptionActivity.this, imageList, toAlbu, false);
						task.setOnCopySuccessTask(new CopyImageTask.OnCopySuccessTask() {
							@Override
							public void onSuccess(String result) {
								// The callback captures folderPath, and the source folder is
								// deleted only when the copy has left it empty.
								File folder = new File(folderPath);
								if (folder.list().length == 0) {
									ImageManager.delete(appContext, folder);
								}
								folderIndex++;
								// Every success moves the index on by one. The completion dialog
								// appears only when the last expected copy finishes.
								if (folderIndex == folderSize) showSalvageCompleteDialog();
							}
						});
						task.setOnCopyFailedTask(new CopyImageTask.OnCopyFailedTask() {
							@Override
							public void onFailed(String result) {
								// A failed copy only closes the progress dialog. folderIndex does
								// not advance, so neither the completion dialog nor the database
								// search follows.
								dialogScan.dismissAllowingStateLoss();
							}
						});
						task.execute();
					}
				}
			}
		}
		
		/**
		 * Shows the final folder and image totals, then starts the album image database search
		 * with its true flag, unless getIsScaningFile reports a scan already in progress.
		 */
		private void showSalvageCompleteDialog() {
			dialogScan.dismissAllowingStateLoss();
			final DialogIconMessageButton dialog = DialogIconMessageButton.getInstance(R.drawable.dialog_icon_lock, 
					getString(R.string.others_option_activity_find_security_finish, folderSize, imageSize), getString(R.string.shared_ok));
			dialog.setCancelable(false);
			dialog.setOkBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			CommonUtils.showDialogFragmentOnBackGround(OthersOptionActivity.this, dialog);
			
			if(!appData.getIsScaningFile()){
				SearchAlbumImageInsertToDbTask task = new SearchAlbumImageInsertToDbTask(OthersOptionActivity.this, true);
				task.doExecute();
			}
		}
	}
	
	/**
	 * Writes the given value to both the all-album and my-album reload flags.
	 */
	private void setContentChanged(boolean isChanged) {
		SharedPreferencesHelper.setChangeTabReloadAllAlbum(appContext, isChanged);
		SharedPreferencesHelper.setChangeTabReloadMyAlbum(appContext, isChanged);
	}
	
	/**
	 * Holds the current progress dialog: first the scan dialog, then the move dialog that
	 * showSalvageCompleteDialog or a failed copy closes.
	 */
	private DialogIconMessage dialogScan;
}
