package com.lanvavik.rando.overview;

/** Runnable to refresh the received list after this item has been deleted. */
final class RefreshListRunnable implements Runnable {

   /**
    * Constructor.
    * 
    * @param parent Parent runnable.
    */
   RefreshListRunnable(DeleteItemRunnable parent) {
      this.parent = parent;
   }

   /** Parent runnable. */
   final DeleteItemRunnable parent;

   public final void run() {
      // Runs on the UI thread via post; the rebuilt list no longer holds the deleted item.
      parent.item.adapter.reloadCursor();
   }
}
