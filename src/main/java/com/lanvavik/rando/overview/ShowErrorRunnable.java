package com.lanvavik.rando.overview;

/**
 * Posted to the UI thread after a failed delete; it restores the item's display.
 */
final class ShowErrorRunnable implements Runnable {
    final RemoveItemTask task;

    ShowErrorRunnable(RemoveItemTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        SentItem.enableDelete(task.item, true);
    }
}
