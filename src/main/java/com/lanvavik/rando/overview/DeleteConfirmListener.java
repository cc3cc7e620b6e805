package com.lanvavik.rando.overview;

import android.content.DialogInterface;

/** Listener for tap of Delete button in delete confirmation dialog. */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {

   /** Delete button listener. */
   final DeleteClickListener parent;

   /**
    * Constructor.
    * 
    * @param parent Delete button listener.
    */
   DeleteConfirmListener(DeleteClickListener parent) {
      this.parent = parent;
   }

   public final void onClick(DialogInterface dialogInterface, int button) {
      // The item is not re-enabled here; that depends on the outcome of the delete.
      parent.item.startDelete();
   }
}
