package com.lanvavik.rando.overview;

import com.lanvavik.rando.api.RandoApi;
import com.lanvavik.rando.data.RandoDatabase;
import com.lanvavik.rando.data.RandoManager;

/** Runnable to flag an item on the server and remove it from the local DB. */
final class FlagItemRunnable implements Runnable {

   /** Received item view. */
   final ReceivedItem item;

   /** Whether or not the user is being blocked. */
   final boolean block;

   /**
    * Constructor.
    * 
    * @param parent Received item view.
    */
   FlagItemRunnable(ReceivedItem parent, boolean block) {
      this.item = parent;
      this.block = block;
   }

   public final void run() {
      // block is passed only to the server; the local removal and count update are the same for
      // both options.
      if (RandoApi.flagItem(item.appContext, item.item.getRandoId(), block).isSuccessful()) {
         RandoDatabase.getInstance(item.appContext).deleteReceivedRando(item.item);
         int receivedCount = RandoManager.getReceivedCount(item.appContext);
         // Decremented only after the server accepts the flag, e.g. 5 becomes 4.
         RandoManager.setReceivedCount(item.appContext, receivedCount - 1);
         item.post(new RefreshAfterFlagRunnable(this));
      } else {
         item.post(new RestoreAfterFlagRunnable(this));
      }
   }

}
