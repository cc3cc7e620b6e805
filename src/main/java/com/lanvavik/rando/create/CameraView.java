package com.lanvavik.rando.create;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.lanvavik.rando.debug.DebugLog;

import java.io.IOException;

/**
 * Hosts the camera preview surface. The camera is opened on a background thread, and the camera,
 * released and capturing fields are guarded by synchronizing on this view.
 */
public class CameraView extends RelativeLayout implements SurfaceHolder.Callback {
    CameraListener listener;
    SurfaceView surfaceView;
    int bufferWidth;
    int bufferHeight;
    int previewWidth;
    int previewHeight;
    Handler handler;
    Camera camera;
    boolean capturing;

    private int cameraId;
    /**
     * Values of -1 or below mean no limit, and the picture size then follows the view's smaller
     * side.
     */
    int maxPictureSize = -1;
    boolean released = false;
    private boolean startPending = false;
    private boolean layoutDone = false;
    boolean focusReady = false;

    public CameraView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        cameraId = 0;
        handler = new Handler();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        layoutDone = true;

        // resume() may come before the first layout; the preview setup is deferred until now,
        // because CameraOpener reads the view's size.
        if (startPending && !released) {
            startPending = false;
            setupPreview();
        }
    }

    /**
     * Set the listener on the rendering class for communication of camera events
     *
     * @param listener
     */
    public final void setListener(CameraListener listener) {
        this.listener = listener;
    }

    /**
     * Call this from your context when you need to open the camera, such as after it has been
     * re-shown.
     */
    public final void resume() {
        released = false;

        if (layoutDone) {
            setupPreview();
        } else {
            startPending = true;
        }
    }

    /**
     * Called from resume and after layout; creates the preview surface and opens the camera in
     * the background.
     */
    private void setupPreview() {
        if (surfaceView != null) {
            // On a later resume, the old surface is detached first. PreviewLayouter adds it again
            // once the camera is configured.
            removeAllViews();
        } else {
            surfaceView = new SurfaceView(getContext());
        }

        SurfaceHolder holder = surfaceView.getHolder();

        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(this);

        // Open in the background
        new Thread(new CameraOpener(this)).start();
    }

    /**
     * Opens a camera instance, or returns null if none could be opened.
     */
    final Camera openCamera() {
        Camera camera = null;

        try {
            int cameraCount;

            // Camera info API is only available in API 9 and up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                cameraCount = Camera.getNumberOfCameras();

                Camera.CameraInfo info = new Camera.CameraInfo();

                // The info is fetched and then discarded; the loop has no effect on which camera
                // gets opened.
                for (int i = 0; i < cameraCount; i++) {
                    Camera.getCameraInfo(i, info);
                }
            } else {
                cameraCount = 1;
            }

            if (cameraCount > 1) {
                camera = Camera.open(cameraId);
            } else if (cameraCount == 1) {
                camera = Camera.open(0);
            }
            // Otherwise this device has no camera so we can't open, return null.
        } catch (RuntimeException e) {
            DebugLog.logError();
        }

        return camera;
    }

    /**
     * Remember to always call this during onPause of context hosting this view, and also call resume
     * when the view needs to display again for any reason.
     */
    public final void release() {
        // First stop the thread from opening camera if it is still there
        synchronized (this) {
            // Set under the lock so that a CameraOpener still waiting on the lock sees it and
            // skips opening the camera.
            released = true;

            if (camera != null) {
                Camera toStop = camera;
                // The field is cleared before the camera is released, so other holders of the lock
                // never use a released camera.
                camera = null;

                toStop.stopPreview();
                toStop.setPreviewCallback(null);
                toStop.release();
            }
        }
    }

    /**
     * Limits the requested picture size to 1500 pixels.
     */
    public final void limitPictureSize() {
        maxPictureSize = 1500;
    }

    /**
     * Returns true if the camera being used is a front facing camera when possible
     *
     * @return
     */
    protected final boolean isFrontCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        }

        // Without camera info, assume it is not the front camera.
        return false;
    }

    /**
     * Request a picture to be taken. The listener will be notified when it has completed.
     */
    public final void takePicture() {
        synchronized (this) {
            // A second request while one is still capturing is reported as a failure rather than
            // queued.
            if (capturing || camera == null) {
                if (listener != null) {
                    listener.onCaptureFailed();
                }
            } else {
                capturing = true;
                camera.setPreviewCallback(null);

                // Focus and capture run off the UI thread; capturing is cleared again by
                // BitmapDecoder or by startPreview().
                new Thread(new AutoFocusTask(this)).start();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                startPreview();
            } catch (IOException e) {
                // Releasing before the throw keeps the camera from staying locked to this process.
                release();
                throw new RuntimeException("Failed to bind surface to camera", e);
            } catch (RuntimeException e) {
                DebugLog.logInfo();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Starts the camera preview and clears the capturing flag.
     */
    public final void startPreview() {
        synchronized (this) {
            if (camera != null) {
                capturing = false;
                camera.startPreview();
            }
        }
    }
}
