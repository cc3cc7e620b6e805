package com.lanvavik.rando.overview;

import android.graphics.Bitmap;

import com.lanvavik.rando.cache.BitmapUtils;
import com.lanvavik.rando.cache.CacheTask;
import com.lanvavik.rando.cache.DiskLoadTask;
import com.lanvavik.rando.cache.DownloadTask;
import com.lanvavik.rando.cache.ImageCache;
import com.lanvavik.rando.cache.ImageLoader;
import com.lanvavik.rando.cache.LoadCallback;

/**
 * Loads a Rando's image into a RandoView; downloads are cropped to a circle and cached first.
 */
final class RandoImageCallback implements LoadCallback {
    final RandoView view;

    RandoImageCallback(RandoView randoView) {
        this.view = randoView;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, CacheTask task) {
        // Only fresh downloads are cropped and written to the cache; bitmaps read from disk are
        // shown as they are.
        if (task instanceof DownloadTask) {
            // Starts as the original, so the catch block always has a bitmap to free.
            Bitmap bmp = bitmap;
            try {
                // Uses the image view's current width, so the view must already be laid out.
                bmp = BitmapUtils.cropToCircle(bitmap, view.photoView.getWidth(), 0);
                // The uncropped source is freed once the cropped copy exists.
                bitmap.recycle();
                // Saved under the task's key, the same key a later disk load or retry uses to find
                // it.
                ImageCache.getInstance().save(view.getContext(), task.getKey(), bmp);
            } catch (Throwable e) {
                // bmp still points at the original if cropping threw, so that bitmap is freed
                // instead.
                if (bmp != null) {
                    bmp.recycle();
                }
                // Reported as a failure; for a download task onLoadFailed starts no retry.
                onLoadFailed(task, e);
                return;
            }
            // From here on, bitmap refers to the cropped copy, not the freed original.
            bitmap = bmp;
        }
        // if there is a new task, discard this one
        synchronized (view) {
            // A result whose key no longer matches the current task is stale and is discarded.
            if ((view.photoRequest != null) && (!view.photoRequest.getKey().equals(task.getKey()))) {
                // Freed here because a stale result is never shown.
                bitmap.recycle();
                return;
            }
        }
        // Called before the active check, so it runs even when the bitmap is then discarded.
        view.loaded = true;
        // now, post a runnable on the view to show the image
        if (view.highlighted) {
            // the runnable has the bitmap reference, so no need to store it here
            view.photoView.post(new RandoImageRunnable(this, bitmap));
        } else {
            // release the bitmap
            bitmap.recycle();
        }
    }

    /**
     * Same staleness check as onBitmapLoaded, so failures of superseded tasks are dropped; there
     * is no bitmap to free here.
     */
    @Override
    public final void onLoadFailed(CacheTask task, Throwable throwable) {
        // if there is a new task, discard this one
        synchronized (view) {
            if ((view.photoRequest != null) && (!view.photoRequest.getKey().equals(task.getKey()))) {
                return;
            }
        }
        // after a failed disk load, start a new load
        if (task instanceof DiskLoadTask) {
            // Only disk misses retry through the loader; download failures are ignored silently
            // here.
            view.photoRequest = ImageLoader.getInstance().load(task.getKey(), this);
        }
    }
}
