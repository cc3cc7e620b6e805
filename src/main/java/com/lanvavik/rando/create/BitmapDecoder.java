/*
 * Decodes the captured JPEG bytes into a bitmap on its own thread, started by
 * PictureTakenCallback, and passes the bitmap to the view's listener. On any throwable it retries
 * with a larger sample size. Once it succeeds or gives up, it clears the view's capturing flag
 * under the view's lock so that takePicture accepts a new request.
 */
package com.lanvavik.rando.create;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanvavik.rando.debug.DebugLog;

/*package*/ final class BitmapDecoder implements Runnable {
    private final PictureTakenCallback callback;
    private final byte[] data;

    BitmapDecoder(PictureTakenCallback callback, byte[] data) {
        this.callback = callback;
        this.data = data;
    }

    @Override
    public final void run() {
        boolean rerun;
        int sampleSize = 1;

        do {
            try {
                System.gc();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                Bitmap full = BitmapFactory.decodeByteArray(data, 0, data.length, options);

                callback.cameraView.isFrontCamera();
                callback.cameraView.listener.onCaptured(full);

                // All done with no crashing
                rerun = false;
            } catch (Throwable e) {
                DebugLog.logError();

                // Sample sizes 1, 2, 3 and 4 are tried in turn. After the fourth failure
                // sampleSize reaches 5 and onCaptureFailed is reported. A throw from onCaptured
                // also lands here and triggers another decode.
                if (++sampleSize <= 4) {
                    // Retry with a larger sample size
                    rerun = true;
                } else {
                    callback.cameraView.listener.onCaptureFailed();
                    rerun = false;
                }
            }
        } while (rerun);

        synchronized (callback.cameraView) {
            callback.cameraView.capturing = false;
        }
    }
}
