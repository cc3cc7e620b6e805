/*
 * UI-thread step after a received sync: when data changed it reloads the adapter's cursor and
 * nudges the overview forward, and in every case it updates the empty-state view.
 */
package com.lanvavik.rando.overview;

import android.app.Activity;

final class ReceivedUiRunnable implements Runnable {
    final ReceivedSyncRunnable sync;
    final boolean refreshed;
    final Activity activity;

    ReceivedUiRunnable(ReceivedSyncRunnable receivedSyncRunnable, boolean refreshed, Activity activity) {
        this.sync = receivedSyncRunnable;
        this.refreshed = refreshed;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.refreshed) {
            sync.fragment.adapter.reloadCursor();
            ((OverviewActivity) activity).nudgeForward();
        }
        sync.fragment.updateEmptyState();
    }
}
