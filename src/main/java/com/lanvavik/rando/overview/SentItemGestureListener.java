/*
 * Gesture callbacks that switch a sent item's view state. A single tap flips between the rando and
 * location sides, and a double tap opens the overlay from the rando state or closes it from the
 * edit state. Taps in other states change nothing but are still reported as handled.
 */
package com.lanvavik.rando.overview;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Routes taps on a sent item by its state: rando and location take single taps, rando and edit
 * take double taps.
 */
final class SentItemGestureListener extends GestureDetector.SimpleOnGestureListener {
    final SentItem item;

    SentItemGestureListener(SentItem sentItem) {
        this.item = sentItem;
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        // GestureDetector reports taps only if the down event is claimed, so this must return
        // true.
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        switch (item.state) {
            case SentItem.STATE_RANDO:
                SentItem.showLocation(item);
                return true;
            case SentItem.STATE_LOCATION:
                SentItem.hideLocation(item);
                return true;
            default:
                return true;
        }
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        if (item.state == SentItem.STATE_RANDO) {
            SentItem.showOverlay(item);
        } else if (item.state == SentItem.STATE_EDIT) {
            SentItem.hideOverlay(item);
        }
        return true;
    }
}
