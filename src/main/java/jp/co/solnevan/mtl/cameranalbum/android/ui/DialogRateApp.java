/*
 * Shows a full-screen, transparent-background prompt with an icon, a title, a message and two
 * buttons, one to rate and one labelled from the "never" text. getInstance packs the icon ID and
 * the four texts into the fragment arguments. onCreateDialog unpacks them and binds them to the
 * fixed dialog_rate_app layout. Both click listeners are plain fields, so their setters must run
 * before the dialog is created.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameranalbum.android.R;

/**
 * 背景色透過
 */
@SuppressLint("ValidFragment")
public class DialogRateApp extends BaseDialogFragment {
	private int resId;
	private String title;
	private String msg;
	private String btnRateTitle;
	private String btnNeverTitle;

	/**
	 * Kept only in this instance, not in the arguments. A listener assigned after onCreateDialog
	 * has already run is never attached to its button.
	 */
	private OnClickListener rateBtnListener;
	private OnClickListener neverBtnListener;

	/**
	 * インスタンス生成
	 */
	public static DialogRateApp getInstance(int imgResId,
			String titleText,
			String msgText,
			String btnRate,
			String btnNever) {

		DialogRateApp dialog = new DialogRateApp();
		Bundle args = new Bundle();
		args.putInt("E_RES_ID", imgResId);
		args.putString("E_TITLE_TEXT", titleText);
		args.putString("E_MSG_TEXT", msgText);
		args.putString("E_BTN_RATE_TEXT", btnRate);
		args.putString("E_BTN_NEVER_TEXT", btnNever);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// getInt would give 0 for a missing key, but the factory always writes this key.
		resId = args.getInt("E_RES_ID");
		title = args.getString("E_TITLE_TEXT");
		msg = args.getString("E_MSG_TEXT");
		btnRateTitle = args.getString("E_BTN_RATE_TEXT");
		btnNeverTitle = args.getString("E_BTN_NEVER_TEXT");

		Dialog dialog = new Dialog(activity);
		setOnKeyListener(activity.getAppContext(), dialog);
		// Issued before setContentView, because a window feature cannot be requested once content
		// exists.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

		dialog.setContentView(R.layout.dialog_rate_app);

		// 背景透明化
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ImageView ivImage = (ImageView)dialog.findViewById(R.id.dialog_rate_app_icon_imageview);
		ivImage.setBackgroundResource(resId);

		TextView tvTitle = (TextView)dialog.findViewById(R.id.dialog_rate_app_title_textview);
		// Unlike the other icon dialogs, a null title is not hidden here. The text view stays in
		// the layout either way.
		tvTitle.setText(title);

		TextView tvMessage = 
				(TextView)dialog.findViewById(R.id.dialog_rate_app_message_textview);
		tvMessage.setText(msg);

		Button btnRate = (Button)dialog.findViewById(R.id.dialog_rate_app_rate_button);
		btnRate.setText(btnRateTitle);
		// A null listener leaves the rate button without any action. Neither button dismisses the
		// dialog by itself, so the listeners must do that.
		btnRate.setOnClickListener(rateBtnListener);
		Button btnNever = (Button)dialog.findViewById(R.id.dialog_rate_app_never_button);
		btnNever.setText(btnNeverTitle);
		// Same rule as the rate button: whatever this listener does is all that happens on tap.
		btnNever.setOnClickListener(neverBtnListener);

		return dialog;
	}

	public void setRateBtnListener(OnClickListener listener) {
		rateBtnListener = listener;
	}
	public void setNeverBtnListener(OnClickListener listener) {
		neverBtnListener = listener;
	}
}
