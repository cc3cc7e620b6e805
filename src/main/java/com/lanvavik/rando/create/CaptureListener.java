package com.lanvavik.rando.create;

import android.graphics.Bitmap;

import com.lanvavik.rando.debug.DebugLog;

/**
 * Handle callbacks from the CameraView.
 */
final class CaptureListener implements CameraListener {

    /**
     * Package-visible because the runnables this listener posts read the activity through it.
     */
    final CreateActivity activity;

    /**
     * Constructor.
     *
     * @param activityRef
     *            activity reference
     */
    CaptureListener(final CreateActivity activityRef) {
        this.activity = activityRef;
    }

    /**
     * Preview image is ready.
     */
    @Override
    public void onPreviewReady() {
        // View changes go through runOnUiThread, so this callback can run on any thread.
        activity.runOnUiThread(new ResetCaptureButtonRunnable(this));
    }

    /** Fatal error from the camera. */
    @Override
    public void onFatalError() {
        DebugLog.logInfo();
        activity.finish();
    }

    /**
     * Display the image and allow the user to approve it.
     *
     * @param picture
     *            the captured picture
     */
    @Override
    public void onCaptured(final Bitmap picture) {
        // The camera is released before the picture is normalized; only the view update is posted
        // to the UI thread.
        activity.cameraView.release();
        Bitmap bitmap = CreateActivity.normalizeBitmap(activity, picture);
        activity.runOnUiThread(new ShowPictureRunnable(this, bitmap));
    }

    /**
     * Notify the user to try again.
     */
    @Override
    public void onCaptureFailed() {
        DebugLog.logError();
        // Preview restarts before the button reset is posted, so the user can capture again.
        activity.cameraView.startPreview();
        activity.runOnUiThread(new ResetCaptureButtonOnFailureRunnable(this));
    }
}
