package com.lanvavik.rando.overview;

import android.graphics.Bitmap;

import com.crittercism.app.Crittercism;
import com.lanvavik.rando.cache.BitmapUtils;
import com.lanvavik.rando.cache.CacheTask;
import com.lanvavik.rando.cache.DiskLoadTask;
import com.lanvavik.rando.cache.DownloadTask;
import com.lanvavik.rando.cache.ImageCache;
import com.lanvavik.rando.cache.ImageLoader;
import com.lanvavik.rando.cache.LoadCallback;

/**
 * Loads the location map for a LocationView; download results are processed, cropped and cached
 * before they are shown.
 */
final class MapLoadCallback implements LoadCallback {
    final LocationView view;

    MapLoadCallback(LocationView v) {
        this.view = v;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, CacheTask task) {
        // process the downloaded map and save it to the cache
        if (task instanceof DownloadTask) {
            // Only freshly downloaded maps are processed; disk loads come back already cropped.
            try {
                Bitmap processed = view.maskMap(bitmap, task.getKey(), LocationView.seaMaskRegions);
                // Uses the map image's current width, so it assumes the view has been laid out.
                bitmap = BitmapUtils.cropToCircle(processed, view.mapImage.getWidth(), 0);
                // The intermediate bitmap is freed at once so only the cropped copy stays in
                // memory.
                processed.recycle();
                // save the cropped bitmap to the cache
                ImageCache.getInstance().save(view.getContext(), task.getKey(), bitmap);
            } catch (Throwable e) {
                // If processing throws before the crop, this still holds the original download and
                // frees that.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                onLoadFailed(task, e);
                return;
            }
        }

        // if there is a new task, discard this one
        synchronized (view) {
            // Compares keys under the view's lock so a stale result never replaces a newer
            // request's image.
            if ((view.mapRequest != null) && (!view.mapRequest.getKey().equals(task.getKey()))) {
                bitmap.recycle();
                return;
            }
        }

        // show the bitmap on the view's thread
        if (view.interactive) {
            // Display is posted to the view's thread; an inactive view just frees the bitmap.
            view.post(new MapBitmapRunnable(this, bitmap));
        } else {
            bitmap.recycle();
        }
    }

    @Override
    public final void onLoadFailed(CacheTask task, Throwable throwable) {
        if (task instanceof DownloadTask) {
            if (throwable != null) {
                // Only download failures are reported, since a disk miss is expected.
                Crittercism.logHandledException(new Throwable("Error downloading Google map", throwable));
            }
        }

        // if there is a new task, discard this one
        synchronized (view) {
            if ((view.mapRequest != null) && (!view.mapRequest.getKey().equals(task.getKey()))) {
                return;
            }
        }

        // after a failed disk load, start a new load
        if (task instanceof DiskLoadTask) {
            // A disk-cache miss falls back to a fresh load for the same key; other failures show
            // the error text.
            view.mapRequest = ImageLoader.getInstance().load(task.getKey(), this);
        } else {
            view.post(new MapErrorRunnable(this));
        }
    }
}
