/*
 * Timer task that finishes the given activity when it fires; run executes on the Timer's own
 * background thread, not the UI thread.
 */
package com.lanvavik.rando.create;

import java.util.TimerTask;

/*
 * Finishes the activity when the timer fires.
 */

final class FinishTimerTask extends TimerTask {

    private final CreateActivity activity;

    FinishTimerTask(final CreateActivity activityRef) {
        super();
        this.activity = activityRef;
    }

    @Override
    public void run() {
        this.activity.finish();
    }
}
