package com.lanvavik.rando.overview;

/** Runnable to restore the current view to display this item. */
final class RestoreItemRunnable implements Runnable {

   /**
    * Constructor.
    * 
    * @param parent Parent runnable.
    */
   RestoreItemRunnable(DeleteItemRunnable parent) {
      this.parent = parent;
   }

   /** Parent runnable. */
   final DeleteItemRunnable parent;

   public final void run() {
      // Passes true so the item can be used again after the failed delete.
      parent.item.setButtonsEnabled(true);
   }
}
