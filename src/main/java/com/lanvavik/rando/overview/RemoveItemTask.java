/*
 * Background task that deletes a sent rando on the server. Only on success does it remove the
 * rando from the local database, lower the stored sent count by one and post a list refresh; on
 * failure it posts a runnable that turns delete back on.
 */
package com.lanvavik.rando.overview;

import com.lanvavik.rando.api.RandoApi;
import com.lanvavik.rando.data.RandoDatabase;
import com.lanvavik.rando.data.RandoManager;

final class RemoveItemTask implements Runnable {
    final SentItem item;

    RemoveItemTask(SentItem sentItem) {
        this.item = sentItem;
    }

    @Override
    public final void run() {
        if (RandoApi.deleteItem(item.appContext, item.item.getRandoId()).isSuccessful()) {
            // delete the item from the database
            RandoDatabase.getInstance(item.appContext).deleteSentRando(item.item);
            // decrement the "sent" count
            int sentCount = RandoManager.getSentCount(item.appContext);
            RandoManager.setSentCount(item.appContext, sentCount - 1);
            item.post(new PostRemoveRunnable(this));
        } else {
            item.post(new RestoreSentItemRunnable(this));
        }
    }
}
