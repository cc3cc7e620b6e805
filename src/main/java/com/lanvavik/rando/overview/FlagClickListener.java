/*
 * Handles a tap on a received item's flag button by disabling that item's buttons and offering
 * three choices in a dialog. Cancel goes to FlagCancelListener, which dismisses the dialog and
 * re-enables the buttons. Flag calls startFlag(false) through FlagConfirmListener. Flag-and-block
 * calls startFlag(true) through FlagBlockListener.
 */
package com.lanvavik.rando.overview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.lanvavik.rando.R;

/** Listener for flag button tap. */
final class FlagClickListener implements View.OnClickListener {

   /** Received item view. */
   final ReceivedItem item;

   /**
    * Constructor.
    * 
    * @param parent Received item view.
    */
   FlagClickListener(ReceivedItem parent) {
      this.item = parent;
   }

   public final void onClick(View view) {
      // Disabled before the dialog appears, so repeated taps cannot stack dialogs.
      item.setButtonsEnabled(false);

      AlertDialog alert = new AlertDialog.Builder(item.getContext()).create();
      // Back and outside taps cannot close the dialog, so only its three buttons end it.
      alert.setCancelable(false);
      alert.setMessage(item.getContext().getString(R.string.edit_flag_confirmation_question));
      alert.setButton(DialogInterface.BUTTON_NEGATIVE,
               item.getContext().getString(android.R.string.cancel),
               new FlagCancelListener(this, alert));
      // The neutral slot holds plain flagging and the positive slot holds flag-and-block, so the
      // two outcomes keep separate listeners.
      alert.setButton(DialogInterface.BUTTON_NEUTRAL,
               item.getContext().getString(R.string.edit_flag_confirm_option),
               new FlagConfirmListener(this));
      alert.setButton(DialogInterface.BUTTON_POSITIVE,
               item.getContext().getString(R.string.edit_flag_confirm_and_block_option),
               new FlagBlockListener(this));
      alert.show();
   }
}
