package com.lanvavik.rando.overview;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Sets the loaded bitmap on the view's image, makes it visible, and plays its show animation.
 */
final class RandoImageRunnable implements Runnable {
    final RandoImageCallback callback;
    final Bitmap bitmap;

    RandoImageRunnable(RandoImageCallback randoImageCallback, Bitmap bitmap) {
        this.callback = randoImageCallback;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // update the image bitmap and show it
        callback.view.photoView.setImageBitmap(bitmap);
        // The view must be visible before the animation starts.
        callback.view.photoView.setVisibility(View.VISIBLE);
        callback.view.photoView.startAnimation(callback.view.fadeIn);
    }
}
