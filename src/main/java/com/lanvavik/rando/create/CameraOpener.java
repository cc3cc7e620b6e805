/*
 * Opens and configures the camera on a background thread started by CameraView.setupPreview. The
 * whole job runs under the view's lock, which release also takes, so the camera cannot be released
 * partway through setup. The opener picks a preview size and a picture size from the ones the
 * camera reports, applies them with a portrait orientation, and records the preview size in the
 * view's buffer fields. It then posts PreviewLayouter to the UI handler and tells the listener
 * that the preview is ready, or that a fatal error occurred when no camera could be opened.
 */
package com.lanvavik.rando.create;

import android.hardware.Camera;

import com.lanvavik.rando.debug.CameraSizePair;
import com.lanvavik.rando.debug.DebugLog;

import java.util.Iterator;
import java.util.List;

/*package*/ final class CameraOpener implements Runnable {
    final CameraView cameraView;

    CameraOpener(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    @Override
    public final void run() {
        synchronized (cameraView) {
            if (!cameraView.released) {
                if (cameraView.camera == null) {
                    cameraView.camera = cameraView.openCamera();
                }

                cameraView.focusReady = false;

                if (cameraView.camera != null) {
                    Camera.Parameters parameters = cameraView.camera.getParameters();
                    // The shorter view side bounds both targets: the preview must cover half of
                    // it, and the picture must cover maxPictureSize when one is set (1500 after
                    // limitPictureSize). For a 1080x1920 view: maxSize 1080, previewSize 540,
                    // pictureSize 1500.
                    int maxSize = Math.min(cameraView.getWidth(), cameraView.getHeight());
                    int pictureSize = cameraView.maxPictureSize >= 0 ? cameraView.maxPictureSize : maxSize;
                    int previewSize = maxSize / 2;

                    DebugLog.traceIfDebug();
                    DebugLog.traceIfDebug();
                    DebugLog.traceIfDebug();

                    List<Camera.Size> preSizes = parameters.getSupportedPreviewSizes();
                    List<Camera.Size> imgSizes = parameters.getSupportedPictureSizes();
                    CameraSizePair sizePair = null;

                    // Only choose sizes when the camera reports some
                    if (preSizes != null && !preSizes.isEmpty() && imgSizes != null && !imgSizes.isEmpty()) {
                        // Select the smallest preview size that still covers half the view size
                        Camera.Size minPreviewSize = preSizes.get(0);
                        // The first entries are defaults, so some size is set even when no
                        // candidate qualifies.
                        Camera.Size minPictureSize = imgSizes.get(0);

                        int fitFactor = Integer.MAX_VALUE;
                        for (Iterator<Camera.Size> iter = preSizes.iterator(); iter.hasNext(); ) {
                            Camera.Size current = iter.next();
                            int factor = current.height * current.width;

                            // With previewSize 540 and candidates 640x480, 1280x720 and 1920x1080:
                            // 640x480 is too short, 1280x720 (area 921600) is taken, and 1920x1080
                            // is rejected because its area is larger.
                            if (current.width >= previewSize && current.height >= previewSize && fitFactor > factor) {
                                fitFactor = factor;
                                minPreviewSize = current;
                            }
                        }

                        // Select the smallest picture size that covers the requested size
                        int pictureFitFactor = Integer.MAX_VALUE;
                        for (Iterator<Camera.Size> iter = imgSizes.iterator(); iter.hasNext(); ) {
                            Camera.Size current = iter.next();
                            int factor = current.height * current.width;

                            // With pictureSize 1500 and candidates 1280x960, 2048x1536 and
                            // 4000x3000: 1280x960 becomes the best seen, since it is larger than
                            // the default only if it is not the first entry. 2048x1536 covers the
                            // target and wins with area 3145728. 4000x3000 covers it too but is
                            // larger, so it is rejected.
                            if (current.width >= pictureSize && current.height >= pictureSize) {
                                // Bigger than current smallest
                                if (pictureFitFactor > factor) {
                                    pictureFitFactor = factor;
                                    minPictureSize = current;
                                }
                            } else if (pictureFitFactor == Integer.MAX_VALUE && factor > (minPictureSize.width * minPictureSize.height)) {
                                // While no size covers the requested size, prefer the largest one seen
                                minPictureSize = current;
                            }
                        }

                        DebugLog.traceIfDebug();
                        DebugLog.traceIfDebug();
                        DebugLog.traceIfDebug();
                        sizePair = new CameraSizePair(minPreviewSize, minPictureSize);
                    }

                    // This is the fallback when the camera lists no sizes: a square preview of the
                    // view's shorter side and a square picture of pictureSize.
                    cameraView.previewWidth = cameraView.previewHeight = maxSize;

                    int pictureWidth = pictureSize;
                    int pictureHeight = pictureSize;

                    if (sizePair != null) {
                        cameraView.previewWidth = sizePair.getPreviewSize().width;
                        cameraView.previewHeight = sizePair.getPreviewSize().height;

                        pictureWidth = sizePair.getPictureSize().width;
                        pictureHeight = sizePair.getPictureSize().height;
                    }

                    parameters.setPreviewSize(cameraView.previewWidth, cameraView.previewHeight);
                    parameters.set("orientation", "portrait");
                    parameters.setPictureSize(pictureWidth, pictureHeight);
                    cameraView.camera.setParameters(parameters);
                    // The preview is rotated by 90 degrees, so PreviewLayouter treats the buffer
                    // height as the on-screen width.
                    cameraView.camera.setDisplayOrientation(90);

                    cameraView.bufferHeight = cameraView.previewHeight;
                    cameraView.bufferWidth = cameraView.previewWidth;

                    // The handler was created on the UI thread, so view changes happen there.
                    // PreviewLayouter takes the same lock, so it runs only after this block
                    // finishes.
                    cameraView.handler.post(new PreviewLayouter(this));

                    if (!cameraView.released) {
                        cameraView.listener.onPreviewReady();
                    } else {
                        cameraView.release();
                    }
                } else {
                    // camera is still null here when the device has no camera or Camera.open
                    // threw.
                    cameraView.listener.onFatalError();
                }
            }
        }
    }
}
