/*
 * Runnable posted after a failed server delete that turns deletion back on for the sent item.
 */
package com.lanvavik.rando.overview;

final class RestoreSentItemRunnable implements Runnable {
    final RemoveItemTask task;

    RestoreSentItemRunnable(RemoveItemTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        SentItem.enableDelete(task.item, true);
    }
}
