/*
 * Lets the user pick one of up to three list display modes: by date, as a list, or by month. A
 * shared OK listener handles all the mode buttons, and a Cancel button closes the dialog.
 * getInstance stores the calling screen's mode and the currently selected option in the arguments.
 * onCreateDialog shows the list option only for mode 0 and gives each option button a small ID so
 * the shared listener can tell them apart. It then tints the option whose ID matches the
 * selection.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameranalbum.android.R;

/**
 * リスト表示モードを「日付順表示」「リスト表示」「月別表示」から選択する<br>
 */
@SuppressLint("ValidFragment")
public class DialogSelectListMode extends BaseDialogFragment {
	/**
	 * Only 0 makes the list-mode row visible and assigns btnList. Any other value leaves that row
	 * as the layout defines it.
	 */
	private int activityMode;
	/**
	 * Compared with the button IDs 0, 1 and 2 assigned below to decide which option is
	 * highlighted.
	 */
	private int selectedIcon;
	private Button btnDate;
	private Button btnList;
	private Button btnMonth;

	/**
	 * One listener serves all the mode buttons, so it must be set before onCreateDialog and must
	 * branch on View.getId().
	 */
	private OnClickListener okBtnListener;
	private OnClickListener cancelBtnListener;

	/**
	 * インスタンス生成
	 */
	public static DialogSelectListMode getInstance(
			int activityMode,
			int selectedIcon) {

		DialogSelectListMode dialog = new DialogSelectListMode();
		Bundle args = new Bundle();
		args.putInt("E_SELECT_LIST_ACTIVITYMODE", activityMode);
		args.putInt("E_SELECT_LIST_SELECTED", selectedIcon);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		activityMode = args.getInt("E_SELECT_LIST_ACTIVITYMODE");
		selectedIcon = args.getInt("E_SELECT_LIST_SELECTED");

		Dialog dialog = new Dialog(activity);
		setOnKeyListener(activity.getAppContext(), dialog);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

		dialog.setContentView(R.layout.dialog_select_list_mode);

		// 背景透明化
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// 日付順ボタン
		btnDate = (Button)dialog.findViewById(R.id.dialog_select_list_mode_datemode_button);
		// The date button gets ID 0 right after this, replacing its layout ID.
		btnDate.setOnClickListener(okBtnListener);
		// 判定用のID
		btnDate.setId(0);

		// リスト表示ボタン
		if (activityMode == 0) {
			RelativeLayout rlListMode = 
				(RelativeLayout)dialog.findViewById(R.id.dialog_select_list_mode_buttons_list_relativelayout);
			// The list button is wired and given ID 1 only in this branch.
			rlListMode.setVisibility(View.VISIBLE);
			btnList = (Button)dialog.findViewById(R.id.dialog_select_list_mode_listmode_button);
			btnList.setOnClickListener(okBtnListener);
			// 判定用のID
			btnList.setId(1);
		}

		// 月別ボタン
		btnMonth = (Button)dialog.findViewById(R.id.dialog_select_list_mode_monthmode_button);
		// The month button gets ID 2 after this.
		btnMonth.setOnClickListener(okBtnListener);
		// 判定用のID
		btnMonth.setId(2);

		// The highlight colour is applied to the selected option's icon, through SRC_IN so only
		// its opaque pixels are tinted, and to its label. With selectedIcon 2, the month row is
		// tinted. With selectedIcon 1 and activityMode not 0, btnList is null and no row is
		// tinted. A value outside 0 to 2 also tints none.
		int color = 0xfff86562;

		// 選択されているボタンに応じて色を変える
		if (btnDate != null && btnDate.getId() == selectedIcon) {
			ImageView ivDate = (ImageView)dialog.findViewById(R.id.dialog_select_list_mode_datemode_imageview);
			ivDate.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			TextView tvDate = (TextView)dialog.findViewById(R.id.dialog_select_list_mode_datemode_textview);
			tvDate.setTextColor(color);
		} else if (btnList != null && btnList.getId() == selectedIcon){
			ImageView ivList = (ImageView)dialog.findViewById(R.id.dialog_select_list_mode_listmode_imageview);
			ivList.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			TextView tvList = (TextView)dialog.findViewById(R.id.dialog_select_list_mode_listmode_textview);
			tvList.setTextColor(color);
		} else if (btnMonth != null && btnMonth.getId() == selectedIcon){
			ImageView ivMonth = (ImageView)dialog.findViewById(R.id.dialog_select_list_mode_monthmode_imageview);
			ivMonth.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			TextView tvMonth = (TextView)dialog.findViewById(R.id.dialog_select_list_mode_monthmode_textview);
			tvMonth.setTextColor(color);
		}

		Button btnCancel = (Button)dialog.findViewById(R.id.dialog_select_list_mode_negative_button);
		// The label always comes from the shared cancel string. The factory takes no text for it.
		btnCancel.setText(getString(R.string.shared_cancel));
		// Without a caller's listener, Cancel just dismisses the dialog. A supplied listener
		// replaces that, so it must dismiss the dialog itself if needed.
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

	public void setCancelBtnListener(OnClickListener listener) {
		cancelBtnListener = listener;
	}
}
