/*
 * Background task that refreshes received randos and then hands the result to the UI thread. It
 * clears the fragment's fetching flag once the refresh returns, which lets the next load start.
 */
package com.lanvavik.rando.overview;

import android.app.Activity;

import com.lanvavik.rando.data.RandoManager;

final class ReceivedSyncRunnable implements Runnable {
    final ReceivedFragment fragment;
    final boolean changed;

    ReceivedSyncRunnable(ReceivedFragment receivedFragment, boolean changed) {
        this.fragment = receivedFragment;
        this.changed = changed;
    }

    @Override
    public final void run() {
        Activity activity = fragment.getActivity();
        if ((activity != null) && (!activity.isFinishing())) {
            boolean refreshed = RandoManager.refreshReceivedRandos(activity.getApplicationContext(), changed);
            fragment.fetching = false;
            // Checked again because the activity may have begun finishing while the refresh ran.
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new ReceivedUiRunnable(this, refreshed, activity));
            }
        }
    }
}
