package com.lanvavik.rando.overview;

import android.app.AlertDialog;
import android.content.DialogInterface;

/** Listener for tap of Cancel button in flag confirmation dialog. */
final class FlagCancelListener implements DialogInterface.OnClickListener {

   /**
    * Constructor.
    * 
    * @param parent Flag button listener.
    * @param alert Alert dialog.
    */
   FlagCancelListener(FlagClickListener parent, AlertDialog alert) {
      this.parent = parent;
      this.dialog = alert;
   }

   /** Flag button listener. */
   final FlagClickListener parent;

   /** Alert dialog. */
   final AlertDialog dialog;

   public final void onClick(DialogInterface dialogInterface, int button) {
      dialog.dismiss();
      // Passes true, undoing the false passed when the flag dialog opened.
      parent.item.setButtonsEnabled(true);
   }
}
