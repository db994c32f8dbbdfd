/*
 * Shows a full-screen, untitled dialog with an animated icon and a message, built from arguments
 * that the getInstance factory stores in a Bundle. onCreateDialog reads those arguments, inflates
 * the shared icon-message-button layout, starts the icon's frame animation and hides the layout's
 * button. The listener is held only in a field, not in the arguments, so it must be set before the
 * dialog is created.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameranalbum.android.R;

@SuppressLint("ValidFragment")
public class DialogIconMessage extends BaseDialogFragment {

	private int						resId;
	private String					msg;
	private View.OnClickListener	okBtnListener;

	public static DialogIconMessage getInstance(int imgResId, String msgText) {
		DialogIconMessage dialog = new DialogIconMessage();
		Bundle args = new Bundle();
		args.putInt("E_RES_ID", imgResId);
		args.putString("E_MSG_TEXT", msgText);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle args = getArguments();
		resId = args.getInt("E_RES_ID");
		msg = args.getString("E_MSG_TEXT");

		Dialog dialog = new Dialog(activity);

		/* key event */
		setOnKeyListener(activity.getAppContext(), dialog);

		// requestFeature must be called before setContentView, or the window rejects it.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		dialog.setContentView(R.layout.dialog_icon_message_button);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));// transparent

		ivImage = (ImageView) dialog
				.findViewById(R.id.dialog_icon_message_button_icon_imageview);

		setImage(resId);

		TextView tvMessage = (TextView) dialog
				.findViewById(R.id.dialog_icon_message_button_message_textview);
		tvMessage.setText(msg);

		Button btnOK = (Button) dialog
				.findViewById(R.id.dialog_icon_message_button_positive_button);
		// The button stays hidden, so its listener has no effect unless the view is made visible
		// again.
		btnOK.setVisibility(View.GONE);
		btnOK.setOnClickListener(okBtnListener);

		return dialog;
	}

	private ImageView	ivImage;

	private void setImage(int id) {
		ivImage.setBackgroundResource(id);
		try {
			// Posting delays start() until the view's pending work on the UI thread has run; the
			// background must be an AnimationDrawable for the cast inside run.
			ivImage.post(new Runnable() {
				@Override
				public void run() {
					AnimationDrawable frameAnimation = (AnimationDrawable) ivImage
							.getBackground();
					frameAnimation.start();
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Uses ivImage, which onCreateDialog assigns, so call this only after the dialog has been
	 * created.
	 */
	public void setImageAnime(int id) {
		resId = id;
		setImage(id);
	}

	public void setOkBtnListener(View.OnClickListener l) {
		this.okBtnListener = l;
	}
}
