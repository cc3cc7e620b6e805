package com.lanvavik.rando.overview;

import android.view.animation.Animation;

/** Hides the edit overlay once its hide animation has ended. */
final class EditModeOutListener implements Animation.AnimationListener {

   /** Received item view, or null for a sent item. */
   final ReceivedItem receivedItem;

   /** Sent item view, or null for a received item. */
   final SentItem sentItem;

   EditModeOutListener(ReceivedItem item) {
      this.receivedItem = item;
      this.sentItem = null;
   }

   EditModeOutListener(SentItem item) {
      this.receivedItem = null;
      this.sentItem = item;
   }

   /**
    * Each constructor sets exactly one item, so a null receivedItem means the sent item is the one
    * to close.
    */
   public final void onAnimationEnd(Animation animation) {
      if (receivedItem != null) {
         receivedItem.hideOverlay(false);
      } else {
         sentItem.closeOverlay(false);
      }
   }

   /**
    * Only the end of the hide animation needs handling.
    */
   public final void onAnimationRepeat(Animation animation) {
      // Do nothing
   }

   public final void onAnimationStart(Animation animation) {
      // Do nothing
   }
}
