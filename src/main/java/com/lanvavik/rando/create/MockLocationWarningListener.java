/*
 * Dialog button handler that picks the next step after closing the dialog. When mock locations are
 * on and the "warn_mocked_location" preference is true or unset, it shows the mocked-location
 * warning. Otherwise it starts processing directly.
 */
package com.lanvavik.rando.create;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/*
 * Continue after the dialog, first warning about mocked locations if that warning is enabled.
 */
final class MockLocationWarningListener implements DialogInterface.OnClickListener {

    private final CreateActivity activity;

    MockLocationWarningListener(final CreateActivity activityRef) {
        this.activity = activityRef;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.dismiss();
        if (activity.isMockLocationEnabled()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences
                    (activity.appContext);
            // Defaults to true, so a user who never changed the setting still sees the warning.
            boolean promptEnabled = prefs.getBoolean("warn_mocked_location", true);
            if (promptEnabled) {
                activity.showMockedLocationWarning();
            } else {
                activity.beginProcessing();
            }
        } else {
            activity.beginProcessing();
        }
    }
}
