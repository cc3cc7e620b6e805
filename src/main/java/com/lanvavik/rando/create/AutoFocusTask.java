/*
 * Starts a capture on a background thread, auto-focusing first when it can. If no touch focus has
 * completed and the camera lists the auto focus mode, it requests auto-focus with a
 * FocusResultCallback, which takes the picture once focusing ends. Otherwise it clears the
 * touch-focus flag and takes the picture at once through PictureTakenCallback.
 */
package com.lanvavik.rando.create;

import android.hardware.Camera;

import com.lanvavik.rando.debug.DebugLog;

import java.util.List;

/*package*/ final class AutoFocusTask implements Runnable {
    private final CameraView cameraView;

    AutoFocusTask(final CameraView cameraView) {
        this.cameraView = cameraView;
    }

    @Override
    public final void run() {
        boolean autoFocus = false;

        if (!cameraView.focusReady) {
            // Only auto-focus when the camera supports the auto focus mode
            Camera.Parameters params = cameraView.camera.getParameters();
            List<String> modes = params.getSupportedFocusModes();

            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

                if (Camera.Parameters.FOCUS_MODE_AUTO.equals(params.getFocusMode())) {
                    autoFocus = true;
                }
            }
        }

        if (autoFocus) {
            FocusResultCallback callback = new FocusResultCallback(cameraView);
            try {
                cameraView.camera.autoFocus(callback);
            } catch (Exception e) {
                DebugLog.logError();
                // Feeding a failed result to the callback still takes the picture, so a throwing
                // autoFocus call does not leave the capture stuck with capturing set.
                callback.onAutoFocus(false, cameraView.camera);
            }
        } else {
            // Take the picture without auto-focus
            cameraView.focusReady = false;
            cameraView.camera.takePicture(null, null, new PictureTakenCallback(cameraView));
        }
    }
}
