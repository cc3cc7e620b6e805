/*
 * Receives the JPEG bytes of a capture and decodes them on a new thread with BitmapDecoder, away
 * from the camera callback thread.
 */
package com.lanvavik.rando.create;

import android.hardware.Camera;

/*package*/ final class PictureTakenCallback implements Camera.PictureCallback {
    final CameraView cameraView;

    PictureTakenCallback(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    @Override
    public final void onPictureTaken(byte[] bytes, Camera camera) {
        new Thread(new BitmapDecoder(this, bytes)).start();
    }
}
