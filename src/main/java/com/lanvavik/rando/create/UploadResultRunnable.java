/*
 * UI-thread runnable that shows the upload outcome. It always hides the progress view first. On
 * success it switches the activity to its uploaded state. On failure it shows a network error
 * dialog and re-enables the upload button.
 */
package com.lanvavik.rando.create;

import android.view.View;

import com.lanvavik.rando.R;
import com.lanvavik.rando.debug.DebugLog;
import com.lanvavik.rando.debug.DialogUtils;

/*
 * Notify the user whether the upload succeeded.
 */
final class UploadResultRunnable implements Runnable {

    private final RandoUploadTask task;

    final boolean succeeded;

    final int responseCode;

    UploadResultRunnable(final RandoUploadTask taskRef, final boolean success,
            final int code) {
        this.task = taskRef;
        this.succeeded = success;
        this.responseCode = code;
    }

    @Override
    public void run() {
        task.activity.progressView.setVisibility(View.INVISIBLE);
        if (succeeded) {
            CreateActivity.showUploaded(task.activity);
        } else {
            DebugLog.logInfo();
            DialogUtils.showErrorDialog(task.activity,
                    task.activity.getString(R.string.general_error_network),
                    task.activity.getString(R.string.send_rando_error));
            // Re-enabling the button lets the user retry the upload after a failed response.
            task.activity.uploadButton.setEnabled(true);
        }
    }
}
