package com.lanvavik.rando.overview;

import android.app.AlertDialog;
import android.content.DialogInterface;

/** Listener for tap of Cancel button in delete confirmation dialog. */
final class DeleteCancelListener implements DialogInterface.OnClickListener {

   /**
    * Constructor.
    * 
    * @param parent Delete button listener.
    * @param alert Alert dialog.
    */
   DeleteCancelListener(DeleteClickListener parent, AlertDialog alert) {
      this.parent = parent;
      this.dialog = alert;
   }

   /** Delete button listener. */
   final DeleteClickListener parent;

   /** Alert dialog. */
   final AlertDialog dialog;

   public final void onClick(DialogInterface dialogInterface, int button) {
      dialog.dismiss();
      // Passes true, undoing the false passed when the dialog opened.
      parent.item.setButtonsEnabled(true);
   }
}
