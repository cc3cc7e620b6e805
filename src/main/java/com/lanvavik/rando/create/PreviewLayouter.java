/*
 * Runs on the UI thread after CameraOpener posts it. It places the surface view scaled to the
 * chosen preview size, and adds tap-to-focus when the camera supports focus areas.
 */
package com.lanvavik.rando.create;

import android.os.Build;
import android.widget.RelativeLayout;

/*package*/ final class PreviewLayouter implements Runnable {
    private final CameraOpener opener;

    PreviewLayouter(CameraOpener opener) {
        this.opener = opener;
    }

    @Override
    public final void run() {
        synchronized (opener.cameraView) {
            // Set layout in UI
            opener.cameraView.removeAllViews();

            if (!opener.cameraView.released && opener.cameraView.surfaceView != null) {
                // The buffer sides are swapped because the preview is rotated, and the ratio makes
                // the surface fill the view width. For a 1080-wide view and a 1280x720 preview:
                // ratio 1.5, giving a surface 1080 wide and 1920 tall, centred.
                float ratio = ((float) opener.cameraView.getWidth() / opener.cameraView.bufferHeight);
                RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams((int) (ratio * opener.cameraView.bufferHeight), (int) (ratio * opener.cameraView.bufferWidth));
                viewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                opener.cameraView.addView(opener.cameraView.surfaceView, viewParams);

                // getMaxNumFocusAreas exists only from API 14 on, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && opener.cameraView.camera.getParameters().getMaxNumFocusAreas() > 0) {
                    opener.cameraView.surfaceView.setOnTouchListener(new FocusTouchListener(opener.cameraView));
                }
            }
        }
    }
}
