/*
 * Dialog button handler that only dismisses the dialog it was clicked in; the stored overview
 * activity is kept but not read here.
 */
package com.lanvavik.rando.overview;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
    final OverviewActivity activity;

    DismissListener(OverviewActivity overviewActivity) {
        this.activity = overviewActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
