package com.lanvavik.rando.overview;

import com.lanvavik.rando.api.RandoApi;
import com.lanvavik.rando.data.RandoDatabase;
import com.lanvavik.rando.data.RandoManager;

/** Runnable to delete an item from the server and local DB. */
final class DeleteItemRunnable implements Runnable {

   /** Received item view. */
   final ReceivedItem item;

   /**
    * Constructor.
    * 
    * @param parent Received item view.
    */
   DeleteItemRunnable(ReceivedItem parent) {
      this.item = parent;
   }

   /**
    * Makes a blocking server call, so this runs off the UI thread and posts all view updates back
    * with item.post.
    */
   public final void run() {
      // First, delete from server
      if (RandoApi.deleteItem(item.appContext, item.item.getRandoId()).isSuccessful()) {
         // If deletion successful, remove from database and refresh
         // the received list
         RandoDatabase.getInstance(item.appContext).deleteReceivedRando(item.item);
         // The local count drops by one only after the server succeeds, e.g. 5 becomes 4; the read
         // and write are separate calls.
         int receivedCount = RandoManager.getReceivedCount(item.appContext);
         RandoManager.setReceivedCount(item.appContext, receivedCount - 1);
         // The list refresh is posted because the listener touches views.
         item.post(new RefreshListRunnable(this));
      } else {
         // If deletion failed, restore the received item view.
         item.post(new RestoreItemRunnable(this));
      }
   }

}
