/*
 * When a switch animation ends, shows the side that matches the item's current state, starts that
 * side's flip animation and hides the other side.
 */
package com.lanvavik.rando.overview;

import android.view.View;
import android.view.animation.Animation;

final class SwitchAnimationListener implements Animation.AnimationListener {
    final SentItem item;

    SwitchAnimationListener(SentItem sentItem) {
        this.item = sentItem;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The location state shows the back; any other state shows the front.
        if (item.state == SentItem.STATE_LOCATION) {
            item.randoView.setVisibility(View.INVISIBLE);
            item.locationView.setVisibility(View.VISIBLE);
            item.locationView.startAnimation(item.flipForwardSet);
            // Returning here keeps the rando-side steps below from undoing the location side just
            // shown.
            return;
        }
        item.randoView.setVisibility(View.VISIBLE);
        item.randoView.startAnimation(item.flipToRandoSet);
        item.locationView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
