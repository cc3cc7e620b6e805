package com.lanvavik.rando.overview;

import android.app.Activity;

import com.lanvavik.rando.data.RandoManager;

/** Runnable to refresh sent data from the server. */
final class SentRefreshRunnable implements Runnable {
   
   /** Sent fragment. */
   final SentFragment parent;
   
   /** Whether count has changed. */
   final boolean force;
   
   /**
    * Constructor.
    * 
    * @param parent Sent fragment.
    * @param force Whether count has changed.
    */
   SentRefreshRunnable(SentFragment parent, boolean force) {
      this.parent = parent;
      this.force = force;
   }
   
   public final void run() {
      Activity activity = parent.getActivity();
      // The fragment may have lost its activity by the time this thread runs.
      if (activity == null || activity.isFinishing()) return;
      
      boolean refreshed = RandoManager.refreshSentRandos(activity.getApplicationContext(), force);
      // Cleared even when the UI update below is skipped, so later refreshes are not blocked.
      parent.loading = false;
      
      // Checked again because the refresh may take long enough for the activity to start
      // finishing.
      if (!activity.isFinishing()) {
         activity.runOnUiThread(new SentUiRunnable(this, refreshed, activity));
      }
   }
}
