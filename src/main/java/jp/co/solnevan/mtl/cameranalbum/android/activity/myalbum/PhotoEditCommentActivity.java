/*
 * Edits the comment of a single image. The initial text and the image path come from intent
 * extras. This class saves no state of its own, so after re-creation the path is read from the
 * intent again and the stored comment starts empty. Saving trims the text, writes it with the SD
 * card id and the current time, and then shows a success dialog that cannot be cancelled. Only
 * that dialog's OK button sets RESULT_OK and finishes. The soft keyboard is requested both when
 * the field gains focus and when the window does.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.util.MicroTracker;
import jp.co.solnevan.mtl.cameranalbum.android.util.SkinUtil;

public class PhotoEditCommentActivity extends BaseFragmentActivity implements AlbumSkin {

	private String mComment;
	private String mImagePath;

	private EditText etComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_photo_edit_comment);

		// hide menu, back, close buttons
		menuButton.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		closeButton.setVisibility(View.GONE);
		// set title text
		titleText.setText(R.string.photoeditcommentcontroller_title);

		// A launch without extras gets an empty comment and a null path.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras == null) {
				mComment = "";
				mImagePath = null;
			} else {
				mComment = extras.getString("E_PHOTO_COMMENT");
				mImagePath = extras.getString("E_IMAGE_PATH");
			}
		} else {
			// Because onSaveInstanceState is not overridden here, only the intent can supply the
			// path after re-creation.
			mComment = "";
			Bundle extras = getIntent().getExtras();
			mImagePath = (extras == null) ? null : extras.getString("E_IMAGE_PATH");
		}

		// create Close Button
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		etComment = (EditText) findViewById(R.id.photo_edit_comment_eidttext);
		etComment.setText(mComment);
		// The field is made focusable so the focus listener below can raise the keyboard.
		etComment.setFocusable(true);

		etComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// キーボード表示
					InputMethodManager objImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// SHOW_IMPLICIT marks the request as not explicitly asked for by the user.
					objImm.showSoftInput(etComment, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});

		MicroTracker.trackTapForEditText(etComment, screenData, itemData, "comment textview");

		// done barbutton
		Button btnSave = (Button) findViewById(R.id.photo_edit_comment_save_button);
		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// tracker
				itemData.setItemName("done barbutton");
				MicroTracker.trackTapForItem(itemData, screenData, null);

				// The comment is stored trimmed, and the edit time is the current millisecond
				// count written as a decimal string.
				DaoImageFile.updateImageComment(appContext, mImagePath,
						SharedPreferencesHelper.getSdCardCID(appContext),
						etComment.getText().toString().trim(),
						"" + System.currentTimeMillis());

				final DialogIconMessageButton dialog = DialogIconMessageButton.getInstance(
						R.drawable.dialog_icon_success,
						getString(R.string.basephotoeditcontroller_dialog_savecompleted),
						getString(R.string.shared_ok));
				// The dialog cannot be cancelled, so its OK button is the only way out and always
				// returns RESULT_OK.
				dialog.setCancelable(false);
				dialog.setOkBtnListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// tracker
						MicroTracker.trackTapForDialogButton("Photo Comment Edit Completion Popup", "ok button");

						dialog.dismiss();

						/************ viewerへ帰還 ******************/
						setResult(RESULT_OK);
						finish();
					}
				});
				dialog.show(getSupportFragmentManager(), "dialog");
			}
		});

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// キーボード表示
			InputMethodManager objImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is also requested each time the window regains focus, with no flags, in
			// addition to the focus listener's request.
			objImm.showSoftInput(etComment, 0);
		}
	}

	@Override
	public String getAlbumSkinId() {
		// The skin is looked up by the image's parent folder, e.g. "/a/b/c.jpg" gives "/a/b". The
		// path must be non-null and contain '/', otherwise substring throws.
		return SkinUtil.getSkinId(appContext,
				mImagePath.substring(0, mImagePath.lastIndexOf("/")));
	}
}
