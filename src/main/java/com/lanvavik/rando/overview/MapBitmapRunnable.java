/*
 * Runnable posted to the location view's thread that hands a finished map bitmap to the view held
 * by the map load callback.
 */
package com.lanvavik.rando.overview;

import android.graphics.Bitmap;

final class MapBitmapRunnable implements Runnable {
    final MapLoadCallback callback;
    final Bitmap bitmap;

    MapBitmapRunnable(MapLoadCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        callback.view.showMap(bitmap);
    }
}
