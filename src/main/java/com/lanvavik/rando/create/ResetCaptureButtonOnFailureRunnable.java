/*
 * UI-thread runnable that re-enables the capture button after CaptureListener reports a failed
 * capture, so the user can try again.
 */
package com.lanvavik.rando.create;

/*
 * Re-enable the capture button after a failed capture.
 */
final class ResetCaptureButtonOnFailureRunnable implements Runnable {

    private final CaptureListener captureListener;

    ResetCaptureButtonOnFailureRunnable(final CaptureListener captureListenerRef) {
        this.captureListener = captureListenerRef;
    }

    @Override
    public void run() {
        captureListener.activity.captureButton.setEnabled(true);
    }
}
