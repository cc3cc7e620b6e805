/*
 * Stand-in for the old Google Cloud Messaging client library (not on Maven Central):
 * keeps the registration id that GCMBaseIntentService received.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";

    private GCMRegistrar() {
    }

    /** The current registration id, or "" when the device is not registered. */
    public static String getRegistrationId(Context context) {
        // The library also clears this id after an app version change, but this stub never does.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("regId", "");
    }

    static void setRegistrationId(Context context, String registrationId) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString("regId", registrationId).commit();
    }
}
