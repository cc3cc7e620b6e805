package com.lanvavik.rando.overview;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * Scrolls the activity's pager by toValue pixels over the animation, applying only the change since
 * the last frame.
 */
final class ScrollAnimation extends Animation {
    final OverviewActivity activity;
    private float fromValue = 0;
    private float toValue;
    private float previousValue;


    public ScrollAnimation(OverviewActivity activity, float toValue) {
        this.activity = activity;
        this.toValue = toValue;
        setInterpolator(new LinearInterpolator());
    }

    @Override
    public final void reset() {
        super.reset();
        // Resetting previousValue lets a restarted animation scroll the full distance again.
        previousValue = 0;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Linear progress: with toValue 200 at time 0.25 this gives 50; the next frame at 0.5
        // gives 100, so dx is 50.
        float deltaValue = fromValue + (toValue - fromValue) * interpolatedTime;
        float dx = deltaValue - previousValue;
        previousValue = deltaValue;
        boolean shouldScroll = activity.pager.isFakeDragging();
        // Scrolls only while the pager's fake drag is on or can begin; other frames are skipped,
        // though previousValue still advances.
        if (!shouldScroll) {
            shouldScroll = activity.pager.beginFakeDrag();
        }
        if (shouldScroll) {
            activity.pager.fakeDragBy(dx);
        }
    }
}
