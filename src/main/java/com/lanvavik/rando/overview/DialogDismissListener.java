/*
 * Dialog button handler that closes the given alert dialog and then turns deletion back on for the
 * sent item held by the delete click listener that built it.
 */
package com.lanvavik.rando.overview;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final SentDeleteClickListener owner;
    final AlertDialog dialog;

    DialogDismissListener(SentDeleteClickListener owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
        SentItem.enableDelete(owner.item, true);
    }
}
