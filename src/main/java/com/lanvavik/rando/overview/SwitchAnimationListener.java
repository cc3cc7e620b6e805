package com.lanvavik.rando.overview;

import android.view.animation.Animation;

/**
 * Second half of the flip: when the out animation ends, it shows the side that matches the new
 * state.
 */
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
        // State 2 shows the back; any other state shows the front. Visibility 4 is INVISIBLE and 0
        // is VISIBLE.
        if (item.state == 2) {
            // INVISIBLE keeps the hidden side's layout space, so the card does not resize during
            // the flip.
            item.randoView.setVisibility(4);
            item.locationView.setVisibility(0);
            item.locationView.startAnimation(item.flipForwardSet);
            return;
        }
        item.randoView.setVisibility(0);
        item.randoView.startAnimation(item.flipToRandoSet);
        item.locationView.setVisibility(4);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
