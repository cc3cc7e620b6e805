/*
 * Task that saves the received item's current photo to the gallery album named by a string
 * resource, then posts a confirmation carrying the result back to the item.
 */
package com.lanvavik.rando.overview;

import android.graphics.Bitmap;

import com.lanvavik.rando.R;
import com.lanvavik.rando.cache.BitmapUtils;

final class SaveImageRunnable implements Runnable {
    final ReceivedItem item;

    SaveImageRunnable(ReceivedItem receivedItem) {
        this.item = receivedItem;
    }

    @Override
    public final void run() {
        Bitmap bitmap = item.randoView.getPhotoBitmap();
        // With no photo loaded, nothing is saved and no confirmation is posted.
        if (bitmap != null) {
            boolean success =
                    BitmapUtils.saveToGallery(item.getContext(), bitmap, item.getContext().getString(R.string.save_album_name));
            item.post(new ConfirmImageRunnable(this, success));
        }
    }
}
