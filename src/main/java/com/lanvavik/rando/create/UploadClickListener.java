package com.lanvavik.rando.create;

import android.view.View;

/*
 * Check the location warnings when the button is clicked.
 */
final class UploadClickListener implements View.OnClickListener {
    private final CreateActivity activity;

    /**
     * Constructor.
     * @param activityRef reference to containing activity
     */
    UploadClickListener(final CreateActivity activityRef) {
        this.activity = activityRef;
    }

    @Override
    public void onClick(final View v) {
        // Uploading starts with the location checks, so a warning dialog may come before anything
        // is sent.
        activity.checkLocationWarnings();
    }
}
