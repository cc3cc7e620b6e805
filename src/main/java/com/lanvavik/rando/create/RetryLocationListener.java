/*
 * Dialog button handler that closes the dialog and then asks the activity to begin processing, so
 * the dialog is gone before that work starts.
 */
package com.lanvavik.rando.create;

import android.content.DialogInterface;

/*
 * Dismiss the dialog and begin processing.
 */
final class RetryLocationListener implements DialogInterface.OnClickListener {

    private final CreateActivity activity;

    RetryLocationListener(final CreateActivity activityRef) {
        this.activity = activityRef;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();

        activity.beginProcessing();
    }
}
