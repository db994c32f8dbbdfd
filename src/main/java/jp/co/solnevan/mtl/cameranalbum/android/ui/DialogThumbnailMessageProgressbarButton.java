/*
 * Shows a full-screen, transparent-background progress dialog. It has a thumbnail with a mask
 * overlay, an item name, an optional message, a progress bar with a "now / max" label, and an
 * optional button. getInstance puts everything in the fragment arguments. onCreateDialog reads
 * them back and fills the views. The progress bar, its label and the image view are kept in fields
 * so that setProressBar and setThumbnail can update the dialog while it is showing. Those two
 * methods depend on onCreateDialog having run first. The listener setters must be called before
 * it.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameranalbum.android.R;

@SuppressLint("ValidFragment")
public class DialogThumbnailMessageProgressbarButton extends BaseDialogFragment {
	private Bitmap thumbnail;
	/**
	 * Resource ID of the overlay image drawn as the background of the mask view.
	 */
	private int maskId;
	private String name;
	private String msg;
	private int nowValue;
	/**
	 * Sets the bar's maximum and the denominator of the progress text. No setter changes it after
	 * onCreateDialog.
	 */
	private int maxValue;
	private String btnText;
	
	/**
	 * Held so the live-update methods can reach the views. They are null until onCreateDialog has
	 * run.
	 */
	private ImageView ivImage;
	private ProgressBar progressBar;
	private TextView tvprogressBar;

	private OnClickListener okBtnListener;
	/**
	 * Not in the arguments, so it must be set before onCreateDialog to be attached.
	 */
	private DialogInterface.OnDismissListener onDismissListener;

	/**
	 * インスタンス生成<br>
	 */
	public static DialogThumbnailMessageProgressbarButton getInstance(
			final Bitmap _thumbnail,
			final int _maskId,
			final String _name,
			final String _msg,
			final int _nowValue,
			final int _maxValue,
			final String _btnText) {

		DialogThumbnailMessageProgressbarButton dialog = new DialogThumbnailMessageProgressbarButton();
		Bundle args = new Bundle();
		args.putParcelable("E_ICON_BITMAP", _thumbnail);
		args.putInt("E_MASK_ID", _maskId);
		args.putString("E_NAME_TEXT", _name);
		args.putString("E_MSG_TEXT", _msg);
		args.putInt("E_NOW_VALUE", _nowValue);
		args.putInt("E_MAX_VALUE", _maxValue);
		args.putString("E_BTN_TEXT", _btnText);
		dialog.setArguments(args);
		return dialog;
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		thumbnail = (Bitmap) args.getParcelable("E_ICON_BITMAP");
		maskId = args.getInt("E_MASK_ID");
		name = args.getString("E_NAME_TEXT");
		msg = args.getString("E_MSG_TEXT");
		nowValue = args.getInt("E_NOW_VALUE");
		maxValue = args.getInt("E_MAX_VALUE");
		btnText = args.getString("E_BTN_TEXT");

		Dialog dialog = new Dialog(activity);
		setOnKeyListener(activity.getAppContext(), dialog);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

		dialog.setContentView(R.layout.dialog_thumbnail_message_progressbar_button);

		// 背景透明化
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// サムネイル設定
		ivImage = (ImageView)dialog.findViewById(R.id.dialog_thumbnail_message_progressbar_button_img_imageview);
		// A null thumbnail shows the noimage background instead of leaving the image empty.
		if (thumbnail != null) {
			ivImage.setImageBitmap(thumbnail);
		} else {
			ivImage.setBackgroundResource(R.drawable.noimage_background);
		}

		// マスク
		ImageView ivMask = (ImageView)dialog.findViewById(R.id.dialog_thumbnail_message_progressbar_button_mask_imageview);
		ivMask.setBackgroundResource(maskId);

		// 項目名
		TextView tvName = (TextView)dialog.findViewById(R.id.dialog_thumbnail_message_progressbar_button_name_textview);
		tvName.setText(name);

		// メッセージ
		TextView tvMessage = 
				(TextView)dialog.findViewById(R.id.dialog_thumbnail_message_progressbar_button_message_textview);
		// A null message removes the text view with GONE.
		if (msg != null) {
			tvMessage.setText(msg);
		} else {
			tvMessage.setVisibility(View.GONE);
		}

		// プログレスバー
		progressBar = (ProgressBar)dialog.findViewById(R.id.dialog_thumbnail_message_progressbar_button_progressbar);
		// The maximum is set before the progress, because ProgressBar clamps progress to its
		// current maximum. Setting the progress first could cut the value off.
		progressBar.setMax(maxValue);
		// プログレスバーのテキスト表示
		tvprogressBar = (TextView)dialog.findViewById(R.id.dialog_thumbnail_message_progressbar_button_progressbar_text_textview);
		// tvprogressBar has to be assigned before this call, because setProressBar writes its
		// text.
		setProressBar(nowValue);

		// OKボタン
		Button btnOK = (Button)dialog.findViewById(R.id.dialog_thumbnail_message_progressbar_button_positive_button);
		// A null button text hides the button and skips attaching the listener. The dialog then
		// has no button of its own.
		if (btnText != null) {
			btnOK.setText(btnText);
			btnOK.setOnClickListener(okBtnListener);
		} else {
			btnOK.setVisibility(View.GONE);
		}
		
		// A null listener here means nothing extra runs on dismiss.
		dialog.setOnDismissListener(onDismissListener);

		return dialog;
	}

	public void setProressBar(int now) {
		progressBar.setProgress(now);
		// Builds the label from the given value and the original maximum. For example, now 3 with
		// maxValue 10 shows "3 / 10".
		tvprogressBar.setText(now + " / " + maxValue);
	}

	public void setThumbnail(Bitmap bmp) {
		thumbnail = bmp;
		// Needs ivImage from onCreateDialog. The new bitmap replaces the image, but a noimage
		// background set earlier is left in place.
		ivImage.setImageBitmap(thumbnail);
	}

	public void setOkBtnListener(OnClickListener listener) {
		okBtnListener = listener;
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}
}
