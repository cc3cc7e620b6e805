package com.lanvavik.rando.overview;

import android.view.animation.Animation;

/** Clears the flipping flag once the second half of a flip has ended. */
final class FlipEndListener implements Animation.AnimationListener {

   /** Received item view, or null for a sent item. */
   final ReceivedItem receivedItem;

   /** Sent item view, or null for a received item. */
   final SentItem sentItem;

   FlipEndListener(ReceivedItem item) {
      this.receivedItem = item;
      this.sentItem = null;
   }

   FlipEndListener(SentItem item) {
      this.receivedItem = null;
      this.sentItem = item;
   }

   /**
    * Each constructor sets exactly one item, so a null receivedItem means the sent item's flag is
    * cleared instead.
    */
   public final void onAnimationEnd(Animation animation) {
      if (receivedItem != null) {
         receivedItem.flipping = false;
      } else {
         SentItem.clearFlipping(sentItem);
      }
   }

   /**
    * Repeats and starts need no action; only the end clears the flag.
    */
   public final void onAnimationRepeat(Animation animation) {
      // Do nothing
   }

   public final void onAnimationStart(Animation animation) {
      // Do nothing
   }
}
