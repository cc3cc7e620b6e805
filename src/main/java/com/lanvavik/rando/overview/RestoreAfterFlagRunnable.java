package com.lanvavik.rando.overview;

/** Runnable to restore the current view to display this item. */
final class RestoreAfterFlagRunnable implements Runnable {

   /**
    * Constructor.
    * 
    * @param parent Parent runnable.
    */
   RestoreAfterFlagRunnable(FlagItemRunnable parent) {
      this.parent = parent;
   }

   /** Parent runnable. */
   final FlagItemRunnable parent;

   public final void run() {
      // Passes true so the item can be used again after the failed flag.
      parent.item.setButtonsEnabled(true);
   }
}
