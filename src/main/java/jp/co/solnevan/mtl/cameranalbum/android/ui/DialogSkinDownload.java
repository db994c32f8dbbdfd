/*
 * Shows a full-screen, transparent-background progress dialog for a file download task. The task
 * is passed in the arguments as a Parcelable. Cancelling the dialog cancels that task and calls
 * its deleteZip. The caller drives the bar through setMax and setProressBar, which work only after
 * onCreateDialog has found the progress bar.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.task.FileDownloadTask;

@SuppressLint("ValidFragment")
public class DialogSkinDownload extends BaseDialogFragment {
	private ProgressBar progressBar;
	/**
	 * Read back from the arguments in onCreateDialog. onCancel needs it.
	 */
	private FileDownloadTask task;

	public static DialogSkinDownload getInstance(FileDownloadTask task) {
		DialogSkinDownload dialog = new DialogSkinDownload();
		Bundle args = new Bundle();
		args.putParcelable("E_TASK_FILE_DOWNLOAD", task);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		task = (FileDownloadTask) getArguments().getParcelable("E_TASK_FILE_DOWNLOAD");

		Dialog dialog = new Dialog(activity);
		setOnKeyListener(activity.getAppContext(), dialog);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

		dialog.setContentView(R.layout.dialog_skin_download);

		// 背景透明化
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touching outside the dialog does not cancel it, so onCancel, and with it the task
		// cancellation, runs only through other cancel paths.
		dialog.setCanceledOnTouchOutside(false);

		// プログレスバー
		progressBar = (ProgressBar)dialog.findViewById(R.id.dialog_skin_download_progressbar);
		setProressBar(0);

		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancels the task with true as its argument, then calls deleteZip, so cancelling the
		// dialog also stops the download's work.
		task.cancel(true);
		task.deleteZip();
	}

	/**
	 * There is no null check, so calling this before onCreateDialog has assigned progressBar
	 * throws a NullPointerException.
	 */
	public void setProressBar(int now) {
		progressBar.setProgress(now);
	}

	/**
	 * The exception is thrown explicitly so callers can catch it and learn that the view does not
	 * exist yet.
	 */
	public void setMax(int max) throws NullPointerException {
		if (progressBar == null) { throw new NullPointerException(); }
		progressBar.setMax(max);
	}
}
