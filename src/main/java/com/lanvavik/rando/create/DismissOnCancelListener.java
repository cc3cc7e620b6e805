package com.lanvavik.rando.create;

import android.content.DialogInterface;

/*
 * Dismiss the dialog when it is cancelled.
 */
final class DismissOnCancelListener implements
        DialogInterface.OnCancelListener {

    private final CreateActivity activity;

    /**
     * Constructor.
     * @param activityRef reference to containing activity
     */
    DismissOnCancelListener(final CreateActivity activityRef) {
        this.activity = activityRef;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Cancelling by back key or outside touch only closes the dialog; no processing step
        // follows.
        dialog.dismiss();
    }
}
