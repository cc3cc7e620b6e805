package com.lanvavik.rando.overview;

/**
 * Posted to the UI thread after a successful delete to notify the item's listener.
 */
final class PostRemoveRunnable implements Runnable {
    final RemoveItemTask task;

    PostRemoveRunnable(RemoveItemTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.item.adapter.refresh();
    }
}
