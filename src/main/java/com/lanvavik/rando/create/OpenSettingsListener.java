/*
 * Dialog button handler that closes the dialog, records on the activity that settings are being
 * opened, then launches the general system settings screen.
 */
package com.lanvavik.rando.create;

import android.content.DialogInterface;
import android.content.Intent;

/*
 * Open the settings
 */
final class OpenSettingsListener implements DialogInterface.OnClickListener {

    private final CreateActivity activity;

    OpenSettingsListener(final CreateActivity activityRef) {
        this.activity = activityRef;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.dismiss();
        // The mark is made before the launch, so it is already in place when the activity leaves
        // the foreground.
        CreateActivity.markOpeningSettings(activity);
        Intent i = new Intent(android.provider.Settings.ACTION_SETTINGS);
        activity.startActivity(i);
    }
}
