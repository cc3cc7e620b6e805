package com.lanvavik.rando.overview;

/** Runnable to refresh the received list after this item has been flagged. */
final class RefreshAfterFlagRunnable implements Runnable {

   /**
    * Constructor.
    * 
    * @param parent Parent runnable.
    */
   RefreshAfterFlagRunnable(FlagItemRunnable parent) {
      this.parent = parent;
   }

   /** Parent runnable. */
   final FlagItemRunnable parent;

   public final void run() {
      // Runs on the UI thread via post, once the flagged item is gone from the database.
      parent.item.adapter.reloadCursor();
   }
}
