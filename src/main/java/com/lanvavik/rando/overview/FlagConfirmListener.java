package com.lanvavik.rando.overview;

import android.content.DialogInterface;

/** Listener for tap of Flag w/o block button in flag confirmation dialog. */
final class FlagConfirmListener implements DialogInterface.OnClickListener {

   /** Flag button listener. */
   final FlagClickListener parent;

   /**
    * Constructor.
    * 
    * @param parent Flag button listener.
    */
   FlagConfirmListener(FlagClickListener parent) {
      this.parent = parent;
   }

   public final void onClick(DialogInterface dialogInterface, int button) {
      // Passing false here and true in FlagBlockListener is the only difference between the two
      // flag options.
      parent.item.startFlag(false);
   }
}
