/*
 * Builds a dialog with a thumbnail, a mask overlay, a name, a title, an optional message and one
 * or two buttons. getInstance stores every value in the fragment arguments, and onCreateDialog
 * reads them back, picks one of two layouts and fills the views. The click listeners are kept only
 * in fields, so setPositiveBtnListener and setNegativeBtnListener must be called before the dialog
 * is created. setThumbnailImage can only run afterwards, because onCreateDialog is what assigns
 * ivImage.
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
import jp.co.solnevan.mtl.cameranalbum.android.util.AnimeManager;

/**
 * サムネと名前とタイトルとメッセージとボタンが表示されたダイアログのクラス
 */
@SuppressLint("ValidFragment")
public class DialogThumbnailTitleMessageButton extends BaseDialogFragment
{
	/**
	 * Filled from the arguments in onCreateDialog; when it is null there, the no-image drawable is
	 * shown instead.
	 */
	private Bitmap  thumbnailBmp = null;
	private int     maskId;
	private String  name;
	private String  title;
	private String  msg;
	/**
	 * Assigned in onCreateDialog and reused by setThumbnailImage, so it stays null until the
	 * dialog has been created.
	 */
	private ImageView ivImage;
	private String btnPositiveText = null;
	private String btnNegativeText = null;
	/**
	 * Not part of the arguments. Only the listener set when onCreateDialog runs is attached to the
	 * button; setting it later changes nothing on an already built dialog.
	 */
	private View.OnClickListener positiveBtnListener;
	private View.OnClickListener negativeBtnListener;
	
	/**
	 * Packs all inputs into a Bundle under fixed keys that onCreateDialog reads back. A null _msg
	 * hides the message, and a null _btnNegativeText hides the negative button.
	 */
	public static DialogThumbnailTitleMessageButton getInstance(Bitmap _thumbnail, int _maskId, String _name,
			                                                    String _title, String _msg, String _btnPositiveText, String _btnNegativeText)
	{
		DialogThumbnailTitleMessageButton dialog = new DialogThumbnailTitleMessageButton();
		
        Bundle args = new Bundle();
        args.putParcelable("E_ICON_BITMAP",   _thumbnail);
        args.putInt("E_MASK_ID",              _maskId);
        args.putString("E_NAME_TEXT",         _name);
        args.putString("E_TITLE_TEXT",        _title);
        args.putString("E_MSG_TEXT",          _msg);
        args.putString("E_POSITIVE_TEXT",     _btnPositiveText);
        args.putString("E_NEGATIVE_TEXT",     _btnNegativeText);

        dialog.setArguments(args);
        
        return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Bundleから取得
		Bundle args = getArguments();
		thumbnailBmp    = (Bitmap)args.getParcelable("E_ICON_BITMAP");
		// Bundle.getInt gives 0 when the key is absent, and 0 clears the mask view's background
		// below.
		maskId          = args.getInt("E_MASK_ID");
		name            = args.getString("E_NAME_TEXT");
		title           = args.getString("E_TITLE_TEXT");
		msg             = args.getString("E_MSG_TEXT");
		btnPositiveText = args.getString("E_POSITIVE_TEXT");
		btnNegativeText = args.getString("E_NEGATIVE_TEXT");
		
    	Dialog dialog = new Dialog(this.activity);
		
		setOnKeyListener(activity.getAppContext(), dialog);
		
    	// requestFeature has to come before setContentView, because Android rejects window feature
    	// requests once content has been added.
    	dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	dialog.getWindow().setFlags(
    				WindowManager.LayoutParams.FLAG_FULLSCREEN,
    				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    	
    	// 縦表示のボタンを有効にするか
    	if (getString(R.string.groupalbumcreatecompletioncontroller_button_customize).equals(btnPositiveText))
    	{
    		// The vertical-button layout is chosen only when the positive text equals that string
    		// resource. Both layouts must provide the same view ids, because the lookups below are
    		// shared.
    		dialog.setContentView(R.layout.dialog_thumbnail_title_message_vertical_button);
    	}
    	else
    	{
    		dialog.setContentView(R.layout.dialog_thumbnail_title_message_button);
    	}
    	// A transparent window background means only the layout's own drawing shows around the
    	// content.
    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    	
    	// サムネ表示
    	ivImage = (ImageView)dialog.findViewById(R.id.dialog_thumbnail_title_message_button_img_imageview);
    	
    	if(thumbnailBmp != null)
    	{
    		ivImage.setImageBitmap(thumbnailBmp);
    	}
    	else
    	{
    		ivImage.setImageResource(R.drawable.noimage_background); // NoImageの表示
    	}
    	
    	// マスク画像設定
    	ImageView ivMask = (ImageView) dialog.findViewById(R.id.dialog_thumbnail_title_message_button_mask_imageview);
    	ivMask.setBackgroundResource(maskId);
    	
    	// 名前設定
    	TextView tvName = (TextView)dialog.findViewById(R.id.dialog_thumbnail_title_message_button_name_textview);
    	tvName.setText(name);
    	
    	// タイトル設定
    	TextView tvTitle = (TextView)dialog.findViewById(R.id.dialog_thumbnail_title_message_button_title_textview);
    	tvTitle.setText(title);
    	
    	// メッセージ設定
    	TextView tvMessage = (TextView)dialog.findViewById(R.id.dialog_thumbnail_title_message_button_message_textview);
    	// With no message the text view is set to GONE, so it takes no space in the layout.
    	if(msg != null)
    	{
    		tvMessage.setText(msg);
    	}
    	else
    	{
    		tvMessage.setVisibility(View.GONE);
    	}
    	
    	// Negativeボタンを作成
    	Button btnNegative = (Button)dialog.findViewById(R.id.dialog_thumbnail_title_message_button_negative_button);
    	// With no negative text the button is removed from the layout, leaving only the positive
    	// button.
    	if(btnNegativeText != null)
    	{
    		btnNegative.setText(btnNegativeText);
    		btnNegative.setOnClickListener(negativeBtnListener);
    	}
    	else
    	{
    		btnNegative.setVisibility(View.GONE);
    	}
    	
    	// positiveボタンを作成
    	Button btnPositive = (Button)dialog.findViewById(R.id.dialog_thumbnail_title_message_button_positive_button);
    	// The positive button is always shown, even when btnPositiveText is null.
    	btnPositive.setText(btnPositiveText);
    	btnPositive.setOnClickListener(positiveBtnListener);
    	
    	return dialog;
	}
	
	/**
	 * サムネをセット
	 */
	public void setThumbnailImage(Bitmap bmp)
	{
		// Replaces the image after the dialog is shown and then runs the fade-in. It depends on
		// ivImage, which exists only after onCreateDialog.
		ivImage.setImageBitmap(bmp);
		AnimeManager.feedin(ivImage, 200, ivImage.getWidth()); // プレビューフェードイン
	}
	
	public void setPositiveBtnListener(View.OnClickListener listener)
	{
		this.positiveBtnListener = listener;
	}
	public void setNegativeBtnListener(View.OnClickListener listener)
	{
		this.negativeBtnListener = listener;
	}
}
