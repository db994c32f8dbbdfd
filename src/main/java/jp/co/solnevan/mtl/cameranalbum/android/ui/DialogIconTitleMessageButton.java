/*
 * Shows a full-screen, transparent-background dialog with an icon, an optional title, a message
 * and a single button. getInstance stores the icon ID and texts in the fragment arguments.
 * onCreateDialog reads them back into the fields and binds them to the views of one fixed layout.
 * The button listener is held only in a field, so setOkBtnListener must be called before the
 * dialog is created.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameranalbum.android.R;

@SuppressLint("ValidFragment")
public class DialogIconTitleMessageButton extends BaseDialogFragment {
	/**
	 * Filled from the arguments in onCreateDialog. It is then applied directly as the icon
	 * background, with no check for 0.
	 */
	private int resId;
	private String title;
	private String msg;
	private String btnTitle;

	/**
	 * Not kept in the arguments, so only a listener set before onCreateDialog reaches the button.
	 */
	private OnClickListener okBtnListener;

	/**
	 * インスタンス生成
	 */
	public static DialogIconTitleMessageButton getInstance(int imgResId,
			String titleText,
			String msgText,
			String btnText) {

		DialogIconTitleMessageButton dialog = new DialogIconTitleMessageButton();
		Bundle args = new Bundle();
		args.putInt("E_RES_ID", imgResId);
		args.putString("E_TITLE_TEXT", titleText);
		args.putString("E_MSG_TEXT", msgText);
		args.putString("E_BTN_TEXT", btnText);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		resId = args.getInt("E_RES_ID");
		title = args.getString("E_TITLE_TEXT");
		msg = args.getString("E_MSG_TEXT");
		btnTitle = args.getString("E_BTN_TEXT");

		Dialog dialog = new Dialog(activity);
		setOnKeyListener(activity.getAppContext(), dialog);
		// Must come before setContentView, because window features cannot be requested after
		// content is added.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

		dialog.setContentView(R.layout.dialog_icon_title_message_button);

		// 背景透明化
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ImageView ivImage = (ImageView)dialog.findViewById(R.id.dialog_icon_title_message_button_icon_imageview);
		ivImage.setBackgroundResource(resId);

		TextView tvTitle = (TextView)dialog.findViewById(R.id.dialog_icon_title_message_button_title_textview);
		// A null title is blanked and hidden with GONE, so only the icon, the message and the
		// button remain.
		if (title != null) {
			tvTitle.setText(title);
		} else {
			tvTitle.setText("");
			tvTitle.setVisibility(View.GONE);
		}

		TextView tvMessage = 
				(TextView)dialog.findViewById(R.id.dialog_icon_title_message_button_message_textview);
		tvMessage.setText(msg);

		Button btnOK = (Button)dialog.findViewById(R.id.dialog_icon_title_message_button_positive_button);
		// A null button text falls back to the shared OK string, so the button always has a label.
		if (btnTitle == null) {
			btnOK.setText(R.string.shared_ok);
		} else {
			btnOK.setText(btnTitle);
		}
		// With no listener set this passes null, and tapping the button neither runs code nor
		// dismisses the dialog.
		btnOK.setOnClickListener(okBtnListener);

		return dialog;
	}

	public void setOkBtnListener(OnClickListener listener) {
		okBtnListener = listener;
	}
}
