/*
 * Handles a tap on a sent item's delete button by disabling that button and asking for
 * confirmation. Cancel goes to DialogDismissListener and Delete goes to SentItemDialogListener.
 * Both receive this listener.
 */
package com.lanvavik.rando.overview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.lanvavik.rando.R;

/** Listener for delete button tap in sent items. */
final class SentDeleteClickListener implements View.OnClickListener {
   
   /** Sent item view. */
   final SentItem item;
   
   /**
    * Constructor.
    * 
    * @param parent Sent item view.
    */
   SentDeleteClickListener(SentItem parent) {
      this.item = parent;
   }

   public final void onClick(View view) {
      // Disabled first, so another dialog cannot be opened while this one is showing.
      SentItem.enableDelete(item, false);
      
      AlertDialog alert = new AlertDialog.Builder(item.getContext()).create();
      // Back and outside taps cannot close the dialog, so one of its two buttons must be pressed.
      alert.setCancelable(false);
      alert.setMessage(item.getContext().getString(R.string.edit_delete_confirmation_question));
      alert.setButton(DialogInterface.BUTTON_NEGATIVE,
               item.getContext().getString(android.R.string.cancel),
               new DialogDismissListener(this, alert));
      alert.setButton(DialogInterface.BUTTON_POSITIVE,
               item.getContext().getString(R.string.edit_delete_confirm_option),
               new SentItemDialogListener(this));
      alert.show();
   }
}
