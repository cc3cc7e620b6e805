package com.lanvavik.rando.create;

import android.view.View;

/*
 * Cancel any running timer and finish the activity when the close button is pressed.
 */
final class CloseClickListener implements View.OnClickListener {

    private final CreateActivity activity;

    CloseClickListener(final CreateActivity activityRef) {
        this.activity = activityRef;
    }

    @Override
    public void onClick(final View v) {
        // A null timer means none is running. A running timer is cancelled and cleared before the
        // activity finishes.
        if (activity.timer != null) {
            activity.timer.cancel();
            CreateActivity.clearTimer(activity);
        }
        activity.finish();
    }
}
