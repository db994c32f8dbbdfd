/*
 * Loads a photo from a path passed in the intent and lets the user rotate it and pick a 1:1, 3:4
 * or 4:3 crop mask. It then crops the bitmap to the mask area and, after the user confirms, saves
 * the crop as a new file in the same folder and returns that path. onCreate reads the path and
 * wires the buttons. The first focused, laid-out window starts LoadImageTask. Each AsyncTask
 * updates the shared mBitmap off the UI thread and then calls setImage or the next dialog. Done
 * leads to TrimImageTask, then a confirm dialog, then SaveImageTask, then a result dialog, then
 * setResult.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import java.io.File;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessage;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageOkCancel;
import jp.co.solnevan.mtl.cameranalbum.android.ui.EditImageMask;
import jp.co.solnevan.mtl.cameranalbum.android.ui.EditImageView;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.MicroTracker;
import jp.co.solnevan.mtl.cameranalbum.android.util.SkinUtil;

public class PhotoEditPhotoActivity extends BaseFragmentActivity implements AlbumSkin {

	private EditImageMask ivMask;
	private EditImageView ivPhoto;
	private Button btn1x1;
	private Button btn3x4;
	private Button btn4x3;
	private Bitmap mBitmap;
	/**
	 * Current crop ratio as width:height. It starts at 1:1 and is changed only by the three ratio
	 * buttons.
	 */
	private int mMaskScaleW = 1;
	private int mMaskScaleH = 1;
	/**
	 * One progress dialog is shared by the load, rotate, trim and save steps. It is created in
	 * onWindowFocusChanged, so the done and rotate handlers rely on the first focus having
	 * happened.
	 */
	private DialogIconMessage dialogLoding;
	/**
	 * After a copy-save this is replaced by the new file's path, which is what gets returned to
	 * the caller and kept in saved state.
	 */
	private String mImagePath;
	/**
	 * Cleared on the first qualifying focus so the image is loaded once, not on every return to
	 * focus.
	 */
	private boolean isOnCreated = true;
	/**
	 * Measured size of ivPhoto, used by the loader to size the bitmap to the view.
	 */
	private int photoWidth;
	private int photoHeight;
	private boolean bContentChanged = false;

	private AppData appData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base activity inflates this layout and supplies menuButton, backButton, closeButton,
		// doneButton and titleText.
		super.onCreate(savedInstanceState,R.layout.activity_photo_edit_photo);

		menuButton.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		closeButton.setVisibility(View.GONE);
		doneButton.setVisibility(View.VISIBLE);
		titleText.setText(R.string.baseimagecropcontroller_title);

		appData = (AppData) getApplication();

		//-------------------------------------
		// Get Bundle
		//-------------------------------------
		if (savedInstanceState == null) {
		    Bundle extras = getIntent().getExtras();
		    if(extras == null) {
		    	mImagePath= null;
		    } else {
		    	mImagePath= extras.getString("E_IMAGE_PATH");
		    }
		} else {
		    mImagePath= savedInstanceState.getString("E_IMAGE_PATH");
		}

		//------------------------------
		//	Setup ActionBar
		//------------------------------
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//--------------Tracking--------------//
				itemData.setItemName("done barbutton");
				MicroTracker.trackTapForItem(itemData, screenData, null);
				//--------------Tracking--------------//
				dialogLoding.show(getSupportFragmentManager(), "dialog");
				// Cropping runs in the background; the progress dialog shown just above is
				// dismissed in TrimImageTask.onPostExecute.
				TrimImageTask task = new TrimImageTask();
				task.execute();
			}
		});

		//------------------------------
		//	Rote button
		//------------------------------
		ImageButton btnRote = (ImageButton) findViewById(R.id.photo_edit_photo_rote_button);
		btnRote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//--------------Tracking--------------//
				itemData.setItemName("rotate button");
				MicroTracker.trackTapForItem(itemData, screenData, null);
				//--------------Tracking--------------//
				dialogLoding.show(getSupportFragmentManager(), "dialog");
				// Each tap rotates the current bitmap by a further 90 degrees and redraws it with
				// the same mask ratio.
				RoteImageTask task = new RoteImageTask();
				task.execute();

			}
		});

		//------------------------------
		//	Resize 1:1 button
		//------------------------------
		btn1x1 = (Button) findViewById(R.id.photo_edit_photo_1x1_button);
		btn1x1.setText("1:1");
		btn1x1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//--------------Tracking--------------//
				itemData.setItemName("crop 1x1 button");
				MicroTracker.trackTapForItem(itemData, screenData, null);
				//--------------Tracking--------------//
				mMaskScaleW = 1;
				mMaskScaleH = 1;
				// Only the mask ratio changes here; setImage recomputes the trim points and
				// redraws the same bitmap.
				setImage();

			}
		});

		//------------------------------
		//	Resize 3:4 button
		//------------------------------
		btn3x4 = (Button) findViewById(R.id.photo_edit_photo_3x4_button);
		btn3x4.setText("3:4");
		btn3x4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//--------------Tracking--------------//
				itemData.setItemName("crop 3x4 button");
				MicroTracker.trackTapForItem(itemData, screenData, null);
				//--------------Tracking--------------//
				mMaskScaleW = 3;
				mMaskScaleH = 4;
				setImage();
		}
	});

		//------------------------------
		//	Resize 4:3 button
		//------------------------------
		btn4x3 = (Button) findViewById(R.id.photo_edit_photo_4x3_button);
		btn4x3.setText("4:3");
		btn4x3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//--------------Tracking--------------//
				itemData.setItemName("crop 4x3 button");
				MicroTracker.trackTapForItem(itemData, screenData, null);
				//--------------Tracking--------------//
				mMaskScaleW = 4;
				mMaskScaleH = 3;
				setImage();
			}
		});


		//------------------------------
		//	Setup Image
		//------------------------------
		ivPhoto = (EditImageView)findViewById(R.id.photo_edit_photo_imageview);
		ivMask = (EditImageMask)findViewById(R.id.photo_edit_photo_imagemask);

	}


	/**
	 * Set Resize Button State
	 * @param _mMaskScaleW
	 * @param _mMaskScaleH
	 */
	private void setResizeButton(final int _mMaskScaleW, final int _mMaskScaleH){

		// All three buttons are reset to inactive first so that exactly one shows as active.
		btn1x1.setBackgroundResource(R.drawable.btn_photocrop_button);
		btn3x4.setBackgroundResource(R.drawable.btn_photocrop_button);
		btn4x3.setBackgroundResource(R.drawable.btn_photocrop_button);

		if(_mMaskScaleW == 3 && _mMaskScaleH == 4){
			btn3x4.setBackgroundResource(R.drawable.btn_photocrop_button_active);
		}else if(_mMaskScaleW == 4 && _mMaskScaleH == 3){
			btn4x3.setBackgroundResource(R.drawable.btn_photocrop_button_active);
		}else{
			// Any ratio other than 3:4 or 4:3, including the initial 1:1, highlights the 1:1
			// button.
			btn1x1.setBackgroundResource(R.drawable.btn_photocrop_button_active);
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		//------------------------------
		//	Set View Size
		//------------------------------
		photoWidth = ivPhoto.getWidth();
		photoHeight = ivPhoto.getHeight();

		//------------------------------
		//	Load Image
		//------------------------------
		if(hasFocus && photoWidth > 0 && isOnCreated){
			isOnCreated = false;
			//----------Show Progress----------//
			dialogLoding = DialogIconMessage.getInstance(R.anim.hourglass, getString(R.string.baseimagecropcontroller_dialog_cropstarted));
			dialogLoding.setCancelable(false);
			dialogLoding.show(getSupportFragmentManager(), "dialog");

			LoadImageTask task = new LoadImageTask();
			task.execute();
		}

	}

	/**
	 * Load Image Task
	 */
	private class LoadImageTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {


			if(mImagePath != null){
				// The bitmap is scaled for the view's measured size; a null path leaves mBitmap
				// null, and setImage then skips drawing.
				mBitmap = ImageManager.getFullScreenFormPath(appContext, mImagePath, photoWidth, photoHeight);
			}else{
				mBitmap = null;
			}
			return null;
		}

		@Override
	    protected void onPostExecute(Void result){

			// Runs on the UI thread, which is required because setImage touches views.
			setImage();
			dialogLoding.dismissAllowingStateLoss();

			super.onPostExecute(result);
		}
	}


	/**
	 * Rote Image Task
	 */
	private class RoteImageTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			// Replaces the shared bitmap, so a later crop or save works on the rotated image.
			mBitmap = ImageManager.getRotateBitamp(mBitmap, 90);
			return null;
		}
		@Override
	    protected void onPostExecute(Void result){
			setImage();
			dialogLoding.dismissAllowingStateLoss();
			super.onPostExecute(result);
		}
	}


	/**
	 * Set Image (ImageView + Mask)
	 */
	private void setImage(){

		// The mask must be set first because its trim points are read and handed to the photo view
		// on the next line.
		setResizeButton(mMaskScaleW, mMaskScaleH);

		ivMask.setImageMask(mMaskScaleW, mMaskScaleH);
		ivPhoto.setTrimPt(ivMask.getTrimPt());
		ivPhoto.setMaskScale(mMaskScaleW, mMaskScaleH);

		if(mBitmap != null){
			ivPhoto.setImageBitmap(mBitmap);
		}
	}

	/**
	 * Trim Image Task
	 */
	private class TrimImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			PointF[] trimPoint = ivMask.getTrimPt();
			PointF[] imagePoint = ivPhoto.getImagePt();

			// imagePoint holds the displayed image corners in view coordinates (0 to 1 spans the
			// width, 1 to 2 the height), so these are view pixels per bitmap pixel. Example: a
			// 1000 px wide bitmap drawn 500 px wide gives 0.5.
			float imageScaleX = (imagePoint[1].x - imagePoint[0].x)/mBitmap.getWidth();
			float imageScaleY = (imagePoint[2].y - imagePoint[1].y)/mBitmap.getHeight();

			// Maps the mask's top-left corner into bitmap pixels. Example: at scale 0.5, a mask
			// starting 50 view px right of the image edge gives dispStartX = 100.
			float dispStartX = (trimPoint[0].x - imagePoint[0].x)/imageScaleX;
			float dispStartY = (trimPoint[0].y - imagePoint[0].y)/imageScaleY;
			// Mask width as a share of the displayed width, times the bitmap width. Example: a 300
			// px mask over a 500 px image on a 1000 px bitmap gives 600.
			float dispWidth = (mBitmap.getWidth() * (trimPoint[1].x - trimPoint[0].x))/(imagePoint[1].x - imagePoint[0].x);
			float dispHeight = (mBitmap.getHeight() * (trimPoint[2].y - trimPoint[1].y))/(imagePoint[2].y - imagePoint[1].y);

			// Clamps the rectangle into the bitmap so createBitmap is not asked for pixels outside
			// it, which happens when the mask extends past the image.
			if(dispStartX < 0){
				dispStartX = 0;
			}
			if(dispStartY < 0){
				dispStartY = 0;
			}
			if(dispStartX + dispWidth > mBitmap.getWidth()){
				dispWidth = mBitmap.getWidth() - dispStartX;
			}
			if(dispStartY + dispHeight > mBitmap.getHeight()){
				dispHeight = mBitmap.getHeight() - dispStartY;
			}

			Bitmap result = null;
			try{
				result = Bitmap.createBitmap(mBitmap,(int)dispStartX,(int)dispStartY,(int)dispWidth,(int)dispHeight);
			}catch(OutOfMemoryError e){
				System.gc();
			}
			return result;
		}

		@Override
	    protected void onPostExecute(final Bitmap result){

			// The confirm dialog previews the cropped bitmap; only OK gets a listener here.
			final DialogIconMessageOkCancel dialogConform = DialogIconMessageOkCancel.getInstance(result, getString(R.string.photoeditfiltercontroller_dialog_savephoto), null, getString(R.string.shared_save), getString(R.string.shared_cancel));
			dialogConform.setCancelable(false);
			dialogConform.setOkBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialogConform.dismiss();
					dialogLoding.show(getSupportFragmentManager(), "dialog");
					// true selects the copy branch of SaveImageTask, so the original file is left
					// in place.
					SaveImageTask task = new SaveImageTask(result,true);
					task.execute();
				}
			});

			CommonUtils.showDialogFragmentOnBackGround(PhotoEditPhotoActivity.this, dialogConform);

			dialogLoding.dismissAllowingStateLoss();

			super.onPostExecute(result);
		}
	}

	/**
	 * Save Image Task
	 */
	private class SaveImageTask extends AsyncTask<String, Void, Void> {

		/**
		 * Shadows the activity's mBitmap; it holds the cropped bitmap and then its resized
		 * version.
		 */
		private Bitmap mBitmap;
		private boolean mCopyImage;

		public SaveImageTask(final Bitmap _bmp, final boolean _isCopy) {
			mBitmap = _bmp;
			mCopyImage = _isCopy;
		}

		@Override
		protected Void doInBackground(String... params) {

			// Downscales so the shorter side becomes 640 when it is larger. Example: 1600x1200
			// becomes 853x640 (integer division). A square bitmap matches neither branch and is
			// kept at full size.
			if (mBitmap.getWidth() > mBitmap.getHeight()
					&& mBitmap.getHeight() > 640) {
				mBitmap = ImageManager.resize(
						mBitmap,
						mBitmap.getWidth() * 640
								/ mBitmap.getHeight(), 640.0F);
			} else if (mBitmap.getWidth() < mBitmap.getHeight()
					&& mBitmap.getWidth() > 640) {
				mBitmap = ImageManager.resize(mBitmap, 640.0F, mBitmap
						.getHeight()
						* 640 / mBitmap.getWidth());
			}

			if (mCopyImage) {
				// The copy goes into the same folder as the original, with a name from
				// creatCopyFileName. The album record for that folder and SD card supplies the
				// type passed to copyContents.
				String newHeaderPath = ImageManager.getPathByFile(mImagePath);
				String newFileName = ImageManager.creatCopyFileName(mImagePath);
				ImageManager.saveBitmapToSd(appContext, mBitmap, newHeaderPath, newFileName);
				DbAddedAlbum album = DaoAddedAlbum.getAlbum(appContext, SharedPreferencesHelper.getSdCardCID(appContext), newHeaderPath);
				ImageManager.copyContents(appContext, mImagePath, newHeaderPath + "/" + newFileName, album.albumType, false);
				// The returned path now points to the new copy.
				mImagePath = newHeaderPath + "/" + newFileName;
			} else {
				// Overwrite branch: the bitmap is first written to a backup name, then to the real
				// path. The backup is deleted and thumbnails rebuilt only if both writes succeed.
				DbImageFile dbImageFile = DaoImageFile.getImage(appContext, mImagePath, SharedPreferencesHelper.getSdCardCID(appContext));
				String mBackupImagePath = ImageManager.createExistsFileName(mImagePath);
				// まずファイルをバックアップして、バックアップ→SDカードに保存できたらバックアップを消す
				if (ImageManager.saveBitmapToSd(appContext, mBitmap, mBackupImagePath)) {
					if (ImageManager.saveBitmapToSd(appContext, mBitmap, mImagePath)) {
						ImageManager.delete(appContext, new File(mBackupImagePath));
						final File file = new File(mImagePath);
						// 今までのサムネなどを削除して
						ImageManager.deleteContents(appContext, file, dbImageFile.fileType);
						// 新しくサムネを作り直す
						ImageManager.addContents(appContext, file, dbImageFile.fileType);
					}
				}
			}
			return null;
		}

		@Override
	    protected void onPostExecute(final Void result){

			// The progress dialog is closed before the completion dialog is shown.
			dialogLoding.dismissAllowingStateLoss();

			// Shows the saved, possibly resized, bitmap.
			final DialogIconMessageButton dialog = DialogIconMessageButton.getInstance(mBitmap,
					getString(R.string.photoeditfiltercontroller_dialog_savecompleted),
					getString(R.string.shared_ok));
			dialog.setCancelable(false);
			dialog.setOkBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Flags the album tabs to reload before returning to the caller.
					setContentChanged(true);
					dialog.dismiss();
					Intent intent = new Intent();
					// Bundle に E_IMAGE_PATH をセットして返す
					Bundle bundle = new Bundle();
					bundle.putString("E_IMAGE_PATH", mImagePath);
					intent.putExtras(bundle);

					setResult(RESULT_OK, intent);
					finish();
				}
			});
			CommonUtils.showDialogFragmentOnBackGround(PhotoEditPhotoActivity.this, dialog);
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the current path, which may be the new copy's, across recreation.
		outState.putString("E_IMAGE_PATH", mImagePath);
	}

	@Override
	public String getAlbumSkinId() {
		// The skin comes from the photo's parent folder; the path must be non-null and contain a
		// slash.
		return SkinUtil.getSkinId(appContext, mImagePath.substring(0, mImagePath.lastIndexOf("/")));
	}

	private void setContentChanged(boolean _bContentChanged) {
		bContentChanged = _bContentChanged;
		if (bContentChanged) {
			// Tabs 0, 1 and 2 all set both reload flags; any other tab number sets none, and
			// passing false only stores the field.
			switch (appData.getHomeCurrentFragmentNum()) {
			case 0:
				SharedPreferencesHelper.setChangeTabReloadAllAlbum(appContext, bContentChanged);
				SharedPreferencesHelper.setChangeTabReloadMyAlbum(appContext, bContentChanged);
				break;
			case 1:
				SharedPreferencesHelper.setChangeTabReloadAllAlbum(appContext, bContentChanged);
				SharedPreferencesHelper.setChangeTabReloadMyAlbum(appContext, bContentChanged);
				break;
			case 2:
				SharedPreferencesHelper.setChangeTabReloadAllAlbum(appContext, bContentChanged);
				SharedPreferencesHelper.setChangeTabReloadMyAlbum(appContext, bContentChanged);
				break;
			}
		}
	}
}
