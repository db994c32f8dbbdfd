/*
 * Shows a full-screen, untitled dialog with an icon, a message and one button. One of two
 * factories fills its Bundle with either a drawable resource id or a bitmap. onCreateDialog reads
 * the arguments, picks how to show the icon, labels the button, and wires the button to the
 * caller's listener or to a default that just dismisses. The listener is kept only in a field, so
 * setOkBtnListener must be called before the dialog is created.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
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
public class DialogIconMessageButton extends BaseDialogFragment {

	private int						resId;
	private Bitmap                  iconBmp;
	private String					msg;
	private String					btnTitle;
	private View.OnClickListener	okBtnListener;

	public static DialogIconMessageButton getInstance(int imgResId, String msgText, String btnText) {

		DialogIconMessageButton dialog = new DialogIconMessageButton();

		Bundle args = new Bundle();
		args.putInt("E_RES_ID", imgResId);
		args.putString("E_MSG_TEXT", msgText);
		args.putString("E_BTN_TEXT", btnText);
		dialog.setArguments(args);
		return dialog;
	}
	
	public static DialogIconMessageButton getInstance(Bitmap _iconBmp, String msgText, String btnText) {
	    DialogIconMessageButton dialog = new DialogIconMessageButton();

        Bundle args = new Bundle();
        // The bitmap is stored as a Parcelable under its own key, which onCreateDialog checks only
        // after the resource-id key.
        args.putParcelable("E_ICON_BITMAP", _iconBmp);
        args.putString("E_MSG_TEXT", msgText);
        args.putString("E_BTN_TEXT", btnText);
        dialog.setArguments(args);
        return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle args = getArguments();
		// A resource id takes precedence; each factory sets only one of the two keys, and with
		// neither key resId stays 0 and the icon is hidden.
		if(args.containsKey("E_RES_ID")) {
		    resId = args.getInt("E_RES_ID");
		} else if(args.containsKey("E_ICON_BITMAP")) {
		    iconBmp = (Bitmap)args.getParcelable("E_ICON_BITMAP");
		}
		msg = args.getString("E_MSG_TEXT");
		btnTitle = args.getString("E_BTN_TEXT");

		Dialog dialog = new Dialog(activity);

		/* key event */
		setOnKeyListener(activity.getAppContext(), dialog);

		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		dialog.setContentView(R.layout.dialog_icon_message_button);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));// transparent

		ivImage = (ImageView) dialog
				.findViewById(R.id.dialog_icon_message_button_icon_imageview);
		
		// Example: getInstance(bitmap, ...) shows the bitmap, getInstance(0, ...) hides the image
		// view, and any other id goes to setImage as an animated background.
		if(iconBmp != null) {
		    ivImage.setImageBitmap(iconBmp);
		} else if (resId == 0) {
            ivImage.setVisibility(View.GONE);
        } else {
            setImage(resId);
        }

		TextView tvMessage = (TextView) dialog
				.findViewById(R.id.dialog_icon_message_button_message_textview);
		tvMessage.setText(msg);

		Button btnOK = (Button) dialog
				.findViewById(R.id.dialog_icon_message_button_positive_button);
		// A null button text falls back to the shared OK string.
		if (btnTitle == null) {
			btnOK.setText(R.string.shared_ok);
		} else {
			btnOK.setText(btnTitle);
		}
		// Without a caller-supplied listener, the button just closes the dialog.
		if(okBtnListener == null) {
		    btnOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();

                }
            });
		} else {
		    btnOK.setOnClickListener(okBtnListener);
		}

		return dialog;
	}

	private ImageView	ivImage;

	private void setImage(int id) {
		ivImage.setBackgroundResource(id);
		// If the background is not an AnimationDrawable, the cast throws, the catch swallows it,
		// and the drawable stays as a still background.
		try {
			AnimationDrawable frameAnimation = (AnimationDrawable) ivImage
					.getBackground();
			frameAnimation.start();

		} catch (Exception e) {
		}
	}

	/**
	 * Relies on ivImage from onCreateDialog, so it works only after the dialog has been created.
	 */
	public void setImageAnime(int id) {
		resId = id;
		setImage(id);
	}

	public void setOkBtnListener(View.OnClickListener l) {
		this.okBtnListener = l;
	}
}
