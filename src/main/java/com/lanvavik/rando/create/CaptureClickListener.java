package com.lanvavik.rando.create;

import android.view.View;

/**
 * Called when the capture button is clicked.
 */
final class CaptureClickListener implements View.OnClickListener {

    /** reference to the containing activity. */
    private final CreateActivity activity;

    /**
     * Constructor.
     * @param activityRef reference to the containing activity
     */
    CaptureClickListener(final CreateActivity activityRef) {
        this.activity = activityRef;
    }

    @Override
    public void onClick(final View v) {
        // Disabled before taking the picture so repeated taps cannot start overlapping captures
        // until something enables it again.
        activity.captureButton.setEnabled(false);
        activity.cameraView.takePicture();
    }
}
