package com.lanvavik.rando.overview;

import android.view.View;

/** Click listener that forwards to the received item. */
final class SaveClickListener implements View.OnClickListener {

   /**
    * Constructor.
    * 
    * @param item Received item view.
    */
   SaveClickListener(ReceivedItem item) {
      this.item = item;
   }

   /** View for the relevant Rando item. */
   final ReceivedItem item;

   /**
    * The clicked view is ignored, so every tap saves the item given at construction.
    */
   public final void onClick(View view) {
      // Only forwards the tap; the behaviour is in ReceivedItem.startSave.
      item.startSave();
   }

}
