package com.lanvavik.rando.overview;

import android.app.Activity;

/** Runnable to update UI after sent items are refreshed on the background thread. */
final class SentUiRunnable implements Runnable {
   
   /** Parent runnable. */
   final SentRefreshRunnable parent;
   
   /** Whether to nudge back. */
   final boolean nudgeBack;
   
   /** Activity. */
   final Activity activity;
   
   /**
    * Constructor.
    * 
    * @param parent Parent runnable.
    * @param nudgeBack Whether to nudge back.
    * @param activity Activity.
    */
   SentUiRunnable(SentRefreshRunnable parent, boolean nudgeBack, Activity activity) {
      this.parent = parent;
      this.nudgeBack = nudgeBack;
      this.activity = activity;
   }
   
   public final void run() {
      // Reloads and nudges only when refreshSentRandos returned true.
      if (nudgeBack) {
         // Sent items changed: refresh the list and nudge the activity
         parent.parent.adapter.refresh();
         ((OverviewActivity) activity).nudgeBack();
      }
      // The empty state is updated whether or not the list changed.
      parent.parent.updateEmptyState();
   }
}
