package com.lanvavik.rando.overview;

import com.lanvavik.rando.data.RandoManager;

/**
 * Refreshes the counts, pulls new messages if any are waiting, then tells every live page whether
 * its data changed.
 */
final class RefreshRunnable implements Runnable {
    final OverviewActivity activity;

    RefreshRunnable(OverviewActivity overviewActivity) {
        this.activity = overviewActivity;
    }

    @Override
    public final void run() {
        // refresh the counts
        boolean refreshed = RandoManager.refreshCounts(activity.appContext);
        // check to see if the user has any new messages
        if (RandoManager.getToReceiveCount(activity.appContext) > 0) {
            // Receiving changes the counts, so they are refreshed again and reported as changed.
            OverviewActivity.receiveNewRandos(activity);
            // refresh the counts again after receiving
            RandoManager.refreshCounts(activity.appContext);
            refreshed = true;
        }
        for (PageFragment fragment : activity.fragments) {
            // Pages the pager has not created, or has destroyed, are null in the fragments array.
            if (fragment != null) {
                // notify the active fragments to refresh
                fragment.onRefreshRequested(refreshed);
            }
        }
    }
}
