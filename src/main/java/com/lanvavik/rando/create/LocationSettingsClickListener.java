/*
 * Dialog button handler that closes the dialog and sends the user to the system location-source
 * settings screen.
 */
package com.lanvavik.rando.create;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/*
 * Open the location settings when the user clicks the Settings button.
 */
final class LocationSettingsClickListener implements DialogInterface.OnClickListener {

    private final CreateActivity activity;

    LocationSettingsClickListener(final CreateActivity activityRef) {
        this.activity = activityRef;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Started for a result with request code 1, so the activity gets a result callback
        // carrying that code when the settings screen closes.
        activity.startActivityForResult(settingsIntent, 1);
    }
}
