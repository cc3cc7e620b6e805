package com.lanvavik.rando.overview;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** Gesture listener for a received item. */
final class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {

   /**
    * Constructor.
    * 
    * @param view Received item view.
    */
   ItemGestureListener(ReceivedItem view) {
      super();
      this.item = view;
   }

   /** Received item view. */
   final ReceivedItem item;

   @Override
   public final boolean onDown(MotionEvent event) {
      // Returning true on down is needed for GestureDetector to report the taps that follow.
      return true;
   }

   @Override
   public final boolean onSingleTapConfirmed(MotionEvent event) {
      switch (item.state) {
         case ReceivedItem.STATE_RANDO:
            // Rando is visible, flip to location.
            item.showLocation();
            break;
         case ReceivedItem.STATE_LOCATION:
            // Location is visible, flip to rando.
            item.hideLocation(true);
            break;
         // Edit mode ignores single taps.
         default:
            break;
      }
      return true;
   }

   @Override
   public final boolean onDoubleTap(MotionEvent event) {
      // The location state ignores double taps.
      if (item.state == ReceivedItem.STATE_RANDO) {
         // Rando is visible, flip to edit mode.
         item.showOverlay();
      } else if (item.state == ReceivedItem.STATE_EDIT_OVERLAY) {
         // Edit mode is visible, flip to rando.
         item.hideOverlay(true);
      }
      return true;
   }
}
