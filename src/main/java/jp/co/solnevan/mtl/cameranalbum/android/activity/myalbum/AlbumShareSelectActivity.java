/*
 * Offers ways to share the images selected in the shared AppData. It shows a thumbnail and a
 * folder label, and has three buttons. Link share and shake share start confirm screens for a
 * result; when either returns RESULT_OK, this screen returns RESULT_OK and finishes. The "others"
 * button hands the selected files' URIs to the system share chooser. Both the back button and the
 * back key just finish.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumFolderData;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.MicroTracker;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableEvent;

import calvizo.core.util.DisplayUtil;

public class AlbumShareSelectActivity extends BaseFragmentActivity {

	private AppData appData;
	private int displayWidth;
	private int imageSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_select);
		appData = (AppData)getApplication();
		
		displayWidth = DisplayUtil.getDisplayWidth(appContext);
		// The thumbnail is a square one third of the screen width, so a 1080-pixel display gives
		// 360 pixels.
		imageSize = displayWidth / 3; //サムネイルサイズ・・・画面横サイズを3分割した大きさで正方形

		if(savedInstanceState == null){
			getIntent().getExtras();
		}

		Button btnBack = (Button) findViewById(R.id.share_select_back_button);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickBackButton();
			}
		});
		
		// When no thumbnail data is returned, the image and label keep whatever the layout
		// defines.
		AlbumFolderData albumData = appData.getCheckedImageListThumbnail();

		if(albumData != null){
			ImageView imageView = (ImageView) findViewById(R.id.share_select_thumbnail_image_imageview);
			imageView.setImageBitmap(ImageManager.getThumbnailFormPath(appContext, albumData.getPath(appContext), imageSize));
			
			TextView tvthumbnails = (TextView) findViewById(R.id.share_select_thumbnail_textview);
			// The label is built from the path name of the thumbnail's file.
			tvthumbnails.setText(CommonUtils.getCoordinatedFolderName(ImageManager.getPathNameByFile(appContext, albumData.getPath(appContext))));
		}
		
		//URL共有
		Button btnShareUrl = (Button) findViewById(R.id.share_select_share_url_button);
		btnShareUrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//----- トラッキング処理(Tap)
				itemData.setItemName( "link share button" );						
				TrackableEvent source = MicroTracker.trackTapForItem( 
						itemData,
						screenData,
						null 
				);
				Intent intentArray = new Intent(AlbumShareSelectActivity.this, AlbumShareUrlConformActivity.class);
				intentArray.setAction(Intent.ACTION_VIEW);
				intentArray.putExtra("E_SCREENDATA_DISPLAYSOURCE", source );
				// Request codes 1029 and 1031 are the ones onActivityResult accepts.
				startActivityForResult(intentArray,1029);
			}
		});
		
		//シェイク共有
		Button btnShareShake = (Button) findViewById(R.id.share_select_share_shake_button);
		btnShareShake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				//----- トラッキング処理(Tap)
				itemData.setItemName( "shake share button" );						
				TrackableEvent source = MicroTracker.trackTapForItem( 
						itemData,
						screenData,
						null 
				);
				Intent intentArray = new Intent(AlbumShareSelectActivity.this, AlbumShareShakeConformActivity.class);
				intentArray.putExtra("E_SCREENDATA_DISPLAYSOURCE", source );
				intentArray.setAction(Intent.ACTION_VIEW);
				startActivityForResult(intentArray,1031);
			}
		});
		
		//その他共有
		Button btnShareOther = (Button) findViewById(R.id.share_select_share_other_button);
		btnShareOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//----- トラッキング処理(Tap)
				itemData.setItemName( "others button" );						
				// The item name is set before the checks, but a tap is recorded only when a share
				// intent is actually started.
				HashSet<AlbumFolderData> items = appData.getCheckedImageList();
				// With exactly one selected item, the loop just picks up that item's file, and a
				// single ACTION_SEND is used.
				if(items != null && items.size() == 1){
					File file = null;
					for(AlbumFolderData album : items){
						 file = new File(album.getPath(appContext));
					}
					if(file != null){
						MicroTracker.trackTapForItem( itemData, screenData, null );
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_SEND);
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
						intent.setType("image/*");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						// キー「Intent.EXTRA_STREAM」に共有するファイル(URI)を設定する！
						startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name)));
					}
				} else if(items != null && items.size() > 1){
					ArrayList<Uri> uris = new ArrayList<Uri> ();
					for(AlbumFolderData album : items){
						File fileIn = new File(album.getPath(appContext));
						Uri u = Uri.fromFile(fileIn);
						uris.add(u);
					}
					if(uris.size() > 0){
						MicroTracker.trackTapForItem( itemData, screenData, null );
						Intent sharelIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
						sharelIntent.setType("image/*");
						sharelIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
						startActivity(Intent.createChooser(sharelIntent, getResources().getString(R.string.app_name)));
					}
				}
			}
		});		
	}

	/**
	 * The back button and the back key both go through here.
	 */
	protected void clickBackButton(){
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Any other key returns false, and the superclass is not called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clickBackButton();
			handled = true;
		}
		return handled;
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from any other request, or without RESULT_OK, are ignored and this screen stays
		// open.
		if((CommonUtils.equalRequestCode(requestCode, 1029) || CommonUtils.equalRequestCode(requestCode, 1031)) && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
}
