package com.lanvavik.rando.create;

import android.graphics.Bitmap;

public interface CameraListener {

    /**
     * A error that is not recoverable occurred, like hardware missing
     */
    public void onFatalError();

    /**
     * A capture was completed with the given decoded bitmap. Called from a background thread.
     *
     * @param bitmap
     */
    public void onCaptured(Bitmap bitmap);

    /**
     * Signals that the camera has been opened and configured
     */
    public void onPreviewReady();

    /**
     * An error occurred so a picture could not be taken.
     */
    public void onCaptureFailed();
}
