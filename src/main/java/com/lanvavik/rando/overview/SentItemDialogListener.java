/*
 * Confirm button handler for the delete dialog; it starts deletion of the sent item held by the
 * delete click listener that opened the dialog.
 */
package com.lanvavik.rando.overview;

import android.content.DialogInterface;

final class SentItemDialogListener implements DialogInterface.OnClickListener {
    final SentDeleteClickListener owner;

    SentItemDialogListener(SentDeleteClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        SentItem.startDelete(owner.item);
    }
}
