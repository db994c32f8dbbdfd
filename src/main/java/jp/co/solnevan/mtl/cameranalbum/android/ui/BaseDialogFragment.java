/*
 * Base class for the app's dialogs. It keeps a typed reference to the host activity while
 * attached, switches AppData's timeout mode while a dialog is attached, and can install a key
 * listener on a subclass's Dialog. Subclasses use activity in onCreateDialog, which runs while the
 * fragment is attached.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;

public class BaseDialogFragment extends DialogFragment {

    protected BaseFragmentActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseFragmentActivity; any other activity makes this cast throw.
        this.activity = (BaseFragmentActivity) activity;
        // Only mode 1 is switched to 4, and onDetach switches 4 back to 1; any other mode passes
        // through unchanged in both directions.
        if (AppData.getTimeOutMode() == 1) {
            AppData.setTimeOutMode(4);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        if (AppData.getTimeOutMode() == 4) {
            AppData.setTimeOutMode(1);
        }
    }

    /**
     * 状態保存後でも閉じられるdismiss（support-v4 r7のDialogFragmentにはないため）
     */
    public void dismissAllowingStateLoss() {
        if (getFragmentManager() != null) {
            // Does nothing when the fragment has no manager, for example before it has been added.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    protected void setOnKeyListener(final Context context, Dialog dialog) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Pressing volume down while the dialog has focus ends the process. Returning
                // false passes every key, including this one, on to the dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        CommonUtils.killProcess(activity.getAppContext());
                    }
                }
                return false;
            }
        });
    }
}
