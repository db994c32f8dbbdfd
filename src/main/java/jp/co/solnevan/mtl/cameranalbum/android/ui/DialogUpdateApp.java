/*
 * Shows an app-update prompt with a title, a message, an update button and an optional later
 * button. getInstance puts the texts into the fragment arguments. onCreateDialog reads them back,
 * inflates one layout and wires the buttons to listeners, which must already be set through
 * setUpdateBtnListener and setLaterBtnListener. setImageView fills the icon view afterwards, once
 * onCreateDialog has assigned it.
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
 * ユーザーにアプリバージョンアップを伝えるダイアログ
 */
@SuppressLint("ValidFragment")
public class DialogUpdateApp extends BaseDialogFragment
{
	/**
	 * Assigned in onCreateDialog and kept so setImageView can change the icon later; it is null
	 * before the dialog exists.
	 */
	private ImageView ivImage;
	private String    title;
	private String    msg;
	private String    btnUpdateTitle;
	private String    btnLaterTitle;
	
	/**
	 * Kept outside the arguments, so only the value present when onCreateDialog runs reaches the
	 * button.
	 */
	private View.OnClickListener updateBtnListener;
	private View.OnClickListener laterBtnListener;
	
	/**
	 * A null btnLater hides the later button. The other texts are set as given.
	 */
	public static DialogUpdateApp getInstance(String titleText, String msgText, String btnUpdate, String btnLater)
	{
		DialogUpdateApp dialog = new DialogUpdateApp();
		
        Bundle args = new Bundle();
        args.putString("E_TITLE_TEXT",      titleText);
        args.putString("E_MSG_TEXT",        msgText);
        args.putString("E_BTN_UPDATE_TEXT", btnUpdate);
        args.putString("E_BTN_LATER_TEXT",  btnLater);
        
        dialog.setArguments(args);
        
        return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Bundleから取得
		Bundle args = getArguments();
		title          = args.getString("E_TITLE_TEXT");
		msg            = args.getString("E_MSG_TEXT");
		btnUpdateTitle = args.getString("E_BTN_UPDATE_TEXT");
		btnLaterTitle  = args.getString("E_BTN_LATER_TEXT");
		
    	Dialog dialog = new Dialog(this.activity);
		
		setOnKeyListener(activity.getAppContext(), dialog);
		
    	// Must come before setContentView, because window features cannot be requested after
    	// content is added.
    	dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	dialog.getWindow().setFlags(
    				WindowManager.LayoutParams.FLAG_FULLSCREEN,
    				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    	
    	dialog.setContentView(R.layout.dialog_update_app);
    	// A transparent background leaves only the layout's own drawing visible.
    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    	
    	ivImage = (ImageView)dialog.findViewById(R.id.dialog_update_app_icon_imageview);
    	
    	// タイトル設定
    	TextView tvTitle = (TextView)dialog.findViewById(R.id.dialog_update_app_title_textview);
    	tvTitle.setText(title);
    	
    	// メッセージ設定
    	TextView tvMessage = (TextView)dialog.findViewById(R.id.dialog_update_app_message_textview);
    	tvMessage.setText(msg);
    	
    	// btnUpdateを作成
    	Button btnUpdate = (Button)dialog.findViewById(R.id.dialog_update_app_update_button);
    	btnUpdate.setText(btnUpdateTitle);
    	btnUpdate.setOnClickListener(updateBtnListener);
    	
    	// btnLaterを作成
    	Button btnLater = (Button)dialog.findViewById(R.id.dialog_update_app_later_button);
    	// With no later text the button is set to GONE and takes no space, so only the update
    	// button remains.
    	if(btnLaterTitle == null)
    	{
    		btnLater.setVisibility(View.GONE);
    	}
    	else
    	{
    		btnLater.setText(btnLaterTitle);
    		btnLater.setOnClickListener(laterBtnListener);
    	}
    	
    	return dialog;
	}
	
	/**
	 * 画像をセット
	 */
	public void setImageView(Bitmap bmp)
	{
		// Shows the new bitmap and fades it in. ivImage must already have been assigned by
		// onCreateDialog.
		ivImage.setImageBitmap(bmp);
		AnimeManager.feedin(ivImage, 200, ivImage.getWidth()); // フェードイン
	}
	
	public void setUpdateBtnListener(View.OnClickListener listener)
	{
		this.updateBtnListener = listener;
	}
	public void setLaterBtnListener(View.OnClickListener listener)
	{
		this.laterBtnListener = listener;
	}
}
