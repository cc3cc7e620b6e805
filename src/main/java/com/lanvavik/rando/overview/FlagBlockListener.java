package com.lanvavik.rando.overview;

import android.content.DialogInterface;

/** Listener for tap of Flag w/ block button in flag confirmation dialog. */
final class FlagBlockListener implements DialogInterface.OnClickListener {

   /** Flag button listener. */
   final FlagClickListener parent;

   /**
    * Constructor.
    * 
    * @param parent Flag button listener.
    */
   FlagBlockListener(FlagClickListener parent) {
      this.parent = parent;
   }

   public final void onClick(DialogInterface dialogInterface, int button) {
      // Passing true here and false in FlagConfirmListener is the only difference between the two
      // options.
      parent.item.startFlag(true);
   }
}
