package com.lanvavik.rando.debug;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * utility methods related to displaying dialogs.
 */
public final class DialogUtils {

    /**
     * Shows a simple message dialog with an OK button on the UI thread.
     *
     * @param context
     *            current activity
     * @param title
     *            dialog title
     * @param message
     *            dialog message
     */
    public static void showErrorDialog(final Activity context, final String title,
            final String message) {
        // Does nothing when the activity is finishing. May be called from any thread, because the
        // dialog is built on the UI thread.
        if (!context.isFinishing()) {
            context.runOnUiThread(new AlertDialogRunnable(context, title, message));
        }
    }

    /**
     * Shows a progress dialog.
     * @param context
     *            calling activity
     * @param dialogText
     *            text to display
     * @return reference to the generated progress dialog
     */
    public static ProgressDialog showProgressDialog(final Activity context, final String dialogText) {
        // The dialog is always created and returned, never null, but it is shown only if the
        // activity is not finishing.
        ProgressDialog result = new ProgressDialog(context);
        if (!context.isFinishing()) {
            if (dialogText != null) {
                result.setMessage(dialogText);
            }
            result.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            result.setCancelable(false);
            result.show();
        }
        return result;
    }
}
