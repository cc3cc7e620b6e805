/*
 * Handles a tap on a received item's delete button by disabling that item's buttons and showing a
 * confirmation dialog. Cancel goes to DeleteCancelListener, which dismisses the dialog and
 * re-enables the buttons. Delete goes to DeleteConfirmListener, which calls the item's
 * startDelete.
 */
package com.lanvavik.rando.overview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.lanvavik.rando.R;

/** Listener for delete button tap. */
final class DeleteClickListener implements View.OnClickListener {

   /** Received item view. */
   final ReceivedItem item;

   /**
    * Constructor.
    * 
    * @param parent Received item view.
    */
   DeleteClickListener(ReceivedItem parent) {
      this.item = parent;
   }

   public final void onClick(View view) {
      // Buttons stay disabled while the dialog is open, so a second tap cannot open another one.
      item.setButtonsEnabled(false);

      AlertDialog alert = new AlertDialog.Builder(item.getContext()).create();
      // Back and outside taps cannot close the dialog, so the two buttons are the only way out.
      alert.setCancelable(false);
      alert.setMessage(item.getContext().getString(R.string.edit_delete_confirmation_question));
      alert.setButton(DialogInterface.BUTTON_NEGATIVE,
               item.getContext().getString(android.R.string.cancel),
               new DeleteCancelListener(this, alert));
      alert.setButton(DialogInterface.BUTTON_POSITIVE,
               item.getContext().getString(R.string.edit_delete_confirm_option),
               new DeleteConfirmListener(this));
      // Shown on the item's context, because the dialog needs a window to attach to.
      alert.show();
   }
}
