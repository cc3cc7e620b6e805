/*
 * UI-thread runnable that puts the normalized captured bitmap into the preview image, makes it
 * visible and switches the activity into review. The bitmap set here is the one RandoUploadTask
 * later reads back from the preview.
 */
package com.lanvavik.rando.create;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Display the image and allow the user to approve it.
 */
final class ShowPictureRunnable implements Runnable {

    private final CaptureListener captureListener;

    final Bitmap bitmap;

    ShowPictureRunnable(final CaptureListener captureListenerRef, final Bitmap b) {
        this.captureListener = captureListenerRef;
        this.bitmap = b;
    }

    @Override
    public void run() {
        captureListener.activity.previewImage.setImageBitmap(bitmap);
        captureListener.activity.previewImage.setVisibility(View.VISIBLE);
        CreateActivity.showReview(captureListener.activity);
    }
}
