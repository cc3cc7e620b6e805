/*
 * Dialog button handler that closes the dialog and opens the system location source settings
 * screen from the overview activity, using the platform's settings action string.
 */
package com.lanvavik.rando.overview;

import android.content.DialogInterface;
import android.content.Intent;

final class LocationSettingsListener implements DialogInterface.OnClickListener {
    final OverviewActivity activity;

    LocationSettingsListener(OverviewActivity overviewActivity) {
        this.activity = overviewActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }
}
