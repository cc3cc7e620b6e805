/*
 * UI-thread runnable posted when the camera preview is ready; it re-enables the capture button
 * that a capture click disabled.
 */
package com.lanvavik.rando.create;

/**
 * Make the capture button active.
 */
final class ResetCaptureButtonRunnable implements Runnable {
    private final CaptureListener captureListener;

    ResetCaptureButtonRunnable(final CaptureListener captureListenerRef) {
        this.captureListener = captureListenerRef;
    }

    @Override
    public void run() {
        captureListener.activity.captureButton.setEnabled(true);
    }
}
