/*
 * Builds preconfigured alert and progress dialogs without showing them. The alert, info and
 * confirm methods return an AlertDialog.Builder, so callers can add more before calling create or
 * show; the progress methods return a ProgressDialog. In each builder here, a title or message id
 * of 0 means that part is left out.
 */
package calvizo.core.util;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

@TargetApi(4)
public class DialogUtil {

    protected DialogUtil() {

    }

    /**
     * Always sets the icon and a single OK button that calls callback; title and message are set
     * only when nonzero.
     */
    public static AlertDialog.Builder createDialog(
            Context context,
            int icon,
            int title,
            int message,
            DialogInterface.OnClickListener callback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
        .setIcon(icon);

        if (title != 0) {
            builder.setTitle(title);
        }

        if (message != 0) {
            builder.setMessage(message);
        }

        builder.setPositiveButton(android.R.string.ok, callback);

        return builder;
    }

    /**
     * Builds the same dialog with the system alert icon.
     */
    public static AlertDialog.Builder createAlertDialog(
            Context context,
            int title,
            int message,
            DialogInterface.OnClickListener callback) {

        return createDialog(
                context,
                android.R.drawable.ic_dialog_alert,
                title,
                message,
                callback
                );
    }

    /**
     * Same as createAlertDialog, but with the system info icon.
     */
    public static AlertDialog.Builder createInfoDialog(
            Context context,
            int title,
            int message,
            DialogInterface.OnClickListener callback) {

        return createDialog(
                context,
                android.R.drawable.ic_dialog_info,
                title,
                message,
                callback
                );
    }

    /**
     * Uses the info icon, with OK wired to okCallback and Cancel wired to cancelCallback.
     */
    public static AlertDialog.Builder createConfirmDialog(
            Context context,
            int title,
            int message,
            DialogInterface.OnClickListener okCallback,
            DialogInterface.OnClickListener cancelCallback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
        .setIcon(android.R.drawable.ic_dialog_info);

        if (title != 0) {
            builder.setTitle(title);
        }

        if (message != 0) {
            builder.setMessage(message);
        }

        builder.setPositiveButton(android.R.string.ok, okCallback).setNegativeButton(android.R.string.cancel, cancelCallback);

        return builder;
    }

    /**
     * style is a ProgressDialog style constant; max is applied only for STYLE_HORIZONTAL, since a
     * spinner shows no range.
     */
    public static ProgressDialog createProgressDialog(
            Context context,
            int style,
            int title,
            int message,
            int max,
            DialogInterface.OnCancelListener callback) {

        ProgressDialog pd = new ProgressDialog(context);

        if (title != 0) {
            pd.setTitle(title);
        }

        if (message != 0) {
            // The message id is resolved through context.getString before setMessage, while the
            // title id is passed straight to setTitle.
            pd.setMessage(context.getString(message));
        }

        // callback runs when the dialog is cancelled; whether it can be cancelled is left at the
        // ProgressDialog default.
        pd.setOnCancelListener(callback);

        pd.setProgressStyle(style);

        if (style == ProgressDialog.STYLE_HORIZONTAL) {
            pd.setMax(max);
        }

        return pd;
    }

    public static ProgressDialog createSpinnerProgressDialog(
            Context context,
            int title,
            int message,
            DialogInterface.OnCancelListener callback) {

        // Passes 0 as max, which createProgressDialog ignores for spinners.
        return createProgressDialog(
                context,
                ProgressDialog.STYLE_SPINNER,
                title,
                message,
                0,
                callback
                );
    }

    public static ProgressDialog createHorizontalProgressDialog(
            Context context,
            int title,
            int message,
            int max,
            DialogInterface.OnCancelListener callback) {

        // max becomes the full-scale value of the bar; for example, 100 lets progress be reported
        // in percent.
        return createProgressDialog(
                context,
                ProgressDialog.STYLE_HORIZONTAL,
                title,
                message,
                max,
                callback
                );
    }

}
