/*
 * Builds a full-screen dialog on a transparent background with an icon, an optional title, a
 * message, and OK and Cancel buttons. The two factory methods put the icon and the texts into the
 * fragment's arguments. The icon is either a resource ID or a Bitmap. onCreateDialog reads those
 * arguments back and fills in the views. The click listeners live only in fields, so the setters
 * must be called before onCreateDialog runs for the buttons to get them. The OK text also picks
 * one of three layouts.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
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

/**
 * 背景色透過
 */
@SuppressLint("ValidFragment")
public class DialogIconMessageOkCancel extends BaseDialogFragment {
	/**
	 * Resource ID of the icon. It stays 0 when the dialog was built from a bitmap, and
	 * onCreateDialog treats 0 as meaning there is no resource icon.
	 */
	private int iconId;
	private Bitmap bitmap;
	private String title;
	private String msg;
	private String btnOkText;
	private String btnCancelText;

	/**
	 * These are not saved in the arguments bundle. They are attached only if they were assigned
	 * before onCreateDialog runs.
	 */
	private OnClickListener okBtnListener;
	private OnClickListener cancelBtnListener;

	/**
	 * インスタンス生成<br>
	 * アイコンはリソースID
	 */
	public static DialogIconMessageOkCancel getInstance(
			final int _iconId,
			final String _title,
			final String _msg,
			final String _btnOkText,
			final String _btnCancelText) {

		DialogIconMessageOkCancel dialog = new DialogIconMessageOkCancel();
		Bundle args = new Bundle();
		// Always stored, even when it is 0, so the key's presence marks the resource-ID form. For
		// example, getInstance(0, ...) ends up with the icon hidden.
		args.putInt("E_RES_ID", _iconId);
		args.putString("E_TITLE_TEXT", _title);
		args.putString("E_MSG_TEXT", _msg);
		args.putString("E_OK_TEXT", _btnOkText);
		args.putString("E_CANCEL_TEXT", _btnCancelText);
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * インスタンス生成<br>
	 * アイコンはBitmap
	 */
	public static DialogIconMessageOkCancel getInstance(
			final Bitmap _bitmap,
			final String _title,
			final String _msg,
			final String _btnOkText,
			final String _btnCancelText) {

		DialogIconMessageOkCancel dialog = new DialogIconMessageOkCancel();
		Bundle args = new Bundle();
		// A null bitmap is still stored under this key. onCreateDialog then reads bitmap as null
		// and hides the icon.
		args.putParcelable("E_ICON_BITMAP", _bitmap);
		args.putString("E_TITLE_TEXT", _title);
		args.putString("E_MSG_TEXT", _msg);
		args.putString("E_OK_TEXT", _btnOkText);
		args.putString("E_CANCEL_TEXT", _btnCancelText);
		dialog.setArguments(args);
		return dialog;
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Only one icon source is read. If both keys were present, the resource-ID key would win.
		if (args.containsKey("E_RES_ID"))  {
			iconId = args.getInt("E_RES_ID");
		} else if (args.containsKey("E_ICON_BITMAP")) {
			bitmap = (Bitmap) args.getParcelable("E_ICON_BITMAP");
		}
		title = args.getString("E_TITLE_TEXT");
		msg = args.getString("E_MSG_TEXT");
		btnOkText = args.getString("E_OK_TEXT");
		btnCancelText = args.getString("E_CANCEL_TEXT");

		Dialog dialog = new Dialog(activity);
		setOnKeyListener(activity.getAppContext(), dialog);
		// Requested before setContentView, because a window feature cannot be requested once
		// content has been added.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

		// 決定ボタンに応じて設定を変える
		if (getString(R.string.appdelegate_button_contactsupport).equals(btnOkText)) {
			// お問い合わせの場合は縦向き配置
			dialog.setContentView(R.layout.dialog_icon_title_message_ok_cancel_vertical);
        } else if (getString(R.string.appthemeconfirmdialog_button_selectapptheme).equals(btnOkText)) {
        	// スキン選択の場合はスキン用レイアウト
        	dialog.setContentView(R.layout.dialog_icon_title_message_ok_cancel_skin);
		} else {
			// Any other OK text falls through to this standard layout, including null, since
			// equals on the resource string returns false. The view lookups below are used without
			// null checks, so all three layouts must provide the same view IDs.
			dialog.setContentView(R.layout.dialog_icon_title_message_ok_cancel);
		}

		// 背景透明化
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// アイコン設定
		ImageView ivImage = (ImageView)dialog.findViewById(R.id.dialog_icon_title_message_ok_cancel_icon_imageview);
		// A nonzero resource ID takes precedence over the bitmap. With neither, the icon view is
		// set to GONE, so it takes up no space.
		if (iconId != 0) {
			ivImage.setBackgroundResource(iconId);
		} else if (bitmap != null) {
			ivImage.setImageBitmap(bitmap);
		} else {
			ivImage.setVisibility(View.GONE);
		}

		// タイトル
		TextView tvTitle = (TextView)dialog.findViewById(R.id.dialog_icon_title_message_ok_cancel_title_textview);
		// A null title blanks the view and removes it with GONE, so the message moves up into its
		// place.
		if (title != null) {
			tvTitle.setText(title);
		} else {
			tvTitle.setText("");
			tvTitle.setVisibility(View.GONE);
		}

		// メッセージ
		TextView tvMessage = 
				(TextView)dialog.findViewById(R.id.dialog_icon_title_message_ok_cancel_message_textview);
		tvMessage.setText(msg);

		// OKボタン及びキャンセルボタン
		Button btnOK = (Button)dialog.findViewById(R.id.dialog_icon_title_message_ok_cancel_positive_button);
		btnOK.setText(btnOkText);
		// If no OK listener was set, this passes null and tapping OK does nothing. Nothing here
		// dismisses the dialog on OK; that is left to the listener.
		btnOK.setOnClickListener(okBtnListener);
		Button btnCancel = (Button)dialog.findViewById(R.id.dialog_icon_title_message_ok_cancel_negative_button);
		btnCancel.setText(btnCancelText);
		// Without a caller-supplied listener, Cancel just dismisses the dialog. A supplied
		// listener replaces that behaviour entirely, so it must dismiss the dialog itself if that
		// is wanted.
		if (cancelBtnListener == null) {
			btnCancel.setOnClickListener(new OnClickListener() {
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

	public void setOkBtnListener(OnClickListener listener) {
		okBtnListener = listener;
	}

	public void setCancelBtnListener(OnClickListener cancelBtnListener) {
		this.cancelBtnListener = cancelBtnListener;
	}
}
