/*
 * Listens to the pager's nudge animation and, when it ends, finishes any fake drag still running,
 * clears the animation from the pager and resets the activity's nudging flag.
 */
package com.lanvavik.rando.overview;

import android.view.animation.Animation;

/** Ends the pager's fake drag once a nudge animation has ended. */
final class NudgeEndListener implements Animation.AnimationListener {
    final OverviewActivity activity;

    NudgeEndListener(OverviewActivity overviewActivity) {
        this.activity = overviewActivity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Guarded because the drag may have ended already.
        if (activity.pager.isFakeDragging()) {
            activity.pager.endFakeDrag();
        }
        activity.pager.clearAnimation();
        activity.nudging = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
