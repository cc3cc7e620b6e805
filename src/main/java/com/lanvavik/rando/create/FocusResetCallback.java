package com.lanvavik.rando.create;

import android.hardware.Camera;

/*package*/ final class FocusResetCallback implements Camera.AutoFocusCallback {
    private final FocusTouchListener touchListener;

    FocusResetCallback(FocusTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        // Focused by touch, so the next capture skips auto-focus
        touchListener.cameraView.focusReady = true;
    }
}
