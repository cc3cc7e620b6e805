package com.lanvavik.rando.create;

import android.hardware.Camera;

import com.lanvavik.rando.debug.DebugLog;

/*package*/ final class FocusResultCallback implements Camera.AutoFocusCallback {
    private final CameraView cameraView;

    FocusResultCallback(final CameraView cameraView) {
        this.cameraView = cameraView;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        if (!success) {
            // The picture is taken anyway, even if it is not in focus
            DebugLog.logInfo();

            // Make sure we don't keep focusing
            try {
                cameraView.camera.cancelAutoFocus();
            } catch (Exception e) {
                // Ignore errors from cancelling auto-focus
                DebugLog.logError();
            }
        }
        // The picture is taken whether or not focus succeeded.
        cameraView.camera.takePicture(null, null, new PictureTakenCallback(cameraView));
    }
}
