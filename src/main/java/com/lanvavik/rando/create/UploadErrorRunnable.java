/*
 * UI-thread runnable used when the preview has no bitmap to upload. It hides the progress view,
 * shows a general error dialog and re-enables the upload button so the user can try again.
 */
package com.lanvavik.rando.create;

import android.view.View;

import com.lanvavik.rando.R;
import com.lanvavik.rando.debug.DialogUtils;

/*
 * Notify the user that an error occurred uploading the Rando.
 */
final class UploadErrorRunnable implements Runnable {
    private final RandoUploadTask task;

    UploadErrorRunnable(final RandoUploadTask taskRef) {
        this.task = taskRef;
    }

    @Override
    public void run() {
        task.activity.progressView.setVisibility(View.INVISIBLE);
        DialogUtils.showErrorDialog(task.activity, task.activity.getString(R.string.general_error),
                task.activity.getString(R.string.send_rando_unknown_error));
        task.activity.uploadButton.setEnabled(true);
    }
}
