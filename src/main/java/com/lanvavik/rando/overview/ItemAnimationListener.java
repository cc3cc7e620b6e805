package com.lanvavik.rando.overview;

import android.view.View;
import android.view.animation.Animation;

/** Listen for animation end to update the view. */
final class ItemAnimationListener implements Animation.AnimationListener {

   /**
    * Constructor.
    * 
    * @param view Received item view.
    */
   ItemAnimationListener(ReceivedItem view) {
      this.item = view;
   }

   /** Received item view. */
   final ReceivedItem item;

   /**
    * Fires at the end of a first half; the state is already the target, so STATE_LOCATION means
    * the location half comes next.
    */
   public final void onAnimationEnd(Animation anim) {
      if (item.state == ReceivedItem.STATE_LOCATION) {
         // Each branch sets visibility before its second half starts, so only the incoming view
         // animates in.
         item.randoView.setVisibility(View.INVISIBLE);
         item.locationView.setVisibility(View.VISIBLE);
         item.locationView.startAnimation(item.flipBackRando);
      } else {
         item.randoView.setVisibility(View.VISIBLE);
         item.randoView.startAnimation(item.flipToRando);
         item.locationView.setVisibility(View.INVISIBLE);
      }
   }

   public final void onAnimationRepeat(Animation animation) {
      // Do nothing
   }

   public final void onAnimationStart(Animation animation) {
      // Do nothing
   }

}
