/*
 * Shows a full-screen, untitled dialog with an icon, an optional title and message, two confirm
 * buttons and a cancel button. Two factories store either a drawable resource id or a bitmap in
 * the arguments Bundle, together with the five texts. onCreateDialog reads them back, hides the
 * title or message when it is absent, and wires each button to the listener set on the instance.
 * The three listeners live only in fields, so their setters must be called before the dialog is
 * created. Only the cancel button has a fallback, which dismisses the dialog.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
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
public class DialogIconMessageOk2Cancel extends BaseDialogFragment {

	private int						iconId;
	private Bitmap					iconBmp;
	private String					title;
	private String					msg;
	private String					btnOk1Text;
	private String					btnOk2Text;
	private String					btnCancelText;
	private View.OnClickListener	ok1BtnListener;
	private View.OnClickListener	ok2BtnListener;
	private View.OnClickListener	cancelBtnListener;

	/**
	 * Stores the icon as a resource id; it is applied as the image view's background, not as its
	 * image content, and no animation is started.
	 */
	public static DialogIconMessageOk2Cancel getInstance(int _icon,
	        String _title, String _msg, String _btnOk1Text,
	        String _btnOk2Text, String _btnCancelText) {
		DialogIconMessageOk2Cancel dialog = new DialogIconMessageOk2Cancel();

		Bundle args = new Bundle();
		args.putInt("E_RES_ID", _icon);
		args.putString("E_TITLE_TEXT", _title);
		args.putString("E_MSG_TEXT", _msg);
		args.putString("E_OK_TEXT", _btnOk1Text);
		args.putString("E_OK2_TEXT", _btnOk2Text);
		args.putString("E_CANCEL_TEXT", _btnCancelText);
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * Stores the icon as a bitmap, which is shown as the image view's content; the different key
	 * lets onCreateDialog tell which factory was used.
	 */
	public static DialogIconMessageOk2Cancel getInstance(Bitmap _icon,
            String _title, String _msg, String _btnOk1Text,
            String _btnOk2Text, String _btnCancelText) {
        DialogIconMessageOk2Cancel dialog = new DialogIconMessageOk2Cancel();

        Bundle args = new Bundle();
        args.putParcelable("E_ICON_BITMAP", _icon);
        args.putString("E_TITLE_TEXT", _title);
        args.putString("E_MSG_TEXT", _msg);
        args.putString("E_OK_TEXT", _btnOk1Text);
        args.putString("E_OK2_TEXT", _btnOk2Text);
        args.putString("E_CANCEL_TEXT", _btnCancelText);
        dialog.setArguments(args);
        return dialog;
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle args = getArguments();
		// The resource-id key is checked first; each factory sets only one of the two keys.
		if(args.containsKey("E_RES_ID")) {
		    iconId = args.getInt("E_RES_ID");
		} else if(args.containsKey("E_ICON_BITMAP")) {
		    iconBmp = (Bitmap)args.getParcelable("E_ICON_BITMAP");
		}
		title = args.getString("E_TITLE_TEXT");
		msg = args.getString("E_MSG_TEXT");
		btnOk1Text = args.getString("E_OK_TEXT");
		btnOk2Text = args.getString("E_OK2_TEXT");
		btnCancelText = args.getString("E_CANCEL_TEXT");

		Dialog dialog = new Dialog(activity);

		/* key event */
		setOnKeyListener(activity.getAppContext(), dialog);

		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		dialog.setContentView(R.layout.dialog_icon_title_message_ok2_cancel_vertical);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));// transparent

		ImageView ivImage = (ImageView) dialog
				.findViewById(R.id.dialog_icon_title_message_ok2_cancel_icon_imageview);
		// With a bitmap, iconId stays 0 and the background is left alone; otherwise the id becomes
		// the background.
		if(iconBmp != null) {
		    ivImage.setImageBitmap(iconBmp);
		} else {
		    ivImage.setBackgroundResource(iconId);
		}

		TextView tvTitle = (TextView) dialog
				.findViewById(R.id.dialog_icon_title_message_ok2_cancel_title_textview);
		// A null title sets the view to GONE so it takes no space; the message below follows the
		// same rule.
		if (title != null) {
			tvTitle.setText(title);
		} else {
			tvTitle.setText("");
			tvTitle.setVisibility(View.GONE);
		}

		TextView tvMessage = (TextView) dialog
				.findViewById(R.id.dialog_icon_title_message_ok2_cancel_message_textview);
		if (msg != null) {
			tvMessage.setText(msg);
		} else {
			tvMessage.setText("");
			tvMessage.setVisibility(View.GONE);
		}

		Button btnOK1 = (Button) dialog
				.findViewById(R.id.dialog_icon_title_message_ok2_cancel_positive1_button);
		// The two confirm buttons take their text and listener exactly as given, with no default;
		// if a listener was never set, nothing happens when that button is clicked.
		btnOK1.setText(btnOk1Text);
		btnOK1.setOnClickListener(ok1BtnListener);

		Button btnOK2 = (Button) dialog
		        .findViewById(R.id.dialog_icon_title_message_ok2_cancel_positive2_button);
        btnOK2.setText(btnOk2Text);
        btnOK2.setOnClickListener(ok2BtnListener);

		Button btnCancel = (Button) dialog
				.findViewById(R.id.dialog_icon_title_message_ok2_cancel_negative_button);
		btnCancel.setText(btnCancelText);
		// Unlike the confirm buttons, cancel falls back to closing the dialog when no listener was
		// set.
		if(cancelBtnListener == null) {
		    btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();

                }
            });
		} else {
		    btnCancel.setOnClickListener(cancelBtnListener);
		}

		return dialog;
	}

	/**
	 * Must be called before onCreateDialog; a listener set later does not reach the button that
	 * has already been wired.
	 */
	public void setOk1BtnListener(View.OnClickListener l) {
		this.ok1BtnListener = l;
	}

	public void setOk2BtnListener(View.OnClickListener l) {
        this.ok2BtnListener = l;
    }

	public void setCancelBtnListener(View.OnClickListener cancelBtnListener) {
        this.cancelBtnListener = cancelBtnListener;
    }

}
